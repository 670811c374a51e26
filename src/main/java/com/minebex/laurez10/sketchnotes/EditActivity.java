/*
 * Runs one screen that draws a note over a paper or photo background, or shows a saved note as a
 * PNG. The state it keeps lives in the "general" shared preferences and in PNG files in the app's
 * external files folder. Saved notes sit at the top level, their thumbnails in thumbnail, and the
 * working copy and photo background in workingon. Strokes go onto a gesture overlay whose
 * background holds the last saved working image, if any. The mode field, set by inicioEdit,
 * inicioShow and saveBtn, picks which file loadfilebmp opens and whether onPause writes the
 * working copy.
 */
package com.minebex.laurez10.sketchnotes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Replies from the options, pencil, gallery and camera screens come back through onActivityResult,
 * matched by the request codes below, and permission replies come back through
 * onRequestPermissionsResult.
 */
public class EditActivity extends AppCompatActivity {

    int mode = 1; // app modes. 1:show startling notes view. 2:edit new note or unsaved unfished edit. 3:shows selected/saved note
    /**
     * Last captured image waiting to be written, either by saveWorkingon as the working copy or by
     * saveFinal as the note.
     */
    Bitmap drawing;
    /**
     * Capture of the background view, taken by rotateOk and written by saveBgPicture.
     */
    Bitmap drawing_bg;
    GestureOverlayView gesture_panel;
    private FrameLayout flay_draw;
    private LinearLayout lay_tot, lay_edit, lay_view, lay_bgbuttons;
    private ImageView iv_titapp, iv_bgnd;
    /**
     * File the screen refers to now: the working copy in edit mode, or the selected or just saved
     * note in view mode. sharefile sends it and reNameNote renames it.
     */
    private File pngfile;//note file
    /**
     * File name from prefs_selectednote, looked up in the top folder; empty means no note was
     * selected.
     */
    String activenote = "";
    TextView tv_notename, tv_notedate;
    Typeface facenote1;
    File[] files;
    /**
     * Set by reNameNote's duplicate check; the new name is applied only when it ends false.
     */
    boolean dupli = true;
    /**
     * Stroke width and colour, read from prefs_grosor and prefs_colorpincel with defaults of 30
     * and opaque black.
     */
    float grosor;
    int colorpincel;
    /**
     * Photo picked from the gallery or camera; rotate turns it, and rotateOk keeps what the view
     * then shows.
     */
    Bitmap photoBitmap;
    private static final int CODIGO_ACTIVIDAD_OPT = 5;
    private static final int CODIGO_ACTIVIDAD_PINCEL = 6;
    private static final int CODIGO_ACTIVIDAD_GALLERY = 7;
    private static final int CODIGO_ACTIVIDAD_FOTO = 8;

