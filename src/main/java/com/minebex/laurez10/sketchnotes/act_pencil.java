/*
 * Lets the user pick a brush colour from six slots and a brush size from two slots, keeping
 * everything in the private "general" SharedPreferences file. A tap makes a slot's stored value
 * the active brush value and records which slot is selected. A long tap does the same and then
 * opens a dialog that edits that slot's value. Each change sets the working fields first, then
 * saves to prefs, then redraws the buttons from prefs, so prefs are the state shared by the
 * handlers, the dialogs and the redraw. ok() returns RESULT_OK without an Intent, so the chosen
 * values exist only in prefs.
 */
package com.minebex.laurez10.sketchnotes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class act_pencil extends Activity {
    /**
     * newcolor and newgrosor hold the value being applied or edited; chcolor (1..6) and chgrosor
     * (1..2) hold the selected slot. The dialogs' OK handlers use the slot number as a key suffix,
     * so these must be set before a dialog opens.
     */
    int newcolor, chcolor, newgrosor, chgrosor;
    Button button_c1, button_c2, button_c3, button_c4, button_c5, button_c6;
    Button button_g1, button_g2;
    /**
     * Scratch reference reused by initcolor() and initgrosor(); it ends up pointing at whichever
     * button was found last.
     */
    Button labeltoedit;

    //Setting layout, btn click/long click listeners, running initcolor() and initgrosor()
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutpencil);

        button_c1 = findViewById(R.id.button_c1);
        button_c2 = findViewById(R.id.button_c2);
        button_c3 = findViewById(R.id.button_c3);
        button_c4 = findViewById(R.id.button_c4);
        button_c5 = findViewById(R.id.button_c5);
        button_c6 = findViewById(R.id.button_c6);
        button_g1 = findViewById(R.id.button_g1);
        button_g2 = findViewById(R.id.button_g2);

        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        // On first run slot 1 colour and slot 2 size are selected. These reads must happen before
        // initcolor() and initgrosor(), which enlarge the button for these indices.
        this.chcolor = prefs.getInt("prefs_chcolor", 1);
        this.chgrosor = prefs.getInt("prefs_chgrosor", 2);
        initcolor();
        initgrosor();

        button_c1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initcolor() has already set the text colour to the slot's saved colour, or left
                // the layout colour if nothing is saved, so reading it gives the slot value
                // without a prefs lookup. Save runs before init so the redraw sees the new
                // chcolor.
                newcolor = button_c1.getCurrentTextColor();
                chcolor=1;
                savecolor();
                initcolor();
            }
        });
        button_c1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                // Reads the slot's saved colour straight from prefs, falling back to the drawn
                // colour. Saving before the dialog opens makes this slot the active brush even if
                // the dialog is then cancelled.
                newcolor=prefs.getInt("prefs_btncolor1",button_c1.getCurrentTextColor());
                chcolor=1;
                savecolor();
                initcolor();
                mostrarventanacolor();
                return false;
            }
        });
        button_c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newcolor = button_c2.getCurrentTextColor();
                chcolor=2;
                savecolor();
                initcolor();
            }
        });
        button_c2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                newcolor=prefs.getInt("prefs_btncolor2",button_c2.getCurrentTextColor());
                chcolor=2;
                savecolor();
                initcolor();
                mostrarventanacolor();
                return false;
            }
        });
        button_c3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newcolor = button_c3.getCurrentTextColor();
                chcolor=3;
                savecolor();
                initcolor();
            }
        });
        button_c3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                newcolor=prefs.getInt("prefs_btncolor3",button_c3.getCurrentTextColor());
                chcolor=3;
                savecolor();
                initcolor();
                mostrarventanacolor();
                return false;
            }
        });
        button_c4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newcolor = button_c4.getCurrentTextColor();
                chcolor=4;
                savecolor();
                initcolor();
            }
        });
        button_c4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                newcolor=prefs.getInt("prefs_btncolor4",button_c4.getCurrentTextColor());
                chcolor=4;
                savecolor();
                initcolor();
                mostrarventanacolor();
                return false;
            }
        });
        button_c5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newcolor = button_c5.getCurrentTextColor();
                chcolor=5;
                savecolor();
                initcolor();
            }
        });
        button_c5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                newcolor=prefs.getInt("prefs_btncolor5",button_c5.getCurrentTextColor());
                chcolor=5;
                savecolor();
                initcolor();
                mostrarventanacolor();
                return false;
            }
        });
        button_c6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newcolor = button_c6.getCurrentTextColor();
                chcolor=6;
                savecolor();
                initcolor();
            }
        });
        button_c6.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                newcolor=prefs.getInt("prefs_btncolor6",button_c6.getCurrentTextColor());
                chcolor=6;
                savecolor();
                initcolor();
                mostrarventanacolor();
                return false;
            }
        });
        button_g1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                // Size buttons read prefs because their text does not carry the value. The
                // defaults 3 and 30 must match the fallback used in initgrosor().
                newgrosor = prefs.getInt("prefs_btngrosor1", 3);
                chgrosor = 1;
                savegrosor();
                initgrosor();
            }
        });
        button_g1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                // Same steps as a tap on this slot, then the size dialog opens with newgrosor
                // already loaded.
                newgrosor = prefs.getInt("prefs_btngrosor1", 3);
                chgrosor = 1;
                savegrosor();
                initgrosor();
                mostrarventanagrosor();
                return false;
            }
        });
        button_g2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                newgrosor = prefs.getInt("prefs_btngrosor2", 30);
                chgrosor = 2;
                savegrosor();
                initgrosor();
            }
        });
        button_g2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                // The default of 30 here must stay equal to the 3 * 10 fallback in initgrosor().
                newgrosor = prefs.getInt("prefs_btngrosor2", 30);
                chgrosor = 2;
                savegrosor();
                initgrosor();
                mostrarventanagrosor();
                return false;
            }
        });
    }

    //Returns to the caller with RESULT_OK and closes this screen
    public void ok(View vw){
        // No data Intent is sent; the caller has to read the chosen colour and size from prefs.
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    //To set size of brush with a seekbar in popup window
    public void mostrarventanagrosor(){
        // A new view and dialog are built on every call, so no state is carried over from an
        // earlier dialog except the fields.
        View prompt = LayoutInflater.from(this).inflate(R.layout.laysetgrosor, null);
        final AlertDialog.Builder alertGbuild = new AlertDialog.Builder(this);
        final AlertDialog alertG = alertGbuild.create();

        Button btn_ok_g = prompt.findViewById(R.id.btn_ok_g);
        Button btn_cancel_g = prompt.findViewById(R.id.btn_cancel_g);
        SeekBar proggrosor = prompt.findViewById(R.id.proggrosor);
        final TextView textgrosor = prompt.findViewById(R.id.textgrosor);
        final TextView tv_pointsample = prompt.findViewById(R.id.tv_pointsample);
        // The sample uses the same size formula as initgrosor(): 2 + size/2 sp, where the shift
        // halves with integer rounding for non-negative sizes. For example, size 30 gives 17 sp.
        tv_pointsample.setTextSize(2 + (newgrosor>>1));

        // Progress 0..59 plus one maps to sizes 1..60, so a size of 0 cannot be chosen. For
        // example, size 30 sets progress 29.
        proggrosor.setMax(59);
        proggrosor.setProgress(newgrosor - 1);
        textgrosor.setText(String.valueOf(newgrosor));

        proggrosor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textgrosor.setText(String.valueOf(seekBar.getProgress() + 1));
                // Updates the field on every move. Cancel only dismisses, so newgrosor keeps the
                // last dragged value in memory, but nothing is written until OK or another tap.
                newgrosor = seekBar.getProgress() + 1;
                tv_pointsample.setTextSize(2 + (newgrosor>>1));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
        });
        btn_cancel_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertG.dismiss();
            }
        });
        btn_ok_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The slot number picks the key; for example, chgrosor 2 writes
                // "prefs_btngrosor2". savegrosor() then makes the edited size the active one, and
                // initgrosor() redraws the button text at its new size.
                editor.putInt("prefs_btngrosor"+chgrosor, newgrosor);
                editor.apply();
                savegrosor();
                initgrosor();
                alertG.dismiss();
            }
        });
        alertG.setView(prompt);
        alertG.show();
    }

    //To set brush color with three seekbars in popup window
    public void mostrarventanacolor() {
        View prompt = LayoutInflater.from(this).inflate(R.layout.laysetcolor, null);
        final AlertDialog.Builder alertCbuild = new AlertDialog.Builder(this);
        final AlertDialog alertC = alertCbuild.create();

        Button btn_ok_c = prompt.findViewById(R.id.btn_ok_c);
        Button btn_cancel_c = prompt.findViewById(R.id.btn_cancel_c);
        final SeekBar progred = prompt.findViewById(R.id.progred);
        final SeekBar proggreen = prompt.findViewById(R.id.proggreen);
        final SeekBar progblue = prompt.findViewById(R.id.progblue);
        final TextView textcolor = prompt.findViewById(R.id.textcolor);
        final TextView tv_colorsample = prompt.findViewById(R.id.tv_colorsample);
        tv_colorsample.setBackgroundColor(newcolor);
        // Masking with 0xFFFFFF drops the alpha byte, and %06X zero-pads. For example, 0xFF00FF80
        // shows "#00FF80".
        textcolor.setText(String.format("#%06X", 0xFFFFFF & newcolor));

        // Splits the channels. For example, 0xFF3366CC gives r 51, g 102, b 204.
        int r = (newcolor>>16 & 0xFF);
        int g = (newcolor>>8 & 0xFF);
        int b = (newcolor & 0xFF);
        // The bars are positioned before their listeners are attached, so these calls do not
        // overwrite newcolor or the sample.
        progred.setProgress(r);
        proggreen.setProgress(g);
        progblue.setProgress(b);
        progred.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each listener rebuilds the colour from its own bar plus the other two bars'
                // current positions. Color.rgb always yields an opaque colour, so any alpha from
                // the starting colour is replaced with 0xFF once a bar moves.
                newcolor = Color.rgb(seekBar.getProgress(),proggreen.getProgress(),progblue.getProgress());
                String shexcolor = String.format("#%06X", 0xFFFFFF & newcolor);
                textcolor.setText(shexcolor);
                tv_colorsample.setBackgroundColor(newcolor);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
        });
        proggreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                newcolor = Color.rgb(progred.getProgress(),seekBar.getProgress(),progblue.getProgress());
                String shexcolor = String.format("#%06X", 0xFFFFFF & newcolor);
                textcolor.setText(shexcolor);
                tv_colorsample.setBackgroundColor(newcolor);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
        });
        progblue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                newcolor = Color.rgb(progred.getProgress(),proggreen.getProgress(),seekBar.getProgress());
                String shexcolor = String.format("#%06X", 0xFFFFFF & newcolor);
                textcolor.setText(shexcolor);
                tv_colorsample.setBackgroundColor(newcolor);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Empty method
            }
        });

        // Cancel only dismisses; the last dragged colour stays in newcolor but is not saved.
        btn_cancel_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertC.dismiss();
            }
        });
        btn_ok_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // The slot number picks the key, for example "prefs_btncolor3". savecolor() then
                // makes this colour the active brush, and initcolor() repaints the slot.
                editor.putInt("prefs_btncolor"+chcolor, newcolor);
                editor.apply();

                savecolor();
                initcolor();
                alertC.dismiss();
            }
        });
        alertC.setView(prompt);
        alertC.show();
    }

    //Paints each color button with its saved color and enlarges the selected one
    private void initcolor(){
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        int numtoshow;
        String prefid;
        // Slots are found by building the ids "button_c1" to "button_c6" at run time. If a lookup
        // returns 0, labeltoedit keeps its previous reference.
        for (int i = 1; i < 7; i++) {
            prefid = "button_c".concat(String.valueOf(i));
            final int id = getResources().getIdentifier(prefid, "id", getPackageName());
            if (id != 0) {
                labeltoedit = findViewById(id);
            }
            // Every button is shrunk first, so the single enlargement after the loop is the only
            // full-size one.
            labeltoedit.setScaleX(0.8f);
            labeltoedit.setScaleY(0.8f);
            // Falls back to the button's current text colour, which is the layout colour on first
            // draw. Text and background get the same colour, so the button shows as a solid
            // swatch.
            numtoshow=prefs.getInt("prefs_btncolor"+String.valueOf(i), labeltoedit.getCurrentTextColor());
            labeltoedit.setTextColor(numtoshow);
            labeltoedit.setBackgroundColor(numtoshow);
        }
        // chcolor picks the enlarged button and is expected to be 1..6, the range the loop uses.
        prefid = "button_c".concat(String.valueOf(chcolor));
        final int id = getResources().getIdentifier(prefid, "id", getPackageName());
        if (id != 0) {
            labeltoedit = findViewById(id);
        }
        labeltoedit.setScaleX(1f);
        labeltoedit.setScaleY(1f);
    }

    //Sizes each brush size button's text from its saved size and enlarges the selected one
    private void initgrosor(){
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        int numtoshow;
        String prefid;
        // Two slots, ids "button_g1" and "button_g2", looked up by name in the same way as the
        // colour buttons.
        for (int i = 1; i < 3; i++) {
            prefid = "button_g".concat(String.valueOf(i));
            final int id = getResources().getIdentifier(prefid, "id", getPackageName());
            if (id != 0) {
                labeltoedit = findViewById(id);
            }
            labeltoedit.setScaleX(0.8f);
            labeltoedit.setScaleY(0.8f);
            // The default is 3 * 1 = 3 for slot 1 and 3 * 10 = 30 for slot 2, matching the tap
            // handlers' defaults.
            numtoshow=prefs.getInt("prefs_btngrosor"+String.valueOf(i), 3 * (i == 1 ? 1 : 10));
            // The text size shows the brush size: 3 gives 3 sp, and 30 gives 17 sp, the same
            // formula as the dialog sample.
            labeltoedit.setTextSize(2 + (numtoshow/2));
        }
        // chgrosor selects which of the two buttons returns to full scale.
        prefid = "button_g".concat(String.valueOf(chgrosor));
        final int id = getResources().getIdentifier(prefid, "id", getPackageName());
        if (id != 0) {
            labeltoedit = findViewById(id);
        }
        labeltoedit.setScaleX(1f);
        labeltoedit.setScaleY(1f);
    }

    //Used in btn click/long click listeners and mostrarventanacolor() to save brush color to prefs
    private void savecolor(){
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // prefs_colorpincel holds the active brush colour, and prefs_chcolor holds the selected
        // slot that onCreate restores. apply() writes in the background without waiting.
        editor.putInt("prefs_colorpincel", newcolor);
        editor.putInt("prefs_chcolor", chcolor);
        editor.apply();
    }

    //Used in btn click/long click listeners and mostrarventanagrosor() to save brush size to prefs
    private void savegrosor(){
        SharedPreferences prefs = getSharedPreferences("general", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // prefs_grosor holds the active brush size, and prefs_chgrosor holds the selected slot
        // that onCreate restores on the next start.
        editor.putInt("prefs_grosor", newgrosor);
        editor.putInt("prefs_chgrosor", chgrosor);
        editor.apply();
    }

}
