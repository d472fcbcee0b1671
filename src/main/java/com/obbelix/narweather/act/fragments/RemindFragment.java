/*
 * Binds two rows of switch and time to the settings settings_remind_N and settings_remind_time_N,
 * which default to off and to 07:30 or 21:00. A change of switch or time saves the setting first
 * and then calls schedule, which reads it back. When the reminder is on, schedule sets a daily
 * repeating wake-up alarm at the next occurrence of the time; when it is off, it cancels the
 * alarm. Each reminder's PendingIntent uses its which as request code, so rescheduling replaces
 * the same alarm.
 */
package com.obbelix.narweather.act.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obbelix.narweather.R;
import com.obbelix.narweather.act.AlermAct;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.utils.MUtils;

import java.util.Calendar;

/**
 * The two daily reminders (which 1 and 2): each on or off at its time, scheduled with
 * AlarmManager to open AlermAct for the default city.
 */
public class RemindFragment extends BaseFragment {

    /**
     * Indexed by which - 1: reminder 1 defaults to 07:30 and reminder 2 to 21:00.
     */
    private static final String[] DEFAULT_TIMES = {"07:30", "21:00"};

    private SettingsProperty mSettingsDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.remind_layout, container, false);
        setRootViewBackgroundColor(MUtils.getBackgroundColorFromTime(mActivity), false);
        mSettingsDB = SettingsProperty.getInstance(mActivity);
        bind(1, R.id.remind_switch_1, R.id.remind_time_1);
        bind(2, R.id.remind_switch_2, R.id.remind_time_2);
        return mRootView;
    }

    private void bind(final int which, int switchId, int timeId) {
        CompoundButton onOff = (CompoundButton) mRootView.findViewById(switchId);
        final TextView time = (TextView) mRootView.findViewById(timeId);
        // Set before the listener is attached, so showing the saved state doesn't call schedule.
        onOff.setChecked(mSettingsDB.getBooleanProperties("settings_remind_" + which, false));
        time.setText(getTime(which));
        onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before schedule runs, because schedule reads the switch state from the
                // settings rather than from isChecked.
                mSettingsDB.putBooleanProperties("settings_remind_" + which, isChecked);
                schedule(which);
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Times saved here and the defaults are HH:mm, so the split gives the hour and
                // minute that the picker opens at.
                String[] hm = getTime(which).split(":");
                new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Zero-padded 24-hour form: hour 7 and minute 5 give "07:05", which
                        // getTime and schedule parse back.
                        String value = String.format("%02d:%02d", hourOfDay, minute);
                        mSettingsDB.putStringProperties("settings_remind_time_" + which, value);
                        time.setText(value);
                        schedule(which);
                    }
                }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
            }
        });
    }

    private String getTime(int which) {
        // Falls back to the default time when no time has been saved for this reminder.
        return mSettingsDB.getStringProperties("settings_remind_time_" + which, DEFAULT_TIMES[which - 1]);
    }

    private void schedule(int which) {
        Intent intent = new Intent(mActivity, AlermAct.class);
        // The city is read when the alarm is scheduled, so a later change of default city reaches
        // the alarm only once this reminder is rescheduled.
        intent.putExtra("city", mSettingsDB.getStringProperties("settings_default_city", ""));
        intent.putExtra("which", which);
        intent.putExtra("isClick", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code which keeps the two reminders' PendingIntents apart.
        // FLAG_UPDATE_CURRENT swaps in the new extras, and cancel below matches the same intent
        // and code.
        PendingIntent pending = PendingIntent.getActivity(mActivity, which, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        if (mSettingsDB.getBooleanProperties("settings_remind_" + which, false)) {
            String[] hm = getTime(which).split(":");
            Calendar at = Calendar.getInstance();
            at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
            at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            // A time that has already passed today, or falls on this very minute, moves to
            // tomorrow: at 08:00 with 07:30 stored, the first alarm rings tomorrow at 07:30.
            if (at.getTimeInMillis() <= System.currentTimeMillis()) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Repeats every INTERVAL_DAY from that first time, waking the device.
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
        } else {
            alarm.cancel(pending);
        }
    }
}
