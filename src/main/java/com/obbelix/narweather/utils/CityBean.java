/*
 * Loads the city list from a bundled asset on a background thread that the single instance's
 * constructor starts, then publishes it through a volatile field. Callers get the instance from
 * getInstance and read getAllCity, which gives null until that thread has finished.
 */
package com.obbelix.narweather.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The city list from the asset city.txt ("province,city,district" a line, names without their
 * suffix), read once off the main thread.
 */
public class CityBean {

    public static class CBean {

        public String province;

        public String city;

        public String district;
    }

    private static CityBean sInstance;

    /**
     * Volatile, so a list set by the loader thread is seen by the threads that read it.
     */
    private volatile List<CBean> mCities;

    private CityBean(final Context context) {
        new Thread() {
            @Override
            public void run() {
                List<CBean> cities = new ArrayList<>();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            context.getAssets().open("city.txt"), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] names = line.split(",");
                        // Lines without exactly three comma fields are skipped; split also drops
                        // trailing empty fields, so "a,b," gives two and is skipped too.
                        if (names.length == 3) {
                            CBean bean = new CBean();
                            bean.province = names[0];
                            bean.city = names[1];
                            bean.district = names[2];
                            cities.add(bean);
                        }
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even after a read error, so the list then holds only the lines read
                // before it, possibly none.
                mCities = cities;
            }
        }.start();
    }

    public static synchronized CityBean getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps the loader thread from holding on to an activity.
            sInstance = new CityBean(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Null until the list has been read.
     */
    public List<CBean> getAllCity() {
        return mCities;
    }
}
