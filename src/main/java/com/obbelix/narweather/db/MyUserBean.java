package com.obbelix.narweather.db;

/**
 * A saved city: its location, the nickname shown as the page title, whether it is the located
 * (default) city and its place in the saved order.
 */
public class MyUserBean {

    private String mLocation;

    public String mNickName;

    public int mDefault;

    public int mOrder;

    public String mTemperature;

    public int mIcon;

    public MyUserBean(String location) {
        mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }
}
