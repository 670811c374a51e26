/*
 * Tests the options, help and brush screens, each reached as a user would: options from the list's
 * button, and the brush screen from a new editor. Choices are read back from the "general" prefs
 * and from the result code each screen sets before finishing. Colour and size slots mark the
 * selected slot with scale 1 and the others with 0.8, and a long press opens a slider dialog whose
 * OK writes both the slot key and the active brush key.
 */
package com.minebex.laurez10.sketchnotes;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** JOBS.md 22 to 27: the options, help and brush screens. */
public class ScreensTest extends SketchTestBase {

    /**
     * Opens a fresh list each time, so a second call yields a new options screen with freshly read
     * prefs.
     */
    act_options options() {
        StartActivity list = launch();
        press(list, R.string.btn_options);
        return next(list, act_options.class);
    }

    act_pencil pencil() {
        EditActivity editor = newEditor();
        press(editor, R.string.btn_brush);
        return next(editor, act_pencil.class);
    }

    static Spinner spinner(act_options options, int id) {
        return options.findViewById(id);
    }

    /**
     * Stored values preselect the spinners. Cancel returns RESULT_CANCELED and keeps the stored
     * value, while OK stores both choices and finishes; the -1 defaults prove each key is actually
     * present.
     */
    @Test
    public void optionsShowStoredChoicesOkStoresThemAndCancelDoesNot() {
        prefs().edit().putInt("prefs_selectdefbg", 2).putInt("prefs_selectdefstart", 1).apply();
        act_options options = options();
        assertEquals(2, spinner(options, R.id.spinner_defbg).getSelectedItemPosition());
        assertEquals(1, spinner(options, R.id.spinner_defstart).getSelectedItemPosition());
        spinner(options, R.id.spinner_defbg).setSelection(1);
        click(options, R.id.btn_cancel);
        assertEquals(RESULT_CANCELED, shadowOf(options).getResultCode());
        assertEquals(2, prefs().getInt("prefs_selectdefbg", -1));

        options = options();
        spinner(options, R.id.spinner_defbg).setSelection(3);
        spinner(options, R.id.spinner_defstart).setSelection(0);
        click(options, R.id.btn_aceptar);
        assertEquals(RESULT_OK, shadowOf(options).getResultCode());
        assertTrue(options.isFinishing());
        assertEquals(3, prefs().getInt("prefs_selectdefbg", -1));
        assertEquals(0, prefs().getInt("prefs_selectdefstart", -1));
    }

