/*
 * Hosts the main screen: a drawer menu of four entries and a content area where one of five
 * fragments is visible at a time, plus Baidu location handling and Umeng push, feedback, analytics
 * and online-config setup. showFragment is the single switch point: it builds each fragment on
 * first use, hides all the others in the same transaction, and records the visible one in
 * mCurrentFragment. That fragment then receives back presses, activity results and database-change
 * callbacks. Location fixes arrive on myListener, are delayed on mHandler, and are matched on a
 * worker thread against the CityBean list; the result is broadcast, and on first use with no saved
 * users two default cities are added. A ContentObserver on the settings and user URIs passes
 * changes to the fragments and redraws the menu, so its dots follow the stored flags.
 */
package com.obbelix.narweather.act;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obbelix.narweather.R;
import com.obbelix.narweather.act.alerm.MyPushIntentService;
import com.obbelix.narweather.act.fragments.AboutUsFragment;
import com.obbelix.narweather.act.fragments.BaseFragment;
import com.obbelix.narweather.act.fragments.FeedbackFragment;
import com.obbelix.narweather.act.fragments.RemindFragment;
import com.obbelix.narweather.act.fragments.WhereAmIFragment;
import com.obbelix.narweather.act.fragments.WhereManagerFragment;
import com.obbelix.narweather.db.BaseDatabase;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.db.UserProperty;
import com.obbelix.narweather.utils.CityBean;
import com.obbelix.narweather.utils.MUtils;
import com.obbelix.narweather.utils.UMConversationManager;
import com.obbelix.narweather.utils.UMengUpdateUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;
import com.rallanix.expand.views.CircleBackground;

import java.util.List;

import org.json.JSONObject;

/**
 * 主入口类
 */
public class MainAct extends AppCompatActivity {

    /**
     * Drawer menu adapter; mDatabaseListener invalidates it so each row rereads its indicator flag
     * from settings.
     */
    private MenuAdapter mAdapter;
    private DrawerLayout mDrawerLayout;
    private Handler mHandler;
    /**
     * The fragment on screen, set only by showFragment; it always refers to one of the five
     * fragment fields below and receives back presses, activity results and change callbacks.
     */
    private BaseFragment mCurrentFragment;
    /**
     * Each of these five fragments is created on its first showFragment call and then kept, so
     * later visits reuse the same instance.
     */
    private WhereAmIFragment mIamFragment;
    private WhereManagerFragment mManagerFragment;
    private RemindFragment mRemindFragment;
    private FeedbackFragment mFeedbackFragment;
    private AboutUsFragment mAboutFragment;
    private UMConversationManager mConversationManager;
    private TextView mDebugView;
    private SettingsProperty mSettingsDB;
    private UserProperty mUserDB;
    /**
     * Users read once in onCreate; only its emptiness is checked later, to decide whether
     * first-use seeding runs.
     */
    private List<MyUserBean> userlist;
    private int mCount;
    /**
     * Value of the isFirstUse setting at creation, true when the key was never written.
     */
    private boolean isFirst;


