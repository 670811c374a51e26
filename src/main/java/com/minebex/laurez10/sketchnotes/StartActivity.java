/*
 * Home screen of the note app. On launch it reads flags from the "general" shared preferences and
 * either jumps straight into EditActivity or shows a grid of the saved notes. The grid is built
 * from the thumbnail subfolder of the app's external files directory. The note to open is never
 * put in the Intent: it is written to "prefs_selectednote" before EditActivity starts, and an
 * empty string means a new note. Tapping a cell opens that note, and a long press offers to delete
 * the note and its thumbnail, after which the grid is rebuilt.
 */
package com.minebex.laurez10.sketchnotes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class StartActivity extends AppCompatActivity {
    public static final int RequestPermissionCode = 1;
    /**
     * Request code passed when launching act_options for a result.
     */
    private static final int CODIGO_ACTIVIDAD_OPT = 5;
    Typeface facenote1;
    /**
     * Raw listing from the latest getFromSdcard that found the thumbnail folder; it stays null if
     * that folder has never existed, which checklistofnotes treats like an empty folder.
     */
    File[] listFile;
    /**
     * paths holds absolute thumbnail paths for decoding, and names holds bare file names for
     * locating the note file; index i of each list refers to the same file and to grid position i.
     */
    ArrayList<String> paths = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();

    ImageAdapter imageAdapter;
    /**
     * fullfile is the note last tapped, and seldelete is the note picked by long press, which the
     * dialog's OK handler reads later.
     */
    String fullfile, seldelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        inicioStart();
    }

    private void inicioStart(){
        final SharedPreferences mPrefs;
        mPrefs = getSharedPreferences("general", MODE_PRIVATE);
        boolean prefs_unfinished = mPrefs.getBoolean("prefs_unfinished", false);
        // fromShowToStart is a one-shot flag: it is read first and then reset to false, so it
        // blocks the jump to the last note for this start only.
        boolean prefs_fromShowToStart=mPrefs.getBoolean("prefs_fromShowToStart", false);
        SharedPreferences.Editor myPreferenceEditor = mPrefs.edit();
        myPreferenceEditor.putBoolean("prefs_fromShowToStart", false);
        myPreferenceEditor.apply();
        // Any nonzero start option, which is index 1 in act_options' list, means reopen the last
        // note.
        boolean prefstartlast=(mPrefs.getInt("prefs_selectdefstart",0)!=0);
        if (prefs_unfinished){  //esta en proceso, vamos a EditActivity con una nota en blanco
            gotonewnote();
        }else if (prefstartlast&!prefs_fromShowToStart){ //va a la ultima nota utilizada
            File dir = new File(String.valueOf (getExternalFilesDir(null)));
            File file = new File(dir, mPrefs.getString("prefs_lastNote","") );
            // If the recorded note no longer exists, the code falls back to the grid instead of
            // opening EditActivity on a missing file.
            if (file.exists()){
                SharedPreferences.Editor myPreferenceEditor2 = mPrefs.edit();
                myPreferenceEditor2.putString("prefs_selectednote",mPrefs.getString("prefs_lastNote",""));
                myPreferenceEditor2.apply();
                Intent showimage = new Intent(this, EditActivity.class);
                startActivity(showimage);
                // finish() removes this screen from the back stack, so leaving EditActivity does
                // not come back here.
                finish();
            }else {//no existe todavia
                updatenotelist();
            }
        } else {
            updatenotelist();
        }
    }

    /**
     * Re-reads the folder and installs a fresh adapter and listeners on each call, which is how
     * the grid refreshes after a deletion.
     */
    private void updatenotelist(){
        getFromSdcard();
        GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
        imagegrid.setAdapter(imageAdapter = new ImageAdapter());

        imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid position indexes names directly, because the adapter draws cell i from
                // paths[i] and both lists are sorted into the same order.
                fullfile = names.get(position);
                final SharedPreferences mPrefs;
                mPrefs = getSharedPreferences("general", MODE_PRIVATE);
                SharedPreferences.Editor myPreferenceEditor = mPrefs.edit();
                myPreferenceEditor.putString("prefs_selectednote",fullfile);
                myPreferenceEditor.apply();
                Intent showimage = new Intent(StartActivity.this, EditActivity.class);
                startActivity(showimage);
                finish();
            }
        });
        imagegrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                seldelete = names.get(position);
                if (seldelete != null){
                    longclickdialog();
                }
                // Returning true consumes the long press, so the ordinary click handler does not
                // also open the note.
                return true;
            }
        });
        checklistofnotes();
    }

    /**
     * The layout's own buttons stand in for the AlertDialog buttons, so each handler must dismiss
     * the dialog itself.
     */
    private void longclickdialog() {
        LayoutInflater inflater = LayoutInflater.from(StartActivity.this);
        View dialogContentView = inflater.inflate(R.layout.laydlg, null);
        final AlertDialog alertCaOk = new AlertDialog.Builder(StartActivity.this).create();
        Button btn_ok = (Button) dialogContentView.findViewById(R.id.btn_ok_adlg);
        Button btn_cancel = (Button) dialogContentView.findViewById(R.id.btn_cancel_adlg);
        alertCaOk.setTitle(getString(R.string.dlg_deletetit));
        alertCaOk.setMessage(getString(R.string.dlg_deletemsg));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCaOk.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes both the note file and the thumbnail of the same name; the thumbnail is
                // what makes a note appear in the grid.
                File dir = new File(String.valueOf(getExternalFilesDir(null)));
                File file = new File(dir, seldelete);
                File file2 = new File(dir + "/thumbnail", seldelete);
                if (file.exists()) file.delete();
                if (file2.exists()) file2.delete();
                // Rebuilds the list before dismissing, so the deleted note is gone when the dialog
                // closes.
                updatenotelist();
                alertCaOk.dismiss();

            }
        });
        alertCaOk.setView(dialogContentView);
        alertCaOk.show();
    }

    /**
     * Draws one grid cell per entry in paths; the count follows paths.size(), so getFromSdcard
     * must run before the adapter is attached.
     */
    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        ImageAdapter() {
            mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }
        public int getCount() {
            return paths.size();
        }

        @SuppressLint("SimpleDateFormat")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: a new cell caches its child views in its tag, and a recycled
            // convertView reuses them without another findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.galleryitem, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.textname = (TextView) convertView.findViewById(R.id.tv_filename);
                holder.textdate = (TextView) convertView.findViewById(R.id.tv_filedate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The thumbnail is decoded again each time a cell is bound.
            Bitmap myBitmap = BitmapFactory.decodeFile(paths.get(position));
            holder.imageview.setImageBitmap(myBitmap);

            File file2 = new File(paths.get(position));
            String noteName = file2.getName();
            // Drops the last four characters to hide the extension, e.g. "shopping.png" shows as
            // "shopping".
            if (noteName.length()>0) {
                noteName=noteName.substring(0,noteName.length()-4);
            }
            facenote1 = Typeface.createFromAsset(getAssets(),"fonts/boogaloo.ttf");
            holder.textname.setText(noteName);
            holder.textname.setTypeface(facenote1);
                holder.textname.setTextColor(Color.DKGRAY);
            // The date shown is the thumbnail file's modification time, formatted as
            // day/month/year with 24-hour time.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            String dateString = sdf.format(file2.lastModified());
            holder.textdate.setText(dateString);
            holder.textdate.setTypeface(facenote1);
            holder.textdate.setTextColor(Color.DKGRAY);
            return convertView;
        }

        /**
         * Returns the position itself; callers here work from positions and the names list, not
         * from item objects.
         */
        public  Object  getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
    }

    static class ViewHolder {
        ImageView imageview;
        TextView textname;
        TextView textdate;
    }

    /**
     * Shows the no-notes message both when the folder was never listed (null) and when it is
     * empty.
     */
    private void checklistofnotes(){
        if (listFile!=null) {
            if (listFile.length<1){
                info(getString(R.string.info_nonotes));
            }
        }else{ info(getString(R.string.info_nonotes));
        }
    }

    public void getFromSdcard()
    {
        // Clearing first keeps repeated calls from duplicating entries; if the folder is missing,
        // both lists stay empty.
        paths.clear();
        names.clear();
        File file= new File(String.valueOf(getExternalFilesDir(null))+"/thumbnail");
        if (file.isDirectory())
        {
            listFile = file.listFiles();
            for (File fileEntry : listFile) {
                paths.add(fileEntry.getAbsolutePath());
                names.add(fileEntry.getName());
            }
            // Sorting the two lists separately keeps them aligned, because every path has the same
            // folder prefix and so is ordered by file name alone.
            Collections.sort(paths);
            Collections.sort(names);
        }
    }

    /**
     * View-argument wrapper so the new-note action can serve as a click handler.
     */
    public void newnote(View view){
        gotonewnote();
    }

    public void gotonewnote(){
        final SharedPreferences mPrefs;
        mPrefs = getSharedPreferences("general", MODE_PRIVATE);
        SharedPreferences.Editor myPreferenceEditor = mPrefs.edit();
        // An empty selection tells EditActivity to start a blank note.
        myPreferenceEditor.putString("prefs_selectednote","");
        myPreferenceEditor.apply();
        Intent showimage = new Intent(StartActivity.this, EditActivity.class);
        startActivity(showimage);
        finish();
    }

    public void options(View view){
        Intent showopt = new Intent(this, act_options.class);
        // act_options saves its choices to the "general" preferences, which inicioStart reads on
        // the next start.
        startActivityForResult(showopt, CODIGO_ACTIVIDAD_OPT);
    }

    // Mostrar version
    public void showVersion(View v) {
        // Bundled version string, used if the package lookup below fails.
        String versionName = getString(R.string.app_version_number);
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // On failure the error toast is shown, and then the fallback version is still shown.
            info("Error: " + nnfe);
        }
        info(getString(R.string.app_name) +" "+ versionName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a long toast with a custom layout, centred and shifted 30 pixels down, using the
     * application context.
     */
    private void info(String mensaje){
        Context context = getApplicationContext();
        LayoutInflater li = getLayoutInflater();
        View layout = li.inflate(R.layout.toastlayout, null);
        Toast toast = new Toast(context);
        TextView text = (TextView) layout.findViewById(R.id.toasttext);
        text.setText(mensaje);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 30);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
