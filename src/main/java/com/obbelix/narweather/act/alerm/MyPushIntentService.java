/*
 * Turns a push message into a reminder screen. onStartCommand parses the "body" extra as JSON and
 * takes its city and which, falling back to the default-city setting when the city is empty. It
 * then starts AlermAct in a new task with isClick false and stops this start; nothing binds to the
 * service.
 */
package com.obbelix.narweather.act.alerm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.obbelix.narweather.act.AlermAct;
import com.obbelix.narweather.db.SettingsProperty;

import org.json.JSONObject;

/**
 * Receives the push service's messages: a JSON body {"city": ..., "which": 1 or 2} opens AlermAct
 * for that city (the default city when it names none).
 */
public class MyPushIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String city = null;
        int which = 1;
        try {
            // A missing or malformed body lands in the catch, leaving city null and which 1, so
            // the default city is shown with the first heading.
            JSONObject body = new JSONObject(intent.getStringExtra("body"));
            city = body.optString("city");
            which = body.optInt("which", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // optString gives "" for an absent city, so emptiness rather than null triggers the
        // fallback.
        if (TextUtils.isEmpty(city)) {
            city = SettingsProperty.getInstance(this).getStringProperties("settings_default_city", "");
        }
        Intent alerm = new Intent(this, AlermAct.class);
        alerm.putExtra("city", city);
        alerm.putExtra("which", which);
        alerm.putExtra("isClick", false);
        // A Service is not an activity context, so starting an activity from it needs a new task.
        alerm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alerm);
        // Stops only this start id, so a later start that is still being handled keeps the service
        // alive.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
