// Stand-in for the Baidu location SDK (a device's location service): a fix and its type.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int mLocType;
    String mProvince;
    String mCity;
    String mDistrict;

    public int getLocType() {
        return mLocType;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }
}
