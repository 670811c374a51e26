/*
 * Tests StartActivity as the launcher starts it, over notes planted by note() as a 100x100 PNG
 * plus a 20x20 thumbnail. Prefs written before launch() decide whether the list stays or forwards
 * to the editor: prefs_unfinished, prefs_selectdefstart with prefs_lastNote, and
 * prefs_fromShowToStart. Other tests cover the empty-state toast, ordering by name, item taps and
 * long presses, and the header buttons. Forwarding is checked by isFinishing() on the list and by
 * next(), which throws unless the started activity has the requested class.
 */
package com.minebex.laurez10.sketchnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** JOBS.md 1 to 7: the notes list (StartActivity) as the launcher starts it. */
public class NotesListTest extends SketchTestBase {

    static GridView grid(StartActivity list) {
        return list.findViewById(R.id.PhoneImageGrid);
    }

    /**
     * getChildAt only reaches item views the grid has laid out; setup() in launch() runs that
     * layout pass, so small lists are fully present.
     */
    static String name(GridView grid, int item) {
        return ((TextView) grid.getChildAt(item).findViewById(R.id.tv_filename)).getText().toString();
    }

    @Test
    public void listShowsNoNotesMessageOrOneItemPerNoteSortedByName() throws Exception {
        StartActivity list = launch();
        // With no files, the grid is empty and a toast carries the no-notes message.
        assertEquals(0, grid(list).getCount());
        assertEquals(list.getString(R.string.info_nonotes), toast());

        // Zoo is written before Apple yet listed after it, which shows the order comes from the
        // name, not from creation.
        note("Zoo", Color.RED);
        note("Apple", Color.BLUE);
        GridView grid = grid(launch());
        assertEquals(2, grid.getChildCount());
        assertEquals("Apple", name(grid, 0));
        assertEquals("Zoo", name(grid, 1));
        // The date label must have two, two and four digits joined by slashes, then a space and
        // hours:minutes.
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.tv_filedate)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.thumbImage);
        // Width 20 matches the thumbnail file rather than the 100 px note, so the grid loads
        // thumbnail/NAME.png.
        assertEquals(20, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void unfinishedEditGoesStraightToTheEditor() throws Exception {
        // No Old.png is written, so the forward to the editor in mode 2 comes from the flag alone.
        prefs().edit().putBoolean("prefs_unfinished", true).putString("prefs_selectednote", "Old.png").apply();
        StartActivity list = launch();
        assertTrue(list.isFinishing());
        EditActivity editor = next(list, EditActivity.class);
        assertEquals(2, editor.mode);
    }

    @Test
    public void openLastNoteOptionOpensItUnlessComingHomeOrGone() throws Exception {
        note("Last", Color.RED);
        prefs().edit().putInt("prefs_selectdefstart", 1).putString("prefs_lastNote", "Last.png").apply();
        EditActivity editor = next(launch(), EditActivity.class);
        assertEquals(3, editor.mode);
        assertEquals("Last", editor.tv_notename.getText().toString());

        // fromShowToStart keeps the list open once and is cleared by that launch; the following
        // launch forwards to the last note again.
        prefs().edit().putBoolean("prefs_fromShowToStart", true).apply();
        StartActivity list = launch();
        assertFalse(list.isFinishing());
        assertFalse(prefs().getBoolean("prefs_fromShowToStart", true));
        assertTrue(launch().isFinishing());

        // Once the last note's file is gone, the list stays open instead of forwarding to a
        // missing note.
        new File(dir(""), "Last.png").delete();
        list = launch();
        assertFalse(list.isFinishing());
        assertEquals(1, grid(list).getCount());
    }

    @Test
    public void tapOnSecondItemOpensThatNote() throws Exception {
        note("First", Color.RED);
        note("Second", Color.BLUE);
        StartActivity list = launch();
        GridView grid = grid(list);
        // Position 1 is Second, because "First" sorts before "Second"; it opens in view mode with
        // its date filled in.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        EditActivity editor = next(list, EditActivity.class);
        assertEquals(3, editor.mode);
        assertEquals("Second", editor.tv_notename.getText().toString());
        assertTrue(editor.tv_notedate.getText().length() > 0);
    }

    @Test
    public void longPressAsksThenOkDeletesNoteAndThumbnailAndCancelKeepsThem() throws Exception {
        note("Keep", Color.RED);
        note("Drop", Color.BLUE);
        StartActivity list = launch();
        GridView grid = grid(list);
        // "Drop" sorts before "Keep", so item 1 is Keep; Cancel must leave its file and both grid
        // items in place.
        grid.getChildAt(1).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.dlg_deletemsg), shadowOf(dialog).getMessage().toString());
        dialog.findViewById(R.id.btn_cancel_adlg).performClick();
        assertTrue(new File(dir(""), "Keep.png").exists());
        assertEquals(2, grid.getCount());

        // Item 0 is Drop; OK removes its note and thumbnail while Keep's files remain.
        grid.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok_adlg).performClick();
        idle();
        assertFalse(new File(dir(""), "Drop.png").exists());
        assertFalse(new File(dir("thumbnail"), "Drop.png").exists());
        assertTrue(new File(dir("thumbnail"), "Keep.png").exists());
        grid = grid(list);
        assertEquals(1, grid.getCount());
        assertEquals("Keep", name(grid, 0));
    }

    @Test
    public void newNoteButtonOpensTheEditorOnABlankUnnamedNote() throws Exception {
        note("Other", Color.RED);
        // A leftover selected note and a pending next name must not leak into New, which still
        // gives an unnamed blank note in edit mode.
        prefs().edit().putString("prefs_selectednote", "Other.png").putString("prefs_nextname", "Pending").apply();
        EditActivity editor = newEditor();
        assertEquals(2, editor.mode);
        assertEquals(editor.getString(R.string.newnote_unnamed), editor.tv_notename.getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_edit).getVisibility());
    }

    @Test
    public void optionsButtonOpensOptions() {
        StartActivity list = launch();
        press(list, R.string.btn_options);
        // next() is the assertion here, since it throws if anything other than the options screen
        // was started.
        next(list, act_options.class);
    }

    @Test
    public void versionShowsAppNameAndVersionNameInListAndEditor() {
        StartActivity list = launch();
        click(list, R.id.iv_titapp);
        // The list and the editor must both toast the same fixed name and version text from the
        // title icon.
        assertEquals("SketchNotes 1.2", toast());
        click(newEditor(), R.id.iv_titapp);
        assertEquals("SketchNotes 1.2", toast());
    }
}
