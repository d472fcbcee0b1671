package com.obbelix.narweather;

import com.obbelix.narweather.act.MainAct;

import org.junit.Test;

import java.io.File;

/**
 * The app's start under Robolectric, its host (README): the location stand-in's fix
 * (-Dbaidu.location.fix), the weather stand-in, WelcomeAct as the launcher, then MainAct; prints
 * what the main page shows and saves target/start.png.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Weather stand-in: " + host.server.getUrl());
        System.out.println("Location fix: " + System.getProperty("baidu.location.fix"));
        MainAct main = host.startMain();
        AppHost.settle(4);
        System.out.println("MainAct shows:");
        for (String text : AppHost.shownTexts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        android.widget.ListAdapter menu = ((android.widget.ListView) main.findViewById(R.id.menu_list_view)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("  menu: " + menu.getItem(i));
        }
        File png = AppHost.screenshot(main, "start");
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
