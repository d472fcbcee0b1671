/*
 * Sets up the app's surroundings for a test and drives it: the constructor fixes the location
 * property, marks external storage mounted, starts a weather server and stores its address in the
 * settings, and stop undoes the server and the properties. startMain and openMain build MainAct
 * through Robolectric and then settle, which runs the main looper in steps and sleeps between them
 * for the app's own threads. The static helpers read and touch the views of a built activity and
 * save screenshots.
 */
package com.obbelix.narweather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.act.WelcomeAct;
import com.obbelix.narweather.db.SettingsProperty;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import weatherserver.WeatherServer;

/**
 * The host's part, for the start and the tests: the device's fix and storage, the weather
 * stand-in, the launcher, the main looper and the screen.
 */
public class AppHost {

    public static final String DEFAULT_FIX = "161,北京市,北京市,海淀区";

    public final Application app = RuntimeEnvironment.getApplication();

    public WeatherServer server;

    public final SettingsProperty settings = SettingsProperty.getInstance(app);

    public AppHost() throws Exception {
        // Only set when absent, so a test can choose its own fix before building the host.
        if (System.getProperty("baidu.location.fix") == null) {
            System.setProperty("baidu.location.fix", DEFAULT_FIX);
        }
        // Mounted storage lets the screenshot path helper return a real path rather than an empty
        // one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new WeatherServer(0);
        // Stored before any activity is built, so it is in place when the app starts.
        settings.putStringProperties("settings_weather_url", server.getUrl());
    }

    /**
     * Launches the manifest's launcher activity.
     */
    public Activity launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's class name is loaded reflectively and must name an Activity, or
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /**
     * From the splash to MainAct, with what the app does next settled.
     */
    public MainAct startMain() throws Exception {
        WelcomeAct welcome = (WelcomeAct) launch();
        settle(2);
        // The splash must have started its next activity within the two settled seconds, or this
        // intent is null.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        settle(6);
        return main;
    }

    /**
     * MainAct again, as after a restart that skips the splash.
     */
    public ActivityController<MainAct> openMain() throws Exception {
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
        settle(6);
        return main;
    }

    /**
     * Runs the main looper and lets the app's threads finish, for about that many seconds.
     */
    public static void settle(int seconds) throws InterruptedException {
        // Each second is four steps of 250 ms of looper time, each followed by 60 ms of real
        // sleep: settle(2) advances the looper two seconds in about half a second of wall time.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(60);
        }
    }

    /**
     * The page of the main pager that shows this location.
     */
    public static View page(Activity main, String location) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.my_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = (TextView) pager.getChildAt(i).findViewById(R.id.location);
            // Every child page is expected to hold a location text; the first whose text equals
            // the location wins, and no match gives null.
            if (location.equals(text.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void touch(View view, int action, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // The x is fixed at 100; only the action and y vary between calls.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible is skipped with its whole subtree, and empty texts are left
        // out; texts come in depth-first view order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out is measured and laid out at 1080 by 1920 first, since a
        // zero-sized bitmap cannot be created.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes to the target folder relative to the working directory, replacing one of
        // the same name.
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public void stop() {
        server.stop();
        // Cleared so the next test starts without this one's fix, update version or online config.
        System.clearProperty("baidu.location.fix");
        System.clearProperty("umeng.update.version");
        System.clearProperty("umeng.online.config");
    }
}