    public static final int Read_RequestPermissionCode = 100;
    public static final int Camera_RequestPermissionCode = 200;
    /**
     * Kept because the camera writes to this path and its reply does not name the file.
     */
    String currentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Installs a VM policy with no checks enabled, so the file Uri that sharefile builds below
        // api 24 is not flagged.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        flay_draw = (FrameLayout) findViewById(R.id.flay_draw);
        lay_edit = (LinearLayout) findViewById(R.id.lay_edit);
        lay_bgbuttons = (LinearLayout) findViewById(R.id.lay_bgbuttons);
        lay_view = (LinearLayout) findViewById(R.id.lay_view);
        iv_titapp = (ImageView) findViewById(R.id.iv_titapp);
        lay_tot = (LinearLayout) findViewById(R.id.lay_tot);
        iv_bgnd = (ImageView) findViewById(R.id.iv_bgnd);
        tv_notename = (TextView) findViewById(R.id.tv_notename);
        tv_notedate = (TextView) findViewById(R.id.tv_notedate);
        gesture_panel = (GestureOverlayView) findViewById(R.id.gesture_panel);
        gesture_panel.setEventsInterceptionEnabled(false);
        facenote1 = Typeface.createFromAsset(getAssets(), "fonts/boogaloo.ttf");
        tv_notename.setTypeface(facenote1);
        tv_notename.setTextColor(0xFF201000);
        tv_notedate.setTypeface(facenote1);
        tv_notedate.setTextColor(0xFF201000);
        lay_edit.setVisibility(View.VISIBLE);
        lay_view.setVisibility(View.GONE);
        lay_bgbuttons.setVisibility(View.GONE);
        // Drawing is off until inicioEdit turns it on; view mode keeps it off.
        gesture_panel.setEnabled(false);
        // Puts the default paper in place before inicio, which may swap it for a saved photo
        // background.
        updateBg();
        inicio();
    }

    public void inicio() {
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        // A selected note opens in view mode. Otherwise an unfinished edit is resumed, or a blank
        // note starts.
        activenote = prefs.getString("prefs_selectednote", "");
        if (activenote.equals("")) {// start
            if (prefs.getBoolean("prefs_unfinished", false)) {// if there's and unfinished edit
                inicioEdit();
                // Rebuilding the panel's drawing cache here lets later captures reflect the
                // reloaded state.
                cleardrwawing();//after load (you need to clean drawing)
                gesture_panel.destroyDrawingCache();
                gesture_panel.setDrawingCacheEnabled(true);
                gesture_panel.buildDrawingCache();
            } else newNote();
        } else  inicioShow();
    }

    /**
     * Maps prefs_selectdefbg 0 to 3 onto a paper image; any other value leaves the current image.
     * Only choice 2 also sets a white view background.
     */
    private void updateBg() {
        int sel = getSharedPreferences("general", MODE_PRIVATE).getInt("prefs_selectdefbg", 0);
        if (sel == 0) iv_bgnd.setImageResource(R.drawable.cuadritos);
        if (sel == 1) iv_bgnd.setImageResource(R.drawable.lined);
        if (sel == 2) {
            iv_bgnd.setImageResource(R.drawable.bgwhite);
            iv_bgnd.setBackgroundColor(Color.WHITE);
        }
        if (sel == 3) iv_bgnd.setImageResource(R.drawable.verjurado);
    }

    public void inicioEdit() {// for edit new notes or edit an existing one
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        // The photo background is restored only when an edit is being resumed and rotateOk stored
        // one; otherwise the default paper is used.
        boolean bgfromfile = prefs.getBoolean("prefs_bgfromfile", false);
        boolean havedit = prefs.getBoolean("prefs_unfinished", false);
        if (havedit & bgfromfile) {
            File folderin = new File(getExternalFilesDir(null) + "/workingon");
            File bgfile = new File(folderin, "bg_picture.png");
            if (bgfile.exists()) {
                Drawable d = Drawable.createFromPath(bgfile.getAbsolutePath());
                iv_bgnd.setImageDrawable(d);
            }
        } else updateBg();
        iv_titapp.setImageResource(R.drawable.sketchnotes_w);
        lay_tot.setBackgroundColor(Color.DKGRAY);
        tv_notename.setTextColor(0xFFFFFFFF);
        tv_notedate.setTextColor(0xFFFFFFFF);
        lay_edit.setVisibility(View.VISIBLE);
        lay_view.setVisibility(View.GONE);
        lay_bgbuttons.setVisibility(View.GONE);
        gesture_panel.setEnabled(true);
        gesture_panel.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
            @Override
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                // Puts the overlay's current gesture back on it after each finished stroke.
                Gesture gestureCopia = gesture_panel.getGesture();
                gesture_panel.setGesture(gestureCopia);
            }
        });
        grosor = prefs.getInt("prefs_grosor", 30);
        colorpincel = prefs.getInt("prefs_colorpincel", 0xff000000);
        gesture_panel.setGestureStrokeWidth(grosor);
        gesture_panel.setGestureColor(colorpincel);
        gesture_panel.setUncertainGestureColor(colorpincel);
        cleardrwawing();//after load a new image (you need to clean drawing)
        // mode must be 2 before loadfilebmp, which picks the working copy over a saved note by
        // this value.
        mode = 2;
        loadfilebmp();
    }

    public void inicioShow() {
        iv_titapp.setImageResource(R.drawable.sketchnotes_b);
        lay_tot.setBackgroundColor(0xffE2E6D7);
        tv_notename.setTextColor(0xFF444444);
        tv_notedate.setTextColor(0xFF444444);
        lay_edit.setVisibility(View.GONE);
        lay_view.setVisibility(View.VISIBLE);
        lay_bgbuttons.setVisibility(View.GONE);
        gesture_panel.setEnabled(false);
        // Set before loadfilebmp so it opens activenote from the top folder and shows its name and
        // date.
        mode = 3;
        loadfilebmp();
    }

    private void loadfilebmp() {
        // Edit mode reads the working copy and the pending name; a missing pending name shows
        // "unnamed". A set one leaves the date label as it was.
        if (mode == 2) {
            File folderin = new File(getExternalFilesDir(null) + "/workingon");
            pngfile = new File(folderin, "workingon.png");
            String tit = getSharedPreferences("general", MODE_PRIVATE).getString("prefs_nextname", "");
            if (tit.equals("")) {
                tv_notename.setText(R.string.newnote_unnamed);
                tv_notedate.setText("");
            } else tv_notename.setText(tit);
        } else {
            File folderin = new File(getExternalFilesDir(null) + "");
            pngfile = new File(folderin, activenote);
            showNameDate();
        }
        // The image becomes the overlay's background, so new strokes draw on top of it. When no
        // file exists, the background is left unchanged.
        if (pngfile.exists()) {
            Drawable d = Drawable.createFromPath(pngfile.getAbsolutePath());
            gesture_panel.setBackground(d);
        }
    }

    /**
     * The label drops the last four characters, the ".png" suffix: "Trip.png" shows "Trip". The
     * date is the file's last modified time, such as "05/03/2021 14:07".
     */
    private void showNameDate() {
        String tit0 = pngfile.getName();
        int sstr = tit0.length();
        String tit = "";
        if (sstr > 0) tit = tit0.substring(0, sstr - 4);
        tv_notename.setText(tit);
        String dat = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(pngfile.lastModified());
        tv_notedate.setText(dat);
    }

    public void reNameNote(View view) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.layrename, null);
        final AlertDialog alertCaOk = new AlertDialog.Builder(this).create();
        final EditText input = (EditText) v.findViewById(R.id.input);
        final Button ok = (Button) v.findViewById(R.id.btn_ok_caok);
        final Button cancel = (Button) v.findViewById(R.id.btn_cancel_caok);
        alertCaOk.setMessage(getString(R.string.rename_msg));
        input.setTypeface(facenote1);
        input.setTextColor(0xFF201000);
        // Caps a name at 28 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(28)});
        input.setText(tv_notename.getText());
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertCaOk.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String tit = input.getText().toString();
                // Only an empty name or a single space is refused; other names made of blanks
                // pass.
                if ((tit.equals("")) | (tit.equals(" "))) info(getString(R.string.rename_msg));
                else {
                    final ArrayList<String> lista = new ArrayList<String>();
                    File f = new File(getExternalFilesDir(null) + "");
                    files = f.listFiles();
                    if (files != null) {
                        // Lists the top folder, where saved notes sit, and compares
                        // case-insensitively, so "Trip" is refused when "trip.png" exists.
                        for (File inFile : files) {
                            lista.add(inFile.getName());
                        }
                    }
                    int cant = lista.size();
                    dupli = false;
                    for (int i = 0; i < cant; i++) {
                        String b = lista.get(i);
                        if ((tit + ".png").equalsIgnoreCase(b)) {
                            dupli = true;
                            info(getString(R.string.rename_repe));
                            // Setting i to cant ends the loop at the first match.
                            i = cant;
                        }
                    }
                    if (!dupli) {
                        tv_notename.setText(tit);
                        // While editing there is no file yet, so the name is only stored as
                        // prefs_nextname and saveFinal uses it later.
                        if (mode == 2) {
                            SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("prefs_nextname", tit);
                            editor.apply();
                        } else {
                            // The label is set before the renameTo results are known. A failed
                            // rename shows the note's own name again below.
                            File folderout1 = new File(getExternalFilesDir(null) + "");
                            File pngfile2 = new File(folderout1, tit +".png");
                            boolean renamed = pngfile.renameTo(pngfile2);
// folder thumbnails
                            File folderout2 = new File(getExternalFilesDir(null) + "/thumbnail");
                            File pngfile2b = new File(folderout2, tit +".png");
                            String oldpngname = pngfile.getName();
                            File pngfileold = new File(folderout2, oldpngname);
                            pngfileold.renameTo(pngfile2b);
                            if (renamed) pngfile = pngfile2; // share and the next rename take the new file
                            else showNameDate();
                        }
                    }
                }
                alertCaOk.dismiss();
            }
        });
        alertCaOk.setView(v);
        alertCaOk.show();
    }

    /**
     * Drops the strokes drawn since the working image was last loaded. That image, held as the
     * overlay background, stays, so undo removes every unsaved stroke since the last load or pen
     * change.
     */
    public void cleardrwawing() {
        gesture_panel.invalidate();
        gesture_panel.clear(true);
        gesture_panel.clearAnimation();
        gesture_panel.cancelClearAnimation();
    }

    public void undo(View view) {
        cleardrwawing();
    }

    public void btnNew(View view) {
        // While editing, a confirmation comes first, because newNote drops the resume flags and
        // clears the canvas.
        if (mode == 2) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final View v = inflater.inflate(R.layout.laydlg, null);
            final AlertDialog alertCaOk = new AlertDialog.Builder(this).create();
            final Button ok = (Button) v.findViewById(R.id.btn_ok_adlg);
            final Button cancel = (Button) v.findViewById(R.id.btn_cancel_adlg);
            alertCaOk.setTitle(getString(R.string.newnote_tit));
            alertCaOk.setMessage(getString(R.string.newnote_deleteold));
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    alertCaOk.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    newNote();
                    alertCaOk.dismiss();
                }
            });
            alertCaOk.setView(v);
            alertCaOk.show();
        } else newNote();
    }

    /**
     * Starts a blank edit. The pending name and the resume flags are cleared first so inicioEdit
     * shows "unnamed" on the paper from options, not an old photo background. The loaded
     * working-on image is then dropped by setting a transparent background.
     */
    public void newNote() {
        deleteTempName();
        finishedstate();
        inicioEdit();
        cleardrwawing();
        updateBg();
        gesture_panel.setBackgroundResource(android.R.color.transparent);
        tv_notename.setText(R.string.newnote_unnamed);
        tv_notedate.setText("");
        // Rebuilding the drawing cache means the next capture starts from this blank panel.
        gesture_panel.destroyDrawingCache();
        gesture_panel.setDrawingCacheEnabled(true);
        gesture_panel.buildDrawingCache();
    }

    private void deleteTempName() {
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("prefs_nextname", "");
        editor.apply();
    }

    private void finishedstate() {
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("prefs_unfinished", false);
        editor.putBoolean("prefs_bgfromfile", false);
        editor.apply();
    }

    public void showVersion(View view) {
        String versionName;
        // The string resource is the fallback shown when the package lookup fails.
        versionName = getString(R.string.app_version_number);
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            info("Error: " + e);

        }
        info(getString(R.string.app_name) + " " + versionName);

    }

    public void gotoOpt(View view) {
        Intent i = new Intent(this, act_options.class);
        startActivityForResult(i, CODIGO_ACTIVIDAD_OPT);
    }

    public void gotohome(View view) {
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Records in the shared preferences that the start screen is being reached from here.
        editor.putBoolean("prefs_fromShowToStart", true);
        editor.apply();
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back on the start screen does not
        // return to it.
        this.finish();
    }

    /**
     * Captures the whole drawing frame, background plus strokes, as the note image. Then it
     * switches to view mode. mode = 3 comes after saveFinal, so the onPause that follows does not
     * save a working-on copy. If the save fails, the edit goes on.
     */
    public void saveBtn(View view) {//save as normal note and switch to view mode
        // Captures the frame, not just the overlay, so the saved note includes the paper or photo
        // background.
        flay_draw.destroyDrawingCache();
        flay_draw.setDrawingCacheEnabled(true);
        flay_draw.buildDrawingCache();
        drawing = Bitmap.createBitmap(flay_draw.getDrawingCache());
        // On failure saveFinal has already shown an error; the screen stays in edit mode and the
        // pending name is kept.
        if (!saveFinal()) return;
        iv_titapp.setImageResource(R.drawable.sketchnotes_b);
        lay_tot.setBackgroundColor(0xffE2E6D7);
        tv_notename.setTextColor(0xFF444444);
        tv_notedate.setTextColor(0xFF444444);
        lay_edit.setVisibility(View.GONE);
        lay_view.setVisibility(View.VISIBLE);
        gesture_panel.setEnabled(false);
        mode = 3;
        showNameDate();
    }

    /**
     * Writes the image to workingon/workingon.png, replacing any earlier copy, and points pngfile
     * at it. Errors show a toast and are not passed on.
     */
    public void saveWorkingon() {// save temp if note is being editing
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawing);
            File folderout = new File(getExternalFilesDir(null) + "/workingon");
            if (!folderout.exists()) folderout.mkdir();
            pngfile = new File(folderout, "workingon.png");
            FileOutputStream outStream = new FileOutputStream(pngfile, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (Exception e) {
            info(getString(R.string.error_saveworkingon) + e);
        }
    }

    /**
     * Saves under the pending name, or under the note prefix plus a timestamp such as
     * "20240131_154502". The pending name and the resume flags are cleared only once both files
     * are written, and false tells a failed write.
     */
    public boolean saveFinal() {// save note and its thumbnail
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        String oficialname = prefs.getString("prefs_nextname", "");
        if (oficialname.equals("")) {
            // The timestamp has seconds, so two unnamed saves in the same second get one name, and
            // the second write replaces the first.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            oficialname = getString(R.string.note_prefix) + timeStamp;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(drawing);
            File folderout = new File(getExternalFilesDir(null) + "");
            if (!folderout.exists()) folderout.mkdir();
            pngfile = new File(folderout, oficialname+".png");
            // The stream is opened with append false, so a note of the same name is replaced.
            FileOutputStream outStream = new FileOutputStream(pngfile, false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
//thumbnail//
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()*0.2), (int)(bitmap.getHeight()*0.2), true);
            File folderoutthumb = new File(getExternalFilesDir(null) + "/thumbnail");
            if (!folderoutthumb.exists()) folderoutthumb.mkdir();
            File thumbnailpngfile = new File(folderoutthumb, oficialname+".png");
            FileOutputStream outStream2 = new FileOutputStream(thumbnailpngfile, false);
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outStream2);
            outStream2.close();
