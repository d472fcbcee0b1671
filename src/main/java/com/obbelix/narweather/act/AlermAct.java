package com.obbelix.narweather.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbelix.narweather.R;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.utils.MUtils;
import com.rallanix.expand.views.IamViewItem;

/**
 * A reminder's screen: the weather of the "city" extra (the default city when none), under a
 * heading chosen by "which". Opened by a reminder or a push ("isClick" false) it shows over the
 * lock screen and turns the screen on.
 */
public class AlermAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!intent.getBooleanExtra("isClick", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.alerm_layout);
        String city = intent.getStringExtra("city");
        if (city == null) {
            city = SettingsProperty.getInstance(this).getStringProperties("settings_default_city", "");
        }
        ((TextView) findViewById(R.id.alerm_title)).setText(
                intent.getIntExtra("which", 1) == 2 ? R.string.alerm_title_2 : R.string.alerm_title_1);
        IamViewItem item = new IamViewItem(this, city, 0, false, true, true);
        item.setTitleVisible(false);
        FrameLayout content = (FrameLayout) findViewById(R.id.alerm_content);
        content.addView(item.getMainView());
        findViewById(R.id.alerm_root).setBackgroundColor(MUtils.getBackgroundColorFromTime(this));
    }
}
