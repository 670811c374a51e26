/*
 * Drives EditActivity under Robolectric: each test opens the list, presses New, then feeds
 * synthetic finger strokes and button presses. It checks the result in three places: pixels
 * rendered from the drawing frame, PNG files in the external files folder, and keys in the
 * "general" shared prefs. The asserted mode values are 2 while the edit bar is shown and 3 after a
 * save, when the view layout replaces it. Helpers from SketchTestBase keep track of the last
 * started activity, so `shown` and `next` always refer to the editor or the screen it handed over
 * to.
 */
package com.minebex.laurez10.sketchnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** JOBS.md 8 to 13 and 19 to 21: the editor reached from the notes list. */
public class EditorTest extends SketchTestBase {
    /**
     * GRAPH is the exact ARGB pixel expected wherever no stroke covers the default paper. OLD is
     * the pixel expected after paper position 3 is chosen in options. Both are compared as whole
     * ints, so any change to the paper images breaks these assertions.
     */
    static final int GRAPH = 0xFFD6E8F8, OLD = 0xFFECD9B0;

    /**
     * Both strokes run from x=20 to x=200, one at y=50 and one at y=150, with brush width 10. So
     * x=100 lies on each stroke, while y=100 is 50 px from either, far outside a 10 px line, and
     * shows bare paper.
     */
    EditActivity drawTwoRedStrokes() {
        // The brush prefs are applied before newEditor creates the activity, so red strokes prove
        // the editor takes its colour and width from these keys.
        prefs().edit().putInt("prefs_colorpincel", Color.RED).putInt("prefs_grosor", 10).apply();
        EditActivity editor = newEditor();
        stroke(editor.gesture_panel, 20, 200, 50);
        stroke(editor.gesture_panel, 20, 200, 150);
        return editor;
    }

    /**
     * Reads the frame that layers paper and strokes, so pixel() sees the composed picture rather
     * than a single layer.
     */
    static View frame(EditActivity editor) {
        return editor.findViewById(R.id.flay_draw);
    }

