/*
 * Splash screen that records first-launch data in SettingsProperty and then, after 1400 ms, opens
 * MainAct with a fade. If the stored first-launch time is older than the cutoff, it shows a toast
 * and closes without opening MainAct.
 */
package com.obbelix.narweather.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelix.narweather.R;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.net.BaseNetworkRequest;
import com.obbelix.narweather.utils.MUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * 欢迎界面
 */
public class WelcomeAct extends Activity {

    private TextView mLabel;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome_layout);

        SettingsProperty settings = SettingsProperty.getInstance(this);
        // settings_first_enter_app is true only on the launch that creates the entry; every later
        // launch overwrites it with false.
        if (!settings.checkHasEntry("settings_first_enter_app")) {
            settings.putBooleanProperties("settings_first_enter_app", true);
        }else{
            settings.putBooleanProperties("settings_first_enter_app", false);
        }

        MUtils.logD(getClass(), "First enter: " + settings.getBooleanProperties("settings_first_enter_app", true));

        String firstEnterAppTime = settings.getStringProperties("settings_first_enter_app_time", "");

        boolean checkDeadline = true;
        // An empty stored time marks the first launch, which saves the current time in
        // milliseconds as a decimal string.
        if (TextUtils.isEmpty(firstEnterAppTime)) {
            // 第一次登陆
            settings.putStringProperties("settings_first_enter_app_time",
                    "" + System.currentTimeMillis());
        } else {
            // 再登陆, 判断时间是否到期
            long firstTime = Long.parseLong(firstEnterAppTime);
            long current = System.currentTimeMillis();
            // 1296000000 ms is 15 days; once that much time has passed since first launch, every
            // launch is refused. A stored value that is not a number makes parseLong throw.
            if (current - firstTime > 1296000000L) {
                checkDeadline = false;
            }
        }

        if (checkDeadline) {
            BaseNetworkRequest request = new BaseNetworkRequest(getApplicationContext(), null, null);
            request.runAnalytic();

            // MainAct opens 1400 ms later; finish then drops the splash from the back stack.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 跳转到主界面
                    Intent intent = new Intent();
                    intent.setClass(WelcomeAct.this, MainAct.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                }
            }, 1400);
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
        } else {
            Toast.makeText(this, "Please check the debug version ... ", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending launch runnable when the splash is destroyed first, so MainAct is
        // not started afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }
}
