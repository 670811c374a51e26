package com.minebex.laurez10.sketchnotes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** What the tests share: the app's files and prefs, its start as the launcher does it, touches and pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SketchTestBase {
    /**
     * Robolectric gives each test a fresh application and its own file folders.
     */
    Application app = RuntimeEnvironment.getApplication();

    /** FileProvider caches its roots in a static field, while each test has a folder of its own. */
    @Before
    public void forgetProviderRoots() throws Exception {
        // A private field read by name. If FileProvider renames it, every test fails here in
        // setup. Without the clear, URIs would map to the previous test's folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The name must match the prefs file the app uses.
        return app.getSharedPreferences("general", 0);
    }

    File dir(String sub) {
        File d = new File(app.getExternalFilesDir(null), sub);
        // Lets tests write files before the app has made the folder. A false result when it exists
        // is ignored.
        d.mkdirs();
        return d;
    }

    static File png(File file, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A ".jpg" name gets JPEG, anything else PNG, both at quality 100.
            b.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A saved note as EditActivity leaves it: NAME.png and thumbnail/NAME.png. */
    void note(String name, int color) throws Exception {
        png(new File(dir(""), name + ".png"), color, 100, 100);
        // A fifth of the note's width, as a save writes it: 100 gives 20.
        png(new File(dir("thumbnail"), name + ".png"), color, 20, 20);
    }

    /** The last activity started here, to pause it, and the last intent handed over. */
    ActivityController<? extends Activity> shown;
    /**
     * back() answers this intent, so it must follow the next() that started the activity it
     * returns from.
     */
    Intent started;

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create through resume. The idle then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown = controller;
        idle();
        return controller.get();
    }

    StartActivity launch() {
        return start(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts the activity that from handed over to, as Android would; it must be of type. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the intent, so a second next() for one start fails. It is null when nothing was
        // started.
        started = shadowOf(from).getNextStartedActivity();
        if (!started.getComponent().getClassName().equals(type.getName())) throw new AssertionError("started " + started);
        return start(type, started);
    }

    /** Hands the finished activity's result back to the one that started it. */
    void back(Activity from, Activity to) {
        shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }

    /** The editor on a blank note, reached through the list's New button. */
    EditActivity newEditor() {
        StartActivity list = launch();
        press(list, R.string.btn_new);
        return next(list, EditActivity.class);
    }

    /** Another app, found by the package manager for this intent. */
    void otherApp(Intent intent, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = name;
        info.activityInfo.name = name + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    static void idle() {
        // Runs the tasks queued on the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Toasts use a custom view with a toasttext field. getLatestToast is null if none was
        // shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps the button that shows this label on the screen now. */
    static void press(Activity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches contained text case-insensitively, so the exact and shown
        // checks pick the intended button.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().equals(a.getString(label))) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + a.getString(label));
    }

    /** A horizontal stroke from x0 to x1 at height y, sent to v as a finger would. */
    static void stroke(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart in tenths of the distance, for example 20 to 200 steps by 18
            // px.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
        idle();
    }

    static Bitmap shot(View v) {
        // Throws if the view has no size yet, as before layout.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static int pixel(View v, int x, int y) {
        // Renders the whole view again on each call.
        return shot(v).getPixel(x, y);
    }
}