    /*
    声明LocationClient类
     */
    public LocationClient mLocationClient = null;
    /*
    声明监听函数
     */
    public BDLocationListener myListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            // Each fix is processed 1000 ms later through mHandler; onCreate assigns mHandler
            // before registering this listener, so it is non-null by the time a fix can arrive.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendGPSBroadcast(bdLocation);
                }
            }, 1000);
        }
    };
    /**
     * Its Handler is built during field initialisation on the thread constructing the activity, so
     * onChange runs there; onCreate registers it for both SETTINGS_URI and USER_URI.
     */
    private ContentObserver mDatabaseListener = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            MUtils.logD(getClass(), "ContentObserver: " + uri.toString());
            // Every fragment created so far is notified, hidden or not, so hidden screens stay in
            // step with stored data.
            if (mIamFragment != null) {
                mIamFragment.onChange(selfChange, uri);
            }
            if (mManagerFragment != null) {
                mManagerFragment.onChange(selfChange, uri);
            }
            if (mRemindFragment != null) {
                mRemindFragment.onChange(selfChange, uri);
            }
            if (mFeedbackFragment != null) {
                mFeedbackFragment.onChange(selfChange, uri);
            }
            if (mAboutFragment != null) {
                mAboutFragment.onChange(selfChange, uri);
            }
            // mCurrentFragment is also one of the five fields above, so the visible fragment
            // receives this change a second time.
            if (mCurrentFragment != null) {
                mCurrentFragment.onChange(selfChange, uri);
            }

            // Invalidating makes the ListView call getView again, which rereads
            // settings_i_manager_point and settings_i_message_point for the dots.
            if (mAdapter != null) {
                mAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Once online config arrives, the Test parameter is read and logged; nothing else in this
     * class uses it.
     */
    UmengOnlineConfigureListener mConfigureListener = new UmengOnlineConfigureListener() {

        @Override
        public void onDataReceived(JSONObject jsonObject) {
            String test = OnlineConfigAgent.getInstance().getConfigParams(
                    MainAct.this, "Test");
            MUtils.logD(getClass(), "Online config: " + test);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_layout);
        // initView has to run before showFragment, which locks or unlocks mDrawerLayout and hands
        // it to the main fragment.
        initView();

        mUserDB = UserProperty.getInstance(this);
        userlist = mUserDB.queryAllUsers();
        mCount = mUserDB.queryAllUsers().size();
        // Created before the location listener is registered, since onReceiveLocation posts to it.
        mHandler = new Handler();
        //声明LocationClient类
        mLocationClient = new LocationClient(this);
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);
        // The client is configured here but not started in this class; the main fragment receives
        // it through setLocationClient in showFragment.
        initLocation();
        // Opening screen; with a null index nothing is forwarded to showViewIndex.
        showFragment("fragment_i_am", null);

        // mSettingsDB is only read later, by menu clicks, MenuAdapter.getView and
        // sendGPSBroadcast, so assigning it after the first showFragment is enough.
        mSettingsDB = SettingsProperty.getInstance(this);
        // Defaults to true when the key is absent; sendGPSBroadcast writes false once it has
        // seeded users.
        isFirst = mSettingsDB.getBooleanProperties("isFirstUse", true);

        UserProperty.getInstance(this);
        FeedbackPush.getInstance(this).init(FeedbackFragment.class, true);

        // One observer serves both URIs; the single unregister call in onDestroy removes both
        // registrations.
        getContentResolver().registerContentObserver(BaseDatabase.SETTINGS_URI, false, mDatabaseListener);
        getContentResolver().registerContentObserver(BaseDatabase.USER_URI, false, mDatabaseListener);

        // Push messages are routed to MyPushIntentService; the service class is set before enable
        // and onAppStart.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
        mPushAgent.enable();
        mPushAgent.onAppStart();
        mPushAgent.setDebugMode(true);

        // Requests fresh online parameters; mConfigureListener is notified when they arrive and is
        // removed again in onDestroy.
        OnlineConfigAgent online = OnlineConfigAgent.getInstance();
        //更新在线数据
        online.updateOnlineConfig(this);
        online.setDebugMode(true);
        online.setOnlineConfigListener(mConfigureListener);
        // Created here and destroyed in onDestroy; fragments reach it through
        // getUMConversationManager.
        mConversationManager = new UMConversationManager(this);
        mConversationManager.create();
        new UMengUpdateUtils(this).check(false);
    }

    /**
     * outState is left untouched and the superclass is not called, so nothing is saved for a
     * recreated activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    /**
     * High-accuracy options with address lookup, since sendGPSBroadcast needs the province, city
     * and district names from each fix; applied to mLocationClient at the end.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        //可选，设置是否需要地址信息
        option.setIsNeedAddress(true);
        //可选，设置是否使用gps
        option.setOpenGps(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);
        //可选，设置是否忽略缓存异常
        option.SetIgnoreCacheException(false);
        //可选，设置是否允许gps仿真结果
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    private void initView() {
        View leftDrawer = findViewById(R.id.left_drawer);
        ViewGroup.LayoutParams params = leftDrawer.getLayoutParams();
        // Three quarters of the screen width, dividing before multiplying: 1080 px gives 1080 / 4
        // * 3 = 810, and 1081 px also gives 810.
        int width = MUtils.getDisplaySize(this).widthPixels / 4 * 3;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth without allocating pixels, so measuring the header
        // image costs no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.mipmap.menu_top, options);
        int bitmapWidth = options.outWidth;
        // The drawer is never narrower than the header image: with 810 computed and a 900 px wide
        // image, it is set to 900 px.
        params.width = Math.max(width, bitmapWidth);
        leftDrawer.setLayoutParams(params);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.m_drawerlayout);
        ListView menu = (ListView) findViewById(R.id.menu_list_view);
        mAdapter = new MenuAdapter();

        // The selection color is applied before the adapter is attached, so the rows show it from
        // their first draw.
        MUtils.setListViewItemSelectColor(this, menu);
        menu.setAdapter(mAdapter);
        menu.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Drawer closes first and the switch waits 200 ms; position follows MenuAdapter's
                // row order, so the two must change together.
                mDrawerLayout.closeDrawers();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (position) {
                            case 0:
                                showFragment("fragment_manager", null);
                                break;
                            case 1:
                                showFragment("fragment_remind", null);
                                break;
                            case 2:
                                //清除信息点
                                mSettingsDB.putBooleanProperties("settings_i_am_back_point2", false);
                                // settings_i_message_point is the flag MenuAdapter reads for row
                                // 2's dot, so clearing it here removes that dot on the next
                                // redraw.
                                mSettingsDB.putBooleanProperties("settings_i_message_point", false);
                                showFragment("fragment_feedback", null);
                                break;
                            case 3:
                                showFragment("fragment_about", null);
                                break;
                            // A four-row adapter only yields positions 0 to 3, so this branch is
                            // not reached.
                            default:
                                break;
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * 定位成功后, 匹配城市并发送定位广播
     */
    private void sendGPSBroadcast(final BDLocation bdLocation) {
        // Runs on a new thread because it may block while polling for the city list; UI work is
        // posted back through mHandler.
        new Thread() {
            @Override
            public void run() {
                List<CityBean.CBean> cityList = null;
                // Polls every 50 ms until CityBean returns a non-null list, and has no other exit;
                // an empty list ends the loop and then nothing can match.
                while (cityList == null) {
                    cityList = CityBean.getInstance(
                            getApplicationContext()).getAllCity();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent("broadcast_action_location");
                // Only GPS, cache, offline and network fixes count as usable; any other type code
                // goes to the error branch.
                if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
                        || bdLocation.getLocType() == BDLocation.TypeCacheLocation
                        || bdLocation.getLocType() == BDLocation.TypeOffLineLocation
                        || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                    String lProvince = bdLocation.getProvince();
                    String lCity = bdLocation.getCity();
                    String lDistrict = bdLocation.getDistrict();

                    MUtils.logD(getClass(), "1GPS Location : " + lProvince
                            + " " + lCity + " " + lDistrict);
                    // Each name loses one trailing administrative suffix, so it can be compared
                    // with the CityBean fields.
                    lProvince = clearLocation(lProvince);
                    lCity = clearLocation(lCity);
                    lDistrict = clearLocation(lDistrict);

                    MUtils.logD(getClass(), "2GPS Location : " + lProvince
                            + " " + lCity + " " + lDistrict);
                    Log.i("info", "city"+lCity);
                    // Match district for first
                    String broadcastAddress = null;
                    for (CityBean.CBean city : cityList) {
                        if (!TextUtils.isEmpty(lProvince)
                                && lProvince.equals(city.province)
                                && !TextUtils.isEmpty(lCity)
                                && lCity.equals(city.city)
                                && !TextUtils.isEmpty(lDistrict)
                                && lDistrict.equals(city.district)) {
                            broadcastAddress = city.district;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(broadcastAddress)) {
                        // Match city next
                        for (CityBean.CBean city : cityList) {
                            if (!TextUtils.isEmpty(lProvince)
                                    && lProvince.equals(city.province)
                                    && !TextUtils.isEmpty(lCity)
                                    && lCity.equals(city.city)) {
                                broadcastAddress = city.city;
                                break;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(broadcastAddress)) {
                        for (CityBean.CBean city : cityList) {
                            // Match province for last
                            if (!TextUtils.isEmpty(lProvince)
                                    && lProvince.equals(city.province)) {
                                broadcastAddress = city.province;
                                break;
                            }
                        }
                    }

                    MUtils.logD(getClass(), "3GPS Location : "
                            + broadcastAddress);
                    // If no level matched, city is null, and the broadcast is still sent without
                    // an error extra.
                    intent.putExtra("city", broadcastAddress);
                    sendBroadcast(intent);

                    // Seeding needs both the stored first-use flag and a user list that was empty
                    // at creation. Each branch adds two of three fixed cities, leaving out the one
                    // located, compared on the cleaned city name.
                    if (isFirst && userlist.size()==0) {
                        if ("北京".equals(lCity)) {
                            saveUser("上海", "魔都那儿");
                            saveUser("广州", "羊城那儿");
                        } else if ("上海".equals(lCity)) {
                            saveUser("北京", "帝都");
                            saveUser("广州", "羊城");
                        } else {
                            saveUser("北京", "帝都");
                            saveUser("上海", "魔都");
                        }
                        // Written only after seeding, so later launches read false and skip this
                        // block.
                        mSettingsDB.putBooleanProperties("isFirstUse", false);
                    }
                } else {
                    // A Toast must be shown from the main thread, so it is posted to mHandler
                    // rather than made on this worker thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainAct.this,
                                    "GPS Location faile, Error code: "
                                            + bdLocation.getLocType(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Error broadcasts carry the location type code under error and no city extra.
                    intent.putExtra("error", bdLocation.getLocType());
                    sendBroadcast(intent);
                }
            }
        }.start();

    }

    /**
     * Called from the location worker thread; the user gets mDefault 0 and mOrder 2.
     */
    private void saveUser(String mAddress, String mark) {
        MyUserBean mUserBean = new MyUserBean(mAddress);
        mUserBean.mNickName = mark;
        mUserBean.mDefault = 0;
        mUserBean.mOrder = 2;
        if (mUserBean != null) {
            // broadcast_action_new_user is sent only when insertUser reports success; a failed
            // insert is logged and nothing is broadcast.
            if (mUserDB.insertUser(mUserBean)) {
                sendBroadcast(new Intent("broadcast_action_new_user"));
            } else {
                MUtils.logD(getClass(), "Insert user error");
            }
        }
    }

    /**
     * Returns null or empty input unchanged; otherwise drops exactly one trailing character when
     * the string ends with any of the five suffix strings from resources.
     */
    private String clearLocation(String string) {
        if (!TextUtils.isEmpty(string)) {
            String province = getString(R.string.city_province);
            String city = getString(R.string.city_city);
            String district1 = getString(R.string.city_district1);
            String district2 = getString(R.string.city_district2);
            String district3 = getString(R.string.city_district3);

            if (string.endsWith(province) || string.endsWith(city)
                    || string.endsWith(district1) || string.endsWith(district2)
                    || string.endsWith(district3)) {
                string = string.substring(0, string.length() - 1);
            }
        }
        return string;
    }

    /**
     * tag picks one of five fragments; index reaches showViewIndex only when the main fragment
     * already exists. An unknown tag throws RuntimeException after the window flags and drawer
     * lock have changed, with the transaction never committed.
     */
    private void showFragment(String tag, String index) {
        // Only the feedback screen leaves fullscreen mode; translucent status is added for every
        // screen.
        if (tag.equals("fragment_feedback")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int enterAnim = R.animator.fragment_bottom_enter;
        int exitAnim = R.animator.fragment_bottom_exit;
        // The drawer can be opened only on the main fragment; other screens lock it closed and use
        // the other animation pair.
        if ("fragment_i_am".equals(tag)) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            enterAnim = R.animator.i_fragment_bottom_enter;
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            exitAnim = R.animator.i_fragment_bottom_exit;
        }
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction().setCustomAnimations(enterAnim, exitAnim);
        // Hiding every existing fragment first leaves exactly one visible once the target is shown
        // or added.
        hideFragments(ft);

        if ("fragment_i_am".equals(tag)) {
            if (mIamFragment == null) {
                mIamFragment = new WhereAmIFragment();
                mIamFragment.setMainActivity(this);
                mIamFragment.setStringTag("fragment_i_am");
                mIamFragment.setDrawerLayout(mDrawerLayout);
                // The main fragment also gets the drawer and the location client, set before it is
                // added to content_frame.
                mIamFragment.setLocationClient(mLocationClient);
                ft.add(R.id.content_frame, mIamFragment).commit();
            } else {
                // A freshly created main fragment ignores index, since showViewIndex is reached
                // only in this branch.
                if (!TextUtils.isEmpty(index)) {
                    mIamFragment.showViewIndex(index);
                }
                ft.show(mIamFragment).commit();
            }
            // Set in each branch after commit, so a thrown unknown tag leaves the previous
            // fragment current.
            mCurrentFragment = mIamFragment;
        } else if ("fragment_manager".equals(tag)) {
            if (mManagerFragment == null) {
                mManagerFragment = new WhereManagerFragment();
                mManagerFragment.setMainActivity(this);
                mManagerFragment.setStringTag("fragment_manager");
                ft.add(R.id.content_frame, mManagerFragment).commit();
            } else {
                ft.show(mManagerFragment).commit();
            }
            mCurrentFragment = mManagerFragment;
        } else if ("fragment_remind".equals(tag)) {
            if (mRemindFragment == null) {
                mRemindFragment = new RemindFragment();
                mRemindFragment.setMainActivity(this);
                mRemindFragment.setStringTag("fragment_remind");
                ft.add(R.id.content_frame, mRemindFragment).commit();
            } else {
                ft.show(mRemindFragment).commit();
            }
            mCurrentFragment = mRemindFragment;
        } else if ("fragment_feedback".equals(tag)) {
            if (mFeedbackFragment == null) {
                mFeedbackFragment = new FeedbackFragment();
                mFeedbackFragment.setMainActivity(this);
                mFeedbackFragment.setStringTag("fragment_feedback");
                ft.add(R.id.content_frame, mFeedbackFragment).commit();
            } else {
                ft.show(mFeedbackFragment).commit();
            }
            mCurrentFragment = mFeedbackFragment;
        } else if ("fragment_about".equals(tag)) {
            if (mAboutFragment == null) {
                mAboutFragment = new AboutUsFragment();
                mAboutFragment.setMainActivity(this);
                mAboutFragment.setStringTag("fragment_about");
                ft.add(R.id.content_frame, mAboutFragment).commit();
            } else {
                ft.show(mAboutFragment).commit();
            }
            mCurrentFragment = mAboutFragment;
        } else {
            throw new RuntimeException("Fragment tag wrong ...");
        }
    }

    /**
     * Only queues hide operations on ft; the caller commits. Fragments never created are skipped.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (mIamFragment != null) {
            ft.hide(mIamFragment);
        }
        if (mManagerFragment != null) {
            ft.hide(mManagerFragment);
        }
        if (mRemindFragment != null) {
            ft.hide(mRemindFragment);
        }
        if (mFeedbackFragment != null) {
            ft.hide(mFeedbackFragment);
        }
        if (mAboutFragment != null) {
            ft.hide(mAboutFragment);
        }
        if (mCurrentFragment != null) {
            ft.hide(mCurrentFragment);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentFragment != null) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public UMConversationManager getUMConversationManager() {
        return mConversationManager;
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
    public void onBackPressed() {
        // Back on the main fragment closes the activity; on any other screen the fragment handles
        // it; with no current fragment back does nothing.
        if (mCurrentFragment != null) {
            if (mCurrentFragment.equals(mIamFragment)) {
                finish();
            } else {
                mCurrentFragment.onBackPressed();
            }
        }
    }

    /**
     * Public entry points for fragments to switch screens; all go through showFragment, so an
     * unknown tag passed to showFragmentTag throws.
     */
    public void showMainFragment() {
        MUtils.logD(getClass(), "showMainFragment");
        showMainFragmentIndex(null);
    }

    public void showMainFragmentIndex(String index) {
        showFragment("fragment_i_am", index);
    }

    public void showFragmentTag(String tag) {
        showFragment(tag, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what onCreate set up: the conversation manager, the observer on both URIs, and
        // the online-config listener.
        mConversationManager.destroy();
        getContentResolver().unregisterContentObserver(mDatabaseListener);
        OnlineConfigAgent.getInstance().removeOnlineConfigListener();
    }

    /**
     * Fixed four-row menu whose row order must match the click switch in initView.
     */
    class MenuAdapter extends BaseAdapter {

        String[] mMenu = new String[4];

        public MenuAdapter() {
            mMenu[0] = getString(R.string.i_manager_title);
            mMenu[1] = getString(R.string.i_remind_title);
            mMenu[2] = getString(R.string.i_feedback_title);
            mMenu[3] = getString(R.string.about_title);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return mMenu[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call rather than reusing convertView, so a dot
            // background never carries over from another row.
            View item = LayoutInflater.from(MainAct.this).inflate(R.layout.act_menu_item, null);
            TextView text = (TextView) item.findViewById(R.id.text);
            View icon = item.findViewById(R.id.icon);
            text.setText(getItem(position).toString());
            switch (position) {
                case 0:
                    // Row 0's dot shows unless its flag was stored as false, while row 2's dot
                    // further down shows only when its flag was stored as true.
                    boolean point = mSettingsDB.getBooleanProperties("settings_i_manager_point", true);
                    if (point) {
                        CircleBackground background = new CircleBackground();
                        background.setPaintColor(getResources().getColor(R.color.i_am_color));
                        icon.setBackgroundDrawable(background);
                    }
                    text.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_menu_management, 0, 0, 0);
                    break;
                case 1:
                    text.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_menu_remind_set, 0, 0, 0);
                    break;
                case 2:
                    boolean point2 = mSettingsDB.getBooleanProperties("settings_i_message_point", false);
                    if (point2) {
                        CircleBackground background = new CircleBackground();
                        background.setPaintColor(getResources().getColor(R.color.i_am_color));
                        icon.setBackgroundDrawable(background);
                    }
                    text.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_menu_feedback, 0, 0, 0);
                    break;
                case 3:
                    text.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_menu_about, 0, 0, 0);
                    break;
            }
            return item;
        }
    }
}
