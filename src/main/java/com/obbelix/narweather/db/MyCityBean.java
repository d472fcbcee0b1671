/*
 * Holds one city's weather snapshot: its location, nickname, default flag, current temperature and
 * air-quality values, and a list of per-day WeekData entries. Identity rests only on the location
 * string, which both equals and hashCode use, so two beans with the same location match in
 * hash-based collections whatever their weather fields hold.
 */
package com.obbelix.narweather.db;

import java.util.ArrayList;
import java.util.List;

public final class MyCityBean {

    private String mLocation;//位置

    public String mNickName;//昵名

    public boolean mDefault;//默认

    public int mIcon;

    public String mTemperatureNumber;

    public String mTemperatureDescription;

    public int mAirQualityNumber;//e.g.98

    public String mAirQualityText;//e.g.良

    public int mAirGradeNumber;//e.g.2

    public String mAirGradeText;//e.g.四级

    public String mCityId;

    public String mRefreshTemperatureTime;

    public List<WeekData> mWeekDatas = new ArrayList<>();

    public String getLocation() {

        return mLocation;
    }

    public void setLocation(String location) {

        mLocation = location;
    }

    public static class WeekData {

        public int mTemperatureIcon;

        public int mWeekRes;

        public int mHTemperature;

        public int mLTemperature;

        public String mTemperatureDescription;

        public WeekData() {

            mTemperatureIcon = -1;
        }
    }

    public MyCityBean(String location) {

        mDefault = false;

        mIcon = -1;

        mAirQualityNumber = -1;

        mAirGradeNumber = -1;

        mWeekDatas = new ArrayList<>();

        mLocation = location;
    }

    @Override
    public boolean equals(Object anObject) {

        if (anObject instanceof MyCityBean) {

            // Throws NullPointerException when this bean's location is null, as hashCode also
            // does; a null location on the other bean just yields false.
            return mLocation.equals(((MyCityBean) anObject).getLocation());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return mLocation.hashCode();
    }
}
