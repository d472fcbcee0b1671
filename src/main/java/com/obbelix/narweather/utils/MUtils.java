/*
 * Static helpers the pages share: tagged logging, a pressed-only list selector, theme colours
 * picked by the hour, weekday string lookup, an air-quality icon by value, a typeface switch, the
 * screenshot path on external storage and rounded bitmap corners. A theme colour comes from the
 * hour through a slot index into the theme colour array resource. None of the helpers keep state
 * between calls.
 */
package com.obbelix.narweather.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.obbelix.narweather.R;

import java.io.File;
import java.util.Calendar;

/**
 * Helpers shared by the pages: logging, theme colours by the time of day, weekdays, icons and the
 * screenshot file.
 */
public final class MUtils {

    private static final String TAG = "narweather";

    private static final int[] WEEKS = {R.string.week_sun, R.string.week_mon, R.string.week_tue,
            R.string.week_wed, R.string.week_thu, R.string.week_fri, R.string.week_sat};

    private MUtils() {
    }

    /**
     * Each log line goes under the one app tag, prefixed with the calling class's simple name,
     * e.g. "MainAct: message".
     */
    public static void logD(Class<?> c, String message) {
        Log.d(TAG, c.getSimpleName() + ": " + message);
    }

    public static void logW(Class<?> c, String message) {
        Log.w(TAG, c.getSimpleName() + ": " + message);
    }

    public static void logE(Class<?> c, String message) {
        Log.e(TAG, c.getSimpleName() + ": " + message);
    }

    public static DisplayMetrics getDisplaySize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static void setListViewItemSelectColor(Context context, ListView listView) {
        StateListDrawable selector = new StateListDrawable();
        // The pressed state is added before the catch-all empty state set because a
        // StateListDrawable uses the first state that matches; in the other order the empty set
        // would match every press too.
        selector.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(context.getResources().getColor(R.color.menu_pressed)));
        selector.addState(new int[0], new ColorDrawable(0));
        listView.setSelector(selector);
    }

    /**
     * One theme a two-hour slot of the day: 0 at midnight, 11 in the evening.
     */
    public static int getBackgroundColorThemeIndexFromTime() {
        // Integer division by two: 15:40 gives 7, 23:59 gives 11.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;
    }

    public static int getThemeColor(Context context, int index) {
        return context.getResources().getIntArray(R.array.theme_colors)[index];
    }

    public static int getBackgroundColorFromTime(Context context) {
        return getThemeColor(context, getBackgroundColorThemeIndexFromTime());
    }

    public static int getDotColor(Context context) {
        return context.getResources().getColor(R.color.dot_color);
    }

    /**
     * The weekday string of a Calendar.DAY_OF_WEEK value.
     */
    public static int getWeekRes(int dayOfWeek) {
        // Calendar.SUNDAY is 1, so the Calendar values 1 to 7 map to the indexes 0 to 6; e.g.
        // Calendar.WEDNESDAY, 4, gives week_wed. Values outside that range throw.
        return WEEKS[dayOfWeek - Calendar.SUNDAY];
    }

    public static int getTodayWeek() {
        return getWeekRes(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    }

    public static int getAirQualityIcon(int airQuality) {
        // Bands are inclusive at the top: 50 is good, 51 to 100 moderate, 101 to 200 unhealthy,
        // above 200 hazardous.
        if (airQuality <= 50) {
            return R.mipmap.ic_air_good;
        } else if (airQuality <= 100) {
            return R.mipmap.ic_air_moderate;
        } else if (airQuality <= 200) {
            return R.mipmap.ic_air_unhealthy;
        }
        return R.mipmap.ic_air_hazardous;
    }

    /**
     * Type 2 is the light sans-serif face for numbers; any other type gets the default face.
     */
    public static void setTypeface(Context context, TextView textView, int type) {
        textView.setTypeface(type == 2 ? Typeface.create("sans-serif-light", Typeface.NORMAL) : Typeface.DEFAULT);
    }

    /**
     * The city's PNG in the app's folder on the external storage, or "" without storage.
     */
    public static String getScreenShotPath(String location) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "narweather");
        // An existing folder is used as is; otherwise it is created, and a failed creation also
        // gives an empty path.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return "";
        }
        return new File(folder, "share_" + location + ".png").getAbsolutePath();
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The corner radius is a twentieth of the shorter side: 400 by 300 gives 15.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20f;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the source pixels only where the rounded rectangle was already drawn, so
        // the corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
