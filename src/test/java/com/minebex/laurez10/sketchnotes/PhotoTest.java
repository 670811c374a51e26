/*
 * Covers the editor's share, its photo background from the gallery or the camera, the rotate bar
 * and the brush screen. A shadow registered through @Config makes MediaStore's getBitmap decode
 * the picked file, so pixel checks see the photo's real colour. Permission denials are simulated
 * by calling onRequestPermissionsResult directly with DENIED, and grants come from the shadow
 * application before the button is pressed. Results from other apps are handed back with
 * receiveResult on the intent the editor started, followed by idle() so posted loading finishes
 * before the checks.
 */
package com.minebex.laurez10.sketchnotes;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

/** JOBS.md 14 to 18 (and 28): share, a photo background from the gallery or the camera, rotate, brush. */
@Config(shadows = PhotoTest.DecodingMedia.class)
public class PhotoTest extends SketchTestBase {
    /** Robolectric's own MediaStore.Images.Media.getBitmap returns a blank bitmap; this one decodes the picked image. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        /**
         * Replaces the static method for every call in this class's tests; openInputStream on a
         * file Uri reads the PNG that png() wrote, and decodeStream gives null for data it cannot
         * decode.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    /**
     * One result per requested permission, matching the single permission each button requests.
     */
    static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    /**
     * Denial explanations come as a dialog that reuses the toast's text view id, so the text is
     * read from the latest alert dialog rather than from a toast.
     */
    static String dialogText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.toasttext)).getText().toString();
    }

    /**
     * While a photo is loaded, the rotate/OK bar replaces the edit bar, and the frame's point
     * (100,100) must show the photo's colour.
     */
    static void assertPhotoBarShows(EditActivity editor, int color) {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_bgbuttons).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.lay_edit).getVisibility());
        assertEquals(color, pixel(EditorTest.frame(editor), 100, 100));
    }

    /** The gallery's part: the picked image handed back to the editor. */
    EditActivity editorWithGalleryPhoto(int color) throws Exception {
        EditActivity editor = newEditor();
        // The grant is given before the press, so the button goes straight to the pick intent
        // without a permission request.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        press(editor, R.string.btn_gallery);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A solid 40x20 image, wider than tall, so the rotate test can see the sides swap.
        File photo = png(new File(app.getCacheDir(), "photo.png"), color, 40, 20);
        shadowOf(editor).receiveResult(pick, RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        return editor;
    }

    @Test
    public void shareSendsTheNoteFileAsReadablePngAlsoAfterARename() {
        EditActivity editor = newEditor();
        press(editor, R.string.btn_save);
        EditorTest.rename(editor, "Shared");
        press(editor, R.string.btn_share);
        // The started intent is a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri uses the renamed file name, so sharing follows a rename done after the
        // save.
        assertEquals(Uri.parse("content://com.minebex.laurez10.sketchnotes.provider/notes/Shared.png"), stream);
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void galleryExplainsADenialAndShowsThePickedImageWithTheRotateBar() throws Exception {
        EditActivity editor = newEditor();
        press(editor, R.string.btn_gallery);
        // Without a grant, the first press only asks for read access.
        assertEquals(READ_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        editor.onRequestPermissionsResult(EditActivity.Read_RequestPermissionCode, new String[]{READ_EXTERNAL_STORAGE}, DENIED);
        assertEquals(editor.getString(R.string.info_permissionread), dialogText());
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        press(editor, R.string.btn_gallery);
        // A RESULT_OK with null data must leave the bar hidden and the paper unchanged.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), RESULT_OK, null);
        assertEquals(View.GONE, editor.findViewById(R.id.lay_bgbuttons).getVisibility());
        assertEquals(EditorTest.GRAPH, pixel(EditorTest.frame(editor), 100, 100));

        assertPhotoBarShows(editorWithGalleryPhoto(Color.GREEN), Color.GREEN);
    }

    @Test
    public void cameraExplainsADenialAndShowsThePhotoTakenThroughTheProvider() throws Exception {
        EditActivity editor = newEditor();
        press(editor, R.string.btn_camera);
        assertEquals(CAMERA, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        editor.onRequestPermissionsResult(EditActivity.Camera_RequestPermissionCode, new String[]{CAMERA}, DENIED);
        assertEquals(editor.getString(R.string.info_permissioncam), dialogText());

        shadowOf(app).grantPermissions(CAMERA);
        // Registers a package manager match for the capture intent before the press.
        otherApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        press(editor, R.string.btn_camera);
        Intent take = shadowOf(editor).getNextStartedActivity();
        // The camera is told to write through the app's provider into workingon/tmp_picture.jpg.
        assertEquals(Uri.parse("content://com.minebex.laurez10.sketchnotes.provider/notes/workingon/tmp_picture.jpg"),
                take.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // No camera runs, so the test writes that file itself; png() chooses JPEG from the .jpg
        // suffix.
        png(new File(dir("workingon"), "tmp_picture.jpg"), Color.GRAY, 40, 20);
        shadowOf(editor).receiveResult(take, RESULT_OK, null);
        idle();
        assertPhotoBarShows(editor, Color.GRAY);
    }

    @Test
    public void rotateTurnsThePhotoAndOkKeepsItOnResumeAndBehindTheSavedNote() throws Exception {
        EditActivity editor = editorWithGalleryPhoto(Color.GREEN);
        press(editor, R.string.btn_rotate);
        Bitmap photo = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_bgnd)).getDrawable()).getBitmap();
        // Rotation swaps the 40x20 photo to 20x40.
        assertEquals(20, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // OK writes the background to workingon/bg_picture.png, sets prefs_bgfromfile and brings
        // back the edit bar.
        press(editor, R.string.btn_ok);
        assertTrue(new File(dir("workingon"), "bg_picture.png").exists());
        assertTrue(prefs().getBoolean("prefs_bgfromfile", false));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_edit).getVisibility());

        // shown is the editor's controller; stopping it unsaved makes the next launch forward to
        // the editor with the photo still behind it.
        shown.pause().stop();
        editor = next(launch(), EditActivity.class);
        assertEquals(Color.GREEN, pixel(EditorTest.frame(editor), 100, 100));
        press(editor, R.string.btn_save);
        String name = editor.tv_notename.getText() + ".png";
        // Saving bakes the photo into the note PNG, not only into the on-screen frame.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(new File(dir(""), name).getPath()).getPixel(100, 100));
    }

    @Test
    public void aNewNoteLeavesThePhotoBackgroundBehind() throws Exception {
        EditActivity editor = editorWithGalleryPhoto(Color.GREEN);
        press(editor, R.string.btn_ok);
        press(editor, R.string.btn_new);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok_adlg).performClick();
        shown.pause().stop();
        editor = next(launch(), EditActivity.class);
        // After New is confirmed, the relaunched editor shows the default paper again, so a new
        // note drops the photo background.
        assertEquals(EditorTest.GRAPH, pixel(EditorTest.frame(editor), 100, 100));
    }

    @Test
    public void brushOkReturnsAndNewStrokesTakeTheNewColourWhileOldOnesKeepTheirs() {
        EditActivity editor = newEditor();
        // No brush prefs are set, so this stroke is drawn in the default colour, asserted below as
        // black.
        stroke(editor.gesture_panel, 20, 200, 50);
        press(editor, R.string.btn_brush);
        act_pencil pencil = next(editor, act_pencil.class);
        // Selects the colour slot c2; OK finishes the brush screen with RESULT_OK, and back()
        // delivers that result to the editor.
        click(pencil, R.id.button_c2);
        press(pencil, R.string.btn_ok);
        assertTrue(pencil.isFinishing());
        assertEquals(RESULT_OK, shadowOf(pencil).getResultCode());
        back(editor, pencil);
        stroke(editor.gesture_panel, 20, 200, 150);
        assertEquals(Color.BLACK, pixel(EditorTest.frame(editor), 100, 50));
        // Only the stroke drawn after the change takes slot c2's colour; the first stroke keeps
        // its black, so colour is held per stroke.
        assertEquals(0xFFD32F2F, pixel(EditorTest.frame(editor), 100, 150));
    }
}
