/*
 * Fetches weather as JSON over HTTP and parses it into MyCityBean. Listeners are registered per
 * location. startRequest calls the listener's startRequest on the caller's thread, then fetches
 * and parses on a new thread and calls finishAnalyticData there with the raw JSON and the bean,
 * which is null when either step failed. runAnalytic fetches every saved city on one background
 * thread into a static map shared by all instances, which getPreLoadingData returns. request
 * returns "" on any failure, and analytic turns that into null.
 */
package com.obbelix.narweather.net;

import android.content.Context;
import android.text.TextUtils;

import com.obbelix.narweather.R;
import com.obbelix.narweather.db.MyCityBean;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.db.UserProperty;
import com.obbelix.narweather.utils.MUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches a city's weather from the weather service (the address is the weather_url string,
 * overridden by the setting "settings_weather_url") and turns its JSON into a MyCityBean.
 */
public class BaseNetworkRequest {

    public interface OnRefreshListener {

        void startRequest(String city);

        void finishAnalyticData(String analyticJson, MyCityBean bean);
    }

    /**
     * The weather that the splash preloads, by location.
     */
    private static final Map<String, MyCityBean> sPreLoadingData = new ConcurrentHashMap<>();

    /**
     * One listener per location, guarded by this object's lock because the request threads read
     * it.
     */
    private final Map<String, OnRefreshListener> mListeners = new HashMap<>();

    private final Context mContext;

    public BaseNetworkRequest(Context context, String location, OnRefreshListener listener) {
        // Keeps the application context, so the worker threads don't hold on to an activity.
        mContext = context.getApplicationContext();
        // When either argument is null, nothing is registered; setOnRefreshListener can add the
        // listener later.
        if (location != null && listener != null) {
            setOnRefreshListener(location, listener);
        }
    }

    public synchronized void setOnRefreshListener(String location, OnRefreshListener listener) {
        // A second listener for the same location replaces the first.
        mListeners.put(location, listener);
    }

    public synchronized void removeOnRefreshListener(String location) {
        mListeners.remove(location);
    }

    private synchronized OnRefreshListener getListener(String location) {
        return mListeners.get(location);
    }

    public Map<String, MyCityBean> getPreLoadingData() {
        return sPreLoadingData;
    }

    /**
     * Preloads the weather of every saved city.
     */
    public void runAnalytic() {
        new Thread() {
            @Override
            public void run() {
                // Cities are fetched one after another, and a city whose fetch or parse fails is
                // left out.
                for (MyUserBean user : UserProperty.getInstance(mContext).queryAllUsers()) {
                    MyCityBean bean = analytic(user.getLocation(), request(user.getLocation()));
                    if (bean != null) {
                        sPreLoadingData.put(user.getLocation(), bean);
                    }
                }
            }
        }.start();
    }

    public void startRequest(final String city) {
        // Called on the caller's thread, before the fetch starts.
        OnRefreshListener listener = getListener(city);
        if (listener != null) {
            listener.startRequest(city);
        }
        new Thread() {
            @Override
            public void run() {
                String json = request(city);
                MyCityBean bean = analytic(city, json);
                // Looked up again after the fetch, so a listener removed in the meantime is not
                // called and one set in the meantime is. It is called on this worker thread, not
                // the UI thread.
                OnRefreshListener listener = getListener(city);
                if (listener != null) {
                    listener.finishAnalyticData(json, bean);
                }
            }
        }.start();
    }

    /**
     * The answer's body, or "" when the request fails.
     */
    private String request(String city) {
        try {
            // The setting, when present, replaces the built-in address. The city is URL-encoded
            // and appended, so "New York" adds "New+York".
            String address = SettingsProperty.getInstance(mContext).getStringProperties(
                    "settings_weather_url", mContext.getString(R.string.weather_url));
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    address + URLEncoder.encode(city, "UTF-8")).openConnection();
            // Allows 5 s to connect and 5 s for each read; a timeout throws and ends in the outer
            // catch.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                // Any status other than 200 gives "" without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "";
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // The body is decoded as UTF-8, whatever charset the server declares.
                return out.toString("UTF-8");
            } finally {
                // Runs after either return, the non-200 one included.
                connection.disconnect();
            }
        } catch (Exception e) {
            MUtils.logE(BaseNetworkRequest.class, "Request " + city + ": " + e);
            return "";
        }
    }

    /**
     * Any icon name other than sun, rain or snow, null included, maps to the cloud icon.
     */
    private static int getWeatherIcon(String icon) {
        if ("sun".equals(icon)) {
            return R.mipmap.ic_weather_sun;
        } else if ("rain".equals(icon)) {
            return R.mipmap.ic_weather_rain;
        } else if ("snow".equals(icon)) {
            return R.mipmap.ic_weather_snow;
        }
        return R.mipmap.ic_weather_cloud;
    }

    /**
     * The bean of the service's JSON, with the 9 days from yesterday on; null when the JSON can't
     * be parsed or lacks those days.
     */
    public static MyCityBean analytic(String location, String json) {
        // Covers both the "" of a failed request and null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            MyCityBean bean = new MyCityBean(location);
            // getString and getInt throw JSONException for a missing field, so each of these
            // top-level fields is required.
            bean.mCityId = object.getString("cityid");
            bean.mRefreshTemperatureTime = object.getString("time");
            bean.mTemperatureNumber = object.getString("temp");
            bean.mTemperatureDescription = object.getString("weather");
            bean.mIcon = getWeatherIcon(object.getString("icon"));
            bean.mAirQualityNumber = object.getInt("aqi");
            bean.mAirQualityText = object.getString("aqiText");
            bean.mAirGradeNumber = object.getInt("wind");
            bean.mAirGradeText = object.getString("windText");

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar day = Calendar.getInstance();
            // first is yesterday's date as yyyy-MM-dd text. Because the format is zero-padded,
            // comparing it as a string matches date order.
            day.add(Calendar.DAY_OF_MONTH, -1);
            String first = format.format(day.getTime());
            JSONArray days = object.getJSONArray("daily");
            // Stops at 9 days and skips days before yesterday. With daily entries running from
            // three days ago to ten days ahead, the first two are skipped and yesterday through
            // seven days ahead are kept.
            for (int i = 0; i < days.length() && bean.mWeekDatas.size() < 9; i++) {
                JSONObject d = days.getJSONObject(i);
                // Only dates before yesterday are dropped; a later date out of order is still
                // taken.
                if (d.getString("date").compareTo(first) < 0) {
                    continue;
                }
                Calendar date = Calendar.getInstance();
                // Parsed as local midnight, so DAY_OF_WEEK gives that date's weekday, with
                // Calendar.SUNDAY as 1.
                date.setTime(format.parse(d.getString("date")));
                MyCityBean.WeekData week = new MyCityBean.WeekData();
                week.mWeekRes = MUtils.getWeekRes(date.get(Calendar.DAY_OF_WEEK));
                week.mHTemperature = d.getInt("high");
                week.mLTemperature = d.getInt("low");
                week.mTemperatureIcon = getWeatherIcon(d.getString("icon"));
                week.mTemperatureDescription = d.getString("weather");
                bean.mWeekDatas.add(week);
            }
            // Fewer than 9 qualifying days makes the whole result null, even when the current
            // fields parsed.
            return bean.mWeekDatas.size() == 9 ? bean : null;
        } catch (Exception e) {
            MUtils.logW(BaseNetworkRequest.class, "Analytic " + location + ": " + e);
            return null;
        }
    }
}