//thumbnail//

            SharedPreferences.Editor editor = prefs.edit();
            // Stores the saved note's file name as prefs_lastNote.
            editor.putString("prefs_lastNote", oficialname+".png");
            editor.apply();
            deleteTempName();
            finishedstate();
            return true;
        } catch (Exception e) {
            info(getString(R.string.error_savenote) + e);
            return false;
        }
    }

    public void sharefile(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // Sends whatever pngfile holds now: the saved note in view mode, or the last written
        // working copy in edit mode.
        Uri fileuri = Uri.fromFile(pngfile);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //api 24, android 7
            // From api 24 the other app gets a content Uri, readable through the grant flag.
            fileuri = FileProvider.getUriForFile(this, "com.minebex.laurez10.sketchnotes.provider", pngfile);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM,fileuri);
        } else {
            // Below api 24 the other app gets the plain file Uri.
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM,fileuri);
        }
        startActivity(Intent.createChooser(share,getString(R.string.share_tit)));
    }

    /**
     * Only the first result is read, because each request asks for a single permission. If the
     * permission is denied, or the request was cancelled with no result, a dialog explains why it
     * is needed.
     */
    @Override
    public void onRequestPermissionsResult(int RC,String per[] ,int[] PResult){
        super.onRequestPermissionsResult(RC, per, PResult);
        if (RC == Read_RequestPermissionCode) {
            boolean StoragePermission = PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED;
            if (StoragePermission)  openGallery();
            else infoOk(getString(R.string.info_permissionread));
        }
        if (RC == Camera_RequestPermissionCode) {
            boolean CameraPermission = PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED;
            if (CameraPermission) openCamera();
            else infoOk(getString(R.string.info_permissioncam));
        }
    }

    /**
     * The gallery opens at once if reading storage is already allowed; otherwise the reply to the
     * request opens it.
     */
    public void gallery(View view) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            openGallery();
        else ActivityCompat.requestPermissions(EditActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Read_RequestPermissionCode);
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CODIGO_ACTIVIDAD_GALLERY);
    }

    /**
     * As for the gallery, the camera opens here or after a granted request.
     */
    public void camera(View view) {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            openCamera();
        else ActivityCompat.requestPermissions(EditActivity.this, new String[]{Manifest.permission.CAMERA}, Camera_RequestPermissionCode);
    }

    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no app can take a photo.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File folderin = new File(getExternalFilesDir(null) + "/workingon");
            File photofile = new File(folderin, "tmp_picture.jpg");
            currentPhotoPath = photofile.getAbsolutePath();
            // The camera app writes the full photo into workingon/tmp_picture.jpg through this
            // content Uri.
            Uri photoURI = FileProvider.getUriForFile(this, "com.minebex.laurez10.sketchnotes.provider",
                    photofile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, CODIGO_ACTIVIDAD_FOTO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, photo or settings screen changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODIGO_ACTIVIDAD_GALLERY) {
                Uri miPhotoURI = null;
                photoBitmap = null;
                if (data != null) {
                    miPhotoURI = data.getData();
                    try {
                        photoBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), miPhotoURI);
                        // The 5e7 limit is 50,000,000 bytes. An 8000 by 6000 ARGB_8888 photo takes
                        // 192,000,000 bytes and becomes 4000 by 3000 (48,000,000). Only one
                        // halving is done.
                        if (photoBitmap.getAllocationByteCount()>5e7) {
                            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, (int) (photoBitmap.getWidth() * 0.5), (int) (photoBitmap.getHeight() * 0.5), true);
                        }
                    } catch (IOException e) {
                        info("Error " + e);
                    }
                }
                // photoBitmap is still null if no data came back or the read failed. Then the
                // background and the edit bar stay, as rotate needs a picture.
                if (photoBitmap == null) return;
                iv_bgnd.setImageBitmap(photoBitmap);
                lay_edit.setVisibility(View.GONE);
                // The edit bar hides and the rotate buttons show until rotateOk.
                lay_bgbuttons.setVisibility(View.VISIBLE);
            } else if (requestCode == CODIGO_ACTIVIDAD_FOTO) {
                // Only the saved path is read, because with EXTRA_OUTPUT the photo is in the file,
                // not in the reply.
                File photofile = new File(currentPhotoPath);
                if (photofile.exists()) {
                    Drawable miPhotoDrawable = Drawable.createFromPath(photofile.getAbsolutePath());
                    photoBitmap = null;
                    if (miPhotoDrawable != null) {
                        photoBitmap = ((BitmapDrawable) miPhotoDrawable).getBitmap();
                        if (photoBitmap.getAllocationByteCount()>5e7) {
                            photoBitmap = Bitmap.createScaledBitmap(photoBitmap, (int) (photoBitmap.getWidth() * 0.5), (int) (photoBitmap.getHeight() * 0.5), true);
                        }
                    }
                    if (photoBitmap == null) return; // unreadable photo, as for the gallery
                    iv_bgnd.setImageBitmap(photoBitmap);
                    lay_edit.setVisibility(View.GONE);
                    lay_bgbuttons.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == CODIGO_ACTIVIDAD_PINCEL) updatepincel();
            else if (requestCode == CODIGO_ACTIVIDAD_OPT) {
                // A photo background stays; otherwise, while editing, the paper chosen in options
                // replaces the current one.
                boolean cambio = getSharedPreferences("general", Context.MODE_PRIVATE).getBoolean("prefs_bgfromfile", false);
                if (!cambio) {
                    if (mode == 2) updateBg();
                }
            }
        }
    }

    public void rotate(View view) {
        // Each tap adds a turn of 90 degrees to the current bitmap, so width and height swap: 4000
        // by 3000 becomes 3000 by 4000.
        photoBitmap = rotateImage(photoBitmap, 90f);
        iv_bgnd.setImageBitmap(photoBitmap);
    }

    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The whole source is drawn through the rotation matrix with filtering on, into a new
        // bitmap sized to the turned image.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Captures the background view as shown, at the view's size and scaling, instead of the raw
     * photo, so the stored picture matches the frame.
     */
    public void rotateOk(View view) {
        lay_edit.setVisibility(View.VISIBLE);
        lay_bgbuttons.setVisibility(View.GONE);
        iv_bgnd.destroyDrawingCache();
        iv_bgnd.setDrawingCacheEnabled(true);
        iv_bgnd.buildDrawingCache();
        drawing_bg = Bitmap.createBitmap(iv_bgnd.getDrawingCache());
        saveBgPicture();
        File folderin = new File(getExternalFilesDir(null) + "/workingon");
        File bgfile = new File(folderin, "bg_picture.png");
        // Reloads the written file so the view shows the same image a resumed edit will restore.
        if (bgfile.exists()) {
            Drawable d = Drawable.createFromPath(bgfile.getAbsolutePath());
            iv_bgnd.setImageDrawable(d);
        }
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Marks the photo as the background, so inicioEdit restores it on resume and returning
        // from options keeps it.
        editor.putBoolean("prefs_bgfromfile", true);
        editor.apply();
    }

    public void saveBgPicture() {
        try {
            Bitmap miPhotoBitmap = Bitmap.createBitmap(drawing_bg);
            File folderout = new File(getExternalFilesDir(null) + "/workingon");
            if (!folderout.exists()) folderout.mkdir();
            File bgfile = new File(folderout, "bg_picture.png");
            FileOutputStream outStream = new FileOutputStream(bgfile, false);
            miPhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
        } catch (Exception e) {
            info(getString(R.string.error_savegbnd) + e);
        }
    }

    public void changepencil(View view) {
        Intent i = new Intent(this, act_pencil.class);
        startActivityForResult(i, CODIGO_ACTIVIDAD_PINCEL);
    }

    /**
     * Bakes the strokes drawn so far into the working copy and reloads it as the background, then
     * clears them so they are not drawn twice. The new width and colour then apply only to later
     * strokes.
     */
    public void updatepincel() {
        gesture_panel.destroyDrawingCache();
        gesture_panel.setDrawingCacheEnabled(true);
        gesture_panel.buildDrawingCache();
        drawing = Bitmap.createBitmap(gesture_panel.getDrawingCache());
        saveWorkingon();
        loadfilebmp();
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        grosor = prefs.getInt("prefs_grosor", 30);
        colorpincel = prefs.getInt("prefs_colorpincel", 0xff000000);
        gesture_panel.setGestureStrokeWidth(grosor);
        gesture_panel.setGestureColor(colorpincel);
        gesture_panel.setUncertainGestureColor(colorpincel);
        cleardrwawing();
    }

    /**
     * Shows a long, centered toast with the app's own layout, 30 pixels below center.
     */
    private void info(String msg) {
        Context context = getApplicationContext();
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toastlayout, null);
        Toast toast = new Toast(context);
        TextView tv = (TextView) layout.findViewById(R.id.toasttext);
        tv.setText(msg);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 30);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Unlike info, this message stays until its button is tapped.
     */
    private void infoOk(String dlgmsg) {
        LayoutInflater inflater = LayoutInflater.from(this);
        final View v = inflater.inflate(R.layout.toastlayok, null);
        TextView tv = (TextView) v.findViewById(R.id.toasttext);
        final Button okButton = (Button) v.findViewById(R.id.btn_ok_toast);
        tv.setText(dlgmsg);
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setView(v);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only edit mode keeps a working copy; view mode, which saveBtn sets after saving, writes
        // nothing.
        if (mode == 2) {
            gesture_panel.destroyDrawingCache();
            gesture_panel.setDrawingCacheEnabled(true);
            gesture_panel.buildDrawingCache();
            // Captures only the overlay, which is strokes over the working image, without the
            // paper, which is restored from the preferences.
            drawing = Bitmap.createBitmap(gesture_panel.getDrawingCache());
            saveWorkingon();
            SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorpref = prefs.edit();
            // Tells inicio on the next start to resume this edit.
            editorpref.putBoolean("prefs_unfinished", true);
            editorpref.apply();
        }
    }
}