    /**
     * Opens the rename dialog through the visible button, types the name and confirms it. The idle
     * call then runs anything the click posted to the main looper before the caller asserts.
     */
    static void rename(EditActivity editor, String name) {
        press(editor, R.string.btn_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText(name);
        dialog.findViewById(R.id.btn_ok_caok).performClick();
        idle();
    }

    @Test
    public void strokesStayOnThePanelInTheBrushColour() {
        EditActivity editor = drawTwoRedStrokes();
        assertEquals(Color.RED, pixel(frame(editor), 100, 50));
        assertEquals(Color.RED, pixel(frame(editor), 100, 150));
        // The midpoint between the strokes checks that drawing did not tint the paper.
        assertEquals(GRAPH, pixel(frame(editor), 100, 100));
    }

    @Test
    public void undoClearsTheStrokesAndKeepsThePaper() {
        EditActivity editor = drawTwoRedStrokes();
        // One undo press is enough to remove both strokes, and the paper stays as it was.
        press(editor, R.string.btn_undo);
        assertEquals(GRAPH, pixel(frame(editor), 100, 50));
        assertEquals(GRAPH, pixel(frame(editor), 100, 150));
    }

    @Test
    public void saveWritesNoteAndThumbnailAndShowsItInViewModeAndInTheList() {
        EditActivity editor = drawTwoRedStrokes();
        press(editor, R.string.btn_save);
        String name = editor.tv_notename.getText().toString();
        // The generated name is only checked against its digit pattern, so the test does not
        // depend on when it runs.
        assertTrue(name, name.matches("note_\\d{8}_\\d{6}"));
        Bitmap note = BitmapFactory.decodeFile(new File(dir(""), name + ".png").getPath());
        assertEquals(Color.RED, note.getPixel(100, 150));
        assertEquals(GRAPH, note.getPixel(100, 100));
        Bitmap thumbnail = BitmapFactory.decodeFile(new File(dir("thumbnail"), name + ".png").getPath());
        // The thumbnail is one fifth of the note width by integer division; for example, a 1080 px
        // wide note gives a 216 px thumbnail.
        assertEquals(note.getWidth() / 5, thumbnail.getWidth());
        assertEquals(3, editor.mode);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_view).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.lay_edit).getVisibility());
        assertTrue(editor.tv_notedate.getText().length() > 0);
        // lastNote is stored with the .png suffix, while the label shows the bare name; a save
        // also clears the unfinished flag.
        assertEquals(name + ".png", prefs().getString("prefs_lastNote", ""));
        assertFalse(prefs().getBoolean("prefs_unfinished", true));

        press(editor, R.string.btn_home);
        GridView grid = next(editor, StartActivity.class).findViewById(R.id.PhoneImageGrid);
        assertEquals(1, grid.getChildCount());
        assertEquals(name, NotesListTest.name(grid, 0));
    }

    @Test
    public void renameWaitsForSaveInEditModeAndRenamesFilesInViewMode() {
        EditActivity editor = drawTwoRedStrokes();
        // Before the first save, a rename only parks the name in prefs_nextname. The save uses it
        // and then leaves the key holding "", which the "x" default proves is a stored empty value
        // rather than a missing key.
        rename(editor, "Trip");
        assertEquals("Trip", prefs().getString("prefs_nextname", ""));
        press(editor, R.string.btn_save);
        assertTrue(new File(dir(""), "Trip.png").exists());
        assertEquals("", prefs().getString("prefs_nextname", "x"));

        // After a save, each rename moves the files at once, so after Walk then Run only Run.png
        // and its thumbnail remain.
        rename(editor, "Walk");
        rename(editor, "Run");
        assertFalse(new File(dir(""), "Trip.png").exists());
        assertFalse(new File(dir(""), "Walk.png").exists());
        assertTrue(new File(dir(""), "Run.png").exists());
        assertTrue(new File(dir("thumbnail"), "Run.png").exists());
        assertEquals("Run", editor.tv_notename.getText().toString());
    }

    @Test
    public void renameRefusesEmptyUsedAndUnwritableNames() {
        EditActivity editor = drawTwoRedStrokes();
        press(editor, R.string.btn_save);
        String name = editor.tv_notename.getText().toString();
        // A blank name is refused with the rename_msg toast.
        rename(editor, " ");
        assertEquals(editor.getString(R.string.rename_msg), toast());
        // The upper-cased current name counts as already used, so names are compared without
        // regard to case.
        rename(editor, name.toUpperCase());
        assertEquals(editor.getString(R.string.rename_repe), toast());
        // A name holding a slash is refused as well; no toast is checked, only that the name and
        // both files stay unchanged.
        rename(editor, "12/05");
        assertEquals(name, editor.tv_notename.getText().toString());
        assertTrue(new File(dir(""), name + ".png").exists());
        assertTrue(new File(dir("thumbnail"), name + ".png").exists());
    }

    @Test
    public void newNoteAsksInEditModeAndStartsAtOnceInViewMode() {
        EditActivity editor = drawTwoRedStrokes();
        // With unsaved strokes, New asks first, and Cancel leaves the strokes on the panel.
        press(editor, R.string.btn_new);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_cancel_adlg).performClick();
        assertEquals(Color.RED, pixel(frame(editor), 100, 50));
        press(editor, R.string.btn_new);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok_adlg).performClick();
        // Runs the work posted by OK before the panel is read.
        idle();
        assertEquals(GRAPH, pixel(frame(editor), 100, 50));

        stroke(editor.gesture_panel, 20, 200, 50);
        press(editor, R.string.btn_save);
        // The latest dialog is captured after the save so the next step can prove that no new
        // dialog opens.
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(editor, R.string.btn_new);
        // In view mode, New starts at once: the latest dialog is still the same object, and the
        // editor is back in mode 2 on an unnamed blank note.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, editor.mode);
        assertEquals(editor.getString(R.string.newnote_unnamed), editor.tv_notename.getText().toString());
        assertEquals(GRAPH, pixel(frame(editor), 100, 50));
    }

    @Test
    public void leftEditResumesWithItsStrokesOnTheNextStart() {
        drawTwoRedStrokes();
        // shown is the editor's controller, so pausing and stopping it leaves an unsaved edit;
        // that sets prefs_unfinished, and the next launch forwards to the editor with the strokes
        // restored.
        shown.pause().stop();
        assertTrue(prefs().getBoolean("prefs_unfinished", false));
        EditActivity editor = next(launch(), EditActivity.class);
        assertEquals(2, editor.mode);
        assertEquals(Color.RED, pixel(frame(editor), 100, 50));
        assertEquals(GRAPH, pixel(frame(editor), 100, 100));
    }

    @Test
    public void paperChosenInOptionsShowsInTheEditor() {
        EditActivity editor = newEditor();
        press(editor, R.string.btn_options);
        act_options options = next(editor, act_options.class);
        ((Spinner) options.findViewById(R.id.spinner_defbg)).setSelection(3);
        click(options, R.id.btn_aceptar);
        back(editor, options);
        assertEquals(OLD, pixel(frame(editor), 100, 100));
    }

    @Test
    public void homeFromViewModeShowsTheListNotTheLastNote() {
        EditActivity editor = drawTwoRedStrokes();
        press(editor, R.string.btn_save);
        // The open-last-note start option is set after the save, so Home must still end on the
        // list: the editor finishes, the list stays, and nothing further is started.
        prefs().edit().putInt("prefs_selectdefstart", 1).apply();
        press(editor, R.string.btn_home);
        assertTrue(editor.isFinishing());
        StartActivity list = next(editor, StartActivity.class);
        assertFalse(list.isFinishing());
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(1, ((GridView) list.findViewById(R.id.PhoneImageGrid)).getCount());
    }
}