    @Test
    public void helpOpensFromOptionsWithFifteenLinesInTheAppFontAndCloses() {
        act_options options = options();
        press(options, R.string.btn_help);
        // Opening help also finishes the options screen.
        assertTrue(options.isFinishing());
        act_help help = next(options, act_help.class);
        Typeface font = ((TextView) help.findViewById(R.id.tv_help01)).getTypeface();
        assertNotEquals(new TextView(help).getTypeface(), font);
        for (int i = 1; i <= 15; i++) {
            // %02d builds tv_help01 to tv_help15, each looked up by name.
            int id = help.getResources().getIdentifier(String.format("tv_help%02d", i), "id", help.getPackageName());
            TextView line = help.findViewById(id);
            assertTrue(line.getText().length() > 0);
            // All fifteen lines must share one Typeface instance, and it must differ from a plain
            // TextView's default.
            assertSame(font, line.getTypeface());
        }
        press(help, R.string.btn_close);
        assertTrue(help.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageOrTheWebPageAndMoreAppsTheDeveloperPage() {
        act_options options = options();
        press(options, R.string.btn_rate);
        // Rate first tries the store's market Uri and leaves options finished with
        // RESULT_CANCELED.
        assertEquals(Uri.parse("market://details?id=com.minebex.laurez10.sketchnotes"), shadowOf(options).getNextStartedActivity().getData());
        assertEquals(RESULT_CANCELED, shadowOf(options).getResultCode());
        assertTrue(options.isFinishing());

        options = options();
        press(options, R.string.btn_moreapps);
        assertEquals("/store/apps/developer", shadowOf(options).getNextStartedActivity().getData().getPath());
        assertEquals(RESULT_CANCELED, shadowOf(options).getResultCode());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.minebex.laurez10.sketchnotes");
        otherApp(new Intent(Intent.ACTION_VIEW, web), "browser");
        // checkActivities(true) makes Robolectric fail startActivity for intents no registered app
        // resolves; only the browser entry exists, so the market Uri fails and rate must fall back
        // to the web page.
        shadowOf(app).checkActivities(true);
        options = options();
        press(options, R.string.btn_rate);
        assertEquals(web, shadowOf(options).getNextStartedActivity().getData());

    }

    @Test
    public void colourTapSelectsTheSlotAndTheDialogOkStoresItWhileCancelDoesNot() {
        act_pencil pencil = pencil();
        click(pencil, R.id.button_c3);
        // A tap makes slot 3's colour the brush colour and marks that slot selected.
        assertEquals(0xFF388E3C, prefs().getInt("prefs_colorpincel", 0));
        assertEquals(1f, pencil.button_c3.getScaleX(), 0);
        assertEquals(0.8f, pencil.button_c1.getScaleX(), 0);

        pencil.button_c4.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.progred)).setProgress(255);
        ((SeekBar) dialog.findViewById(R.id.proggreen)).setProgress(128);
        ((SeekBar) dialog.findViewById(R.id.progblue)).setProgress(0);
        // The red, green and blue sliders at 255, 128 and 0 show as the hex text #FF8000.
        assertEquals("#FF8000", ((TextView) dialog.findViewById(R.id.textcolor)).getText().toString());
        dialog.findViewById(R.id.btn_ok_c).performClick();
        // OK stores the colour both in the slot's key and as the active brush, and moves the
        // selection to slot 4.
        assertEquals(0xFFFF8000, prefs().getInt("prefs_btncolor4", 0));
        assertEquals(0xFFFF8000, prefs().getInt("prefs_colorpincel", 0));
        assertEquals(1f, pencil.button_c4.getScaleX(), 0);
        assertEquals(0.8f, pencil.button_c3.getScaleX(), 0);

        pencil.button_c5.performLongClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.progblue)).setProgress(255);
        dialog.findViewById(R.id.btn_cancel_c).performClick();
        assertFalse(prefs().contains("prefs_btncolor5"));
        // Cancel stores nothing for slot 5, yet the brush changes from 0xFFFF8000 to 0xFFFBC02D,
        // so the long press selects slot 5 even when its dialog is cancelled.
        assertEquals(0xFFFBC02D, prefs().getInt("prefs_colorpincel", 0));
    }

    @Test
    public void sizeTapSelectsAndTheDialogSetsOneToSixty() {
        act_pencil pencil = pencil();
        click(pencil, R.id.button_g1);
        assertEquals(3, prefs().getInt("prefs_grosor", 0));
        assertEquals(1f, pencil.button_g1.getScaleX(), 0);
        assertEquals(0.8f, pencil.button_g2.getScaleX(), 0);

        pencil.button_g2.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar slider = dialog.findViewById(R.id.proggrosor);
        // The slider shows size minus one: progress 0 shows "1", 59 shows "60", so 29 here means
        // slot 2 holds size 30.
        assertEquals(29, slider.getProgress());
        slider.setProgress(0);
        assertEquals("1", ((TextView) dialog.findViewById(R.id.textgrosor)).getText().toString());
        slider.setProgress(59);
        assertEquals("60", ((TextView) dialog.findViewById(R.id.textgrosor)).getText().toString());
        dialog.findViewById(R.id.btn_ok_g).performClick();
        // OK writes 60 to the slot key and to the active brush width, and selects slot 2.
        assertEquals(60, prefs().getInt("prefs_btngrosor2", 0));
        assertEquals(60, prefs().getInt("prefs_grosor", 0));
        assertEquals(1f, pencil.button_g2.getScaleX(), 0);
    }
}
