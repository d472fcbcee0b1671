/*
 * Builds and runs one weather page for a city, which can be the default city or a user's own
 * entry. It inflates the page layout and draws any cached forecast from a background thread. It
 * also starts a network request through BaseNetworkRequest, whose startRequest and
 * finishAnalyticData callbacks it implements, and redraws when results arrive. The current
 * MyCityBean is shared between the loader thread and those callbacks under this object's lock, and
 * every view change is posted to mHandler on the main looper. Without data it shows a tap-driven
 * overlay that cycles background colours and then reveals text lines. It can also save a cropped
 * screenshot of the page and open a share dialog.
 */
package com.rallanix.expand.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelix.narweather.R;
import com.obbelix.narweather.act.alerm.ShareDialog;
import com.obbelix.narweather.act.fragments.BaseFragment;
import com.obbelix.narweather.db.MyCityBean;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.db.UserProperty;
import com.obbelix.narweather.net.BaseNetworkRequest;
import com.obbelix.narweather.utils.MUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the request listener so the BaseNetworkRequest built in init reports back here; one
 * instance exists per pager page, identified by mPagerIndex in every broadcast it sends.
 */
public final class IamViewItem implements BaseNetworkRequest.OnRefreshListener {

    /**
     * Location value meaning the user has no city of their own: startRequestData makes no request
     * for it, and invalidateSelf hides the location text for it.
     */
    public static final String NO_USER = "Self";
    private LinearLayout ll_parent_layout;
    /**
     * Duration in milliseconds of every no-data overlay fade and background colour change;
     * addNoDataFirstView also waits this long before clearing the text lines.
     */
    private final int D_TIME = 500;
    private boolean isAlerm;
    private TextView mTitle;

    private Handler mHandler;
    private int mPagerIndex;

    private Context mContext;
    private ScrollView mNoDataScrollView;
    private View mNoDataFirst;
    private ViewGroup mNoDataSecond;
    private ShareDialog mShareDialog;
    /**
     * True while an overlay fade or colour animation runs; refreshByCount ignores taps while it is
     * set, so that animations never overlap.
     */
    private boolean isNoDataAnimator;

    /**
     * Receives the saved PNG path, or an empty string when the capture failed.
     */
    public interface OnScreenShotListener {
        void finishScreenShot(IamViewItem item, String path);
    }

    /**
     * Background colour the page shows now; animatorBackgroundColor starts from it and stores the
     * target once the animation ends.
     */
    private int mBackTheme;
    private BaseNetworkRequest mRequest;
    private SettingsProperty mSettingsDB;
    private MyCityBean mCityBean;


    private View mHasDataView;
    private TextView mLocation;
    private TextView mReleaseTime;
    private RelativeLayout mTodayDetail;
    private ImageView mTemperatureIcon;
    private TextView mTemperatureNumber;
    private TextView mTemperatureDescription;
    private TextView mAirQualityNumber;
    private TextView mAirQualityText;
    private TextView mAirGradeNumber;
    private TextView mAirGradeText;
    private View mWeeksView;
    /**
     * Seven columns of the week row; invalidateWeek fills index i-1 from forecast entry i, for i
     * from 1 to 7.
     */
    private TextView[] mWeeks = new TextView[7];
    private ImageView[] mTemperaturesIcon = new ImageView[7];
    private TextView[] mTemperatures = new TextView[7];
    private TrendChartView mTrendChartView;
    private View mPlaceholder;
    private View mMainView;
    /**
     * Kept apart from mCityBean.mDefault because init(boolean) reads it for the title icon, and
     * the cached or fetched bean that later replaces mCityBean gets its mDefault copied back from
     * the old one.
     */
    private boolean mIsDefaultCity;

    /**
     * Instance field initialisers such as mLongClick and mScrollTouch run before this body, so
     * they are already set when init attaches them to views.
     */
    public IamViewItem(Context context, String location, int pagerIndex, boolean isDefaultCity, boolean isRequest, boolean isAlerm) {
        init(context, location, pagerIndex, isDefaultCity, isRequest, isAlerm);
    }

    /**
     * The order matters: mCityBean, mIsDefaultCity, mHandler, mSettingsDB and mRequest must all
     * exist before init(boolean), because it reads them and may start a background loader that
     * uses them.
     */
    private void init(Context context, String location, int pagerIndex, boolean isDefaultCity, boolean isRequest, boolean isAlerm) {
        this.mContext = context;
        this.isAlerm = isAlerm;

        // Starts as a bean that holds only the location; the loader thread in init(boolean) uses
        // its identity to tell whether fresher data has replaced it.
        mCityBean = new MyCityBean(location);
        // mUserDB is declared with no initialiser, so it is still null on the first pass, and the
        // singleton is fetched here.
        if (mUserDB == null) {
            mUserDB = UserProperty.getInstance(context);
        }
        MyUserBean bean = mUserDB.queryUser(location);
        if (bean != null) {
            mCityBean.mNickName = bean.mNickName;
        }

        mCityBean.mDefault = isDefaultCity;
        mIsDefaultCity = isDefaultCity;

        this.mPagerIndex = pagerIndex;

        // Bound to the context's main looper, so every Runnable posted here can touch views even
        // when it is posted from the loader thread or the Timer thread.
        mHandler = new Handler(context.getMainLooper());
        mSettingsDB = SettingsProperty.getInstance(context);

        // The request reports back through this object's startRequest and finishAnalyticData.
        mRequest = new BaseNetworkRequest(mContext, location, this);

        init(isRequest);
    }

    /**
     * Guards against a second capture starting while one is in progress; it is reset on every exit
     * path of the posted Runnable.
     */
    private boolean isShot = false;

    /**
     * 截屏
     */
    public void screenShot(final OnScreenShotListener listener) {
        // All work runs on the main thread, since it reads the view hierarchy and its drawing
        // cache.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isShot) {
                    isShot = true;
                    // Hides the release-time label at once, with zero duration, so it does not
                    // appear in the captured image.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mReleaseTime, "alpha", mReleaseTime.getAlpha(), 0F).setDuration(0);
                    objectAnimator.start();

                    // The path is computed once per instance and reused, so a later capture
                    // overwrites the same file.
                    if (TextUtils.isEmpty(mScreenshotName)) {
                        mScreenshotName = MUtils.getScreenShotPath(mCityBean.getLocation());
                    }
                    File file = null;
                    boolean result = false;
                    Bitmap bit = null;

                    // An empty path from MUtils is treated as storage being unavailable; the
                    // listener is not called in this branch.
                    if (TextUtils.isEmpty(mScreenshotName)) {
                        toast(mContext.getString(R.string.i_am_sd_path));
                        isShot = false;
                    } else {
                        try {

                            file = new File(mScreenshotName);
                            boolean ready = true;
                            // If the file cannot be created, ready stays false and no bitmap is
                            // taken, but the listener below still gets an empty path; an existing
                            // file is deleted, and the FileOutputStream later creates it again.
                            if (!file.exists()) {
                                if (!file.createNewFile()) {
                                    result = false;
                                    toast(mContext.getString(R.string.i_am_sd_path));
                                    isShot = false;
                                    ready = false;
                                }
                            } else {
                                file.delete();
                            }

                            if (ready) {
                                // Captures the whole window through its root view, then crops it
                                // to the page content below.
                                View view = mMainView.getRootView();
                                view.setDrawingCacheEnabled(true);
                                // createBitmap copies the cache, so the cache can be switched off
                                // right after without losing the image.
                                bit = Bitmap.createBitmap(view.getDrawingCache());
                                view.setDrawingCacheEnabled(false);

                                if (bit != null) {
                                    // Window coordinates of the title and the chart set the crop:
                                    // it starts just below the title and ends at the bottom of the
                                    // chart, plus room for the caption.
                                    int[] location = new int[2];
                                    int[] chartCoor = new int[2];
                                    mTitle.getLocationInWindow(location);
                                    mTrendChartView.getLocationInWindow(chartCoor);

                                    // A caption size of 10 dp converted to pixels, for example 10
                                    // × 3.0 density = 30 px.
                                    float scale = mContext.getResources().getDisplayMetrics().density;
                                    int textSize = (int) (10 * scale);
                                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                    paint.setColor(mContext.getResources().getColor(R.color.trend_chart_view_area_color));
                                    paint.setTextSize(textSize);
                                    paint.setShadowLayer(1F, 0F, 1F, 0xFFFFFFFF);

                                    Rect bounds = new Rect();
                                    String text = mContext.getString(R.string.share_title);
                                    // Only the first eight characters of the share title are
                                    // measured; their height sizes the strip added below the
                                    // chart, and their width places the caption.
                                    paint.getTextBounds(text, 0, 8, bounds);

                                    // Example: title at y=100 with height 40, chart at y=600 with
                                    // height 300, text height 30 gives a crop from y=140 with
                                    // height 600+300-100-40+30 = 790, across the full page width.
                                    bit = MUtils.getRoundedCornerBitmap(Bitmap.createBitmap(
                                            bit,
                                            0,
                                            location[1] + mTitle.getHeight(),
                                            mMainView.getWidth(),
                                            chartCoor[1] + mTrendChartView.getHeight() - location[1] - mTitle.getHeight() + bounds.height()
                                    ));
                                    // A bitmap can report a null config, so ARGB_8888 is used
                                    // instead; copy(..., true) gives a mutable bitmap that the
                                    // Canvas can draw on.
                                    Bitmap.Config bitConfig = bit.getConfig();
                                    if (bitConfig == null) {
                                        bitConfig = Bitmap.Config.ARGB_8888;
                                    }
                                    bit = bit.copy(bitConfig, true);

                                    Canvas canvas = new Canvas(bit);
                                    // The caption goes in the bottom strip; for a text width of
                                    // 210 px, x = 210 / 4.2 = 50, and y is one text height above
                                    // the bottom edge.
                                    int x = (int) (bounds.width() / 4.2);
                                    int y = bit.getHeight() - bounds.height();
                                    canvas.drawText(text, x, y, paint);

                                    FileOutputStream fos = new FileOutputStream(file);
                                    bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    result = true;
                                } else {
                                    toast(mContext.getString(R.string.i_am_screenshot_faile));
                                    result = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                            toast(mContext.getString(R.string.i_am_screenshot_faile));
                            if (file != null) {
                                file.delete();
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            result = false;
                            toast(mContext.getString(R.string.i_am_out_of_memory_error));
                            if (file != null) {
                                file.delete();
                            }
                        } finally {
                            // Runs after success and after both failures, so the bitmap memory is
                            // always released; on failure the partial file was already deleted.
                            if (bit != null && !bit.isRecycled()) {
                                bit.recycle();
                            }
                        }

                        // The listener is told even on failure, with an empty path; the share
                        // dialog opens only when a file was written.
                        if (listener != null) {
                            String path = "";
                            if (result) {
                                path = file.getAbsolutePath();
                            }
                            MUtils.logD(getClass(), "IamView: Path-- " + path);
                            listener.finishScreenShot(IamViewItem.this, path);
                            if (!TextUtils.isEmpty(path)) {
                                showShareDialog();
                            }
                        }

                        // Clears the guard so that a later screenShot call can capture again.
                        isShot = false;
                    }
                }
            }
        });
    }

    /**
     * A ShareDialog needs an Activity; with any other context type no dialog is shown. The dismiss
     * listener drops the reference, so onActivityResult only acts on a dialog that is still open.
     */
    private void showShareDialog() {
        if (mContext instanceof Activity) {
            mShareDialog = new ShareDialog((Activity) mContext, this);
            mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mShareDialog = null;
                }
            });
            mShareDialog.show();
        }
    }

    private String mScreenshotName;

    /**
     * Posted to the main handler so that it can be called from the screenshot path or any other
     * thread.
     */
    private void toast(final String message) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True from the moment a request is started until finishAnalyticData runs, or until
     * startRequestData leaves early.
     */
    private boolean isRequest = false;
    private View.OnClickListener mNoDataViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    private View.OnTouchListener mTestTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Can be called from the Timer thread in init(boolean) as well as from the main thread; a
     * second call while a request is pending only logs.
     */
    public void startRequestData(final String city) {
        if (isRequest) {
            MUtils.logE(getClass(), "Requesting ...");
        } else {
            isRequest = true;
            // With no city, the progress indicator for this page is hidden and the flag cleared,
            // so a later call can try again.
            if (TextUtils.isEmpty(city)) {
                Intent intent = new Intent("broadcast_action_hide_progress");
                intent.putExtra("pager", mPagerIndex);
                mContext.sendBroadcast(intent);
                isRequest = false;
            } else if (!city.equals(NO_USER)) {
                Intent intent = new Intent("broadcast_action_show_progress");
                intent.putExtra("pager", mPagerIndex);
                mContext.sendBroadcast(intent);
                // The request starts 100 ms after the show-progress broadcast is sent; isRequest
                // stays true until finishAnalyticData clears it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRequest.startRequest(city);
                    }
                }, 100);
            } else {
                // NO_USER never triggers a request and does not change the progress indicator.
                isRequest = false;
            }
        }
    }

    /**
     * Makes firstShowRefresh show the release time only the first time it is called.
     */
    private boolean mFirstRefresh = true;

    /**
     * Builds the view tree and wires every field that the rest of the class reads, so it must run
     * before any drawing or touch handling.
     */
    private void init(boolean isRequest) {
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.i_am_view_pager_item_layout, null);

        mTitle = (TextView) mMainView.findViewById(R.id.title_text);
        mNoDataScrollView = (ScrollView) mMainView.findViewById(R.id.scroll_view);
        mNoDataFirst = mMainView.findViewById(R.id.no_data_view_first);
        ll_parent_layout = (LinearLayout) mMainView.findViewById(R.id.parent_layout);

        mNoDataSecond = (ViewGroup) mMainView.findViewById(R.id.no_data_view_second);
        // Both overlay layers share the same tap and long-press handling, so a tap on either one
        // advances mClickCount.
        mNoDataFirst.setOnTouchListener(mScrollTouch);
        mNoDataFirst.setOnLongClickListener(mLongClick);
        mNoDataSecond.setOnTouchListener(mScrollTouch);
        mNoDataSecond.setOnLongClickListener(mLongClick);
        mHasDataView = mMainView.findViewById(R.id.has_data_view);
        mLocation = (TextView) mMainView.findViewById(R.id.location);
        mReleaseTime = (TextView) mMainView.findViewById(R.id.release_time);
        mTodayDetail = (RelativeLayout) mMainView.findViewById(R.id.today_detail);
        mTemperatureIcon = (ImageView) mMainView.findViewById(R.id.temperature);

        mTemperatureNumber = (TextView) mMainView.findViewById(R.id.temperature_number);
        // Fake bold plus typeface style 2 from MUtils; the air-quality and wind numbers get the
        // same typeface.
        mTemperatureNumber.getPaint().setFakeBoldText(true);
        MUtils.setTypeface(mContext, mTemperatureNumber, 2);

        mTemperatureDescription = (TextView) mMainView.findViewById(R.id.temperature_description);

        mAirQualityNumber = (TextView) mMainView.findViewById(R.id.air_quality_number);
        MUtils.setTypeface(mContext, mAirQualityNumber, 2);
        mAirQualityText = (TextView) mMainView.findViewById(R.id.air_quality_text);

        mAirGradeNumber = (TextView) mMainView.findViewById(R.id.air_grade_number);
        MUtils.setTypeface(mContext, mAirGradeNumber, 2);
        mAirGradeText = (TextView) mMainView.findViewById(R.id.air_grade_text);
        mWeeksView = mMainView.findViewById(R.id.week_detail);
        mTrendChartView = (TrendChartView) mMainView.findViewById(R.id.trend_view);
        mPlaceholder = mMainView.findViewById(R.id.placeholder);

        mTrendChartView.setPointTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.i_am_point_text_size));
        mTrendChartView.setAreaColor(mContext.getResources().getColor(R.color.trend_chart_view_area_color));
        mTrendChartView.setBottomDotTextColor(mContext.getResources().getColor(R.color.main_text_color_alpha));
        // Top and bottom chart margins are each twice the point text size, which leaves room for
        // labels above and below the plotted points.
        mTrendChartView.setChartTopMargin((int) mTrendChartView.getPointTextSize() * 2);
        mTrendChartView.setChartBottomMargin((int) (mTrendChartView.getPointTextSize() * 2));
        mTrendChartView.setBottomDotColor(MUtils.getDotColor(mContext));
        mTrendChartView.setDotRadius(mContext.getResources().getDimensionPixelOffset(R.dimen.i_am_trend_chart_radiu));

        // Only the default city shows the place icon next to the title.
        if (mIsDefaultCity) {
            mTitle.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_place_white, 0, 0, 0);
        } else {
            mTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // The starting background colour depends on the time of day and is the colour later
        // animations start from.
        mBackTheme = MUtils.getBackgroundColorFromTime(mContext);

        initArray();

        // Cached data is loaded off the main thread, first from the request's preload map and then
        // from the stored JSON. The result is applied through handInvalidate on the handler, unless a
        // request has already brought in newer data.
        if (!isAlerm) {
            // Reference identity with this bean, not equality, is what tells the thread whether
            // finishAnalyticData replaced mCityBean while the cache was being read.
            final MyCityBean emptyBean = mCityBean;
            new Thread() {
                @Override
                public void run() {
                    MyCityBean bean = null;
                    if (!TextUtils.isEmpty(mCityBean.getLocation())) {
                        bean = mRequest.getPreLoadingData().get(mCityBean.getLocation());
                        if (bean == null) {
                            String json = mSettingsDB.getStringProperties(mCityBean.getLocation(), "");
                            if (!TextUtils.isEmpty(json)) {
                                bean = BaseNetworkRequest.analytic(mCityBean.getLocation(), json);
                            }
                        }
                        synchronized (IamViewItem.this) {
                            // Holds the same lock as the synchronized finishAnalyticData; if fresh
                            // data was applied first, the cached result is dropped and nothing is
                            // redrawn. When nothing is cached, handInvalidate(false) shows the
                            // no-data overlay.
                            if (mCityBean == emptyBean) {
                                if (bean != null) {
                                    bean.mNickName = mCityBean.mNickName;
                                    bean.mDefault = mCityBean.mDefault;
                                    mCityBean = bean;
                                }
                                handInvalidate(bean != null);
                            }
                        }
                    }
                }

            }.start();
        }

        // A one-shot Timer runs startRequestData on its own thread after 100 ms and then cancels
        // itself, so the thread does not linger.
        if (isRequest) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startRequestData(mCityBean.getLocation());
                    timer.cancel();
                }
            }, 100);
        }
    }

    private UserProperty mUserDB;

    /**
     * Binds the seven week columns in order; the view ids run from 1 to 7, while the array indices
     * run from 0 to 6.
     */
    private void initArray() {
        mWeeks[0] = (TextView) mMainView.findViewById(R.id.week_1);
        mTemperaturesIcon[0] = (ImageView) mMainView.findViewById(R.id.temperature_pic_1);
        mTemperatures[0] = (TextView) mMainView.findViewById(R.id.temperature_1);

        mWeeks[1] = (TextView) mMainView.findViewById(R.id.week_2);
        mTemperaturesIcon[1] = (ImageView) mMainView.findViewById(R.id.temperature_pic_2);
        mTemperatures[1] = (TextView) mMainView.findViewById(R.id.temperature_2);

        mWeeks[2] = (TextView) mMainView.findViewById(R.id.week_3);
        mTemperaturesIcon[2] = (ImageView) mMainView.findViewById(R.id.temperature_pic_3);
        mTemperatures[2] = (TextView) mMainView.findViewById(R.id.temperature_3);

        mWeeks[3] = (TextView) mMainView.findViewById(R.id.week_4);
        mTemperaturesIcon[3] = (ImageView) mMainView.findViewById(R.id.temperature_pic_4);
        mTemperatures[3] = (TextView) mMainView.findViewById(R.id.temperature_4);

        mWeeks[4] = (TextView) mMainView.findViewById(R.id.week_5);
        mTemperaturesIcon[4] = (ImageView) mMainView.findViewById(R.id.temperature_pic_5);
        mTemperatures[4] = (TextView) mMainView.findViewById(R.id.temperature_5);

        mWeeks[5] = (TextView) mMainView.findViewById(R.id.week_6);
        mTemperaturesIcon[5] = (ImageView) mMainView.findViewById(R.id.temperature_pic_6);
        mTemperatures[5] = (TextView) mMainView.findViewById(R.id.temperature_6);

        mWeeks[6] = (TextView) mMainView.findViewById(R.id.week_7);
        mTemperaturesIcon[6] = (ImageView) mMainView.findViewById(R.id.temperature_pic_7);
        mTemperatures[6] = (TextView) mMainView.findViewById(R.id.temperature_7);
    }

    /**
     * Two items are equal when their city beans are equal, whatever their views or pager index.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IamViewItem && mCityBean.equals(((IamViewItem) o).mCityBean);
    }

    /**
     * The constructor always builds the view, so the lazy branch only runs if mMainView is null;
     * that branch also schedules a request.
     */
    public View getMainView() {
        if (mMainView == null) {
            init(true);
        }
        return mMainView;
    }

    public void setTitleVisible(boolean visible) {
        if (mTitle != null) {
            mTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public String getLocation() {
        return mCityBean.getLocation();
    }

    public String getNickName() {
        return mCityBean.mNickName;
    }

    public void setPagerIndex(int index) {
        this.mPagerIndex = index;
    }

    /**
     * The bean is updated at once, but the title is set on the main thread; a nickname equal to
     * the i_am_title string is shown as is, any other one goes through the i_am_other format, and
     * an empty one shows the unknown text.
     */
    public void setNickName(String nickName) {
        mCityBean.mNickName = nickName;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!TextUtils.isEmpty(mCityBean.mNickName)) {
                    if (mContext.getString(R.string.i_am_title).equals(mCityBean.mNickName)) {
                        mTitle.setText(mContext.getString(R.string.i_am_title));
                    } else {
                        mTitle.setText(mContext.getString(R.string.i_am_other, mCityBean.mNickName));
                    }
                } else {
                    mTitle.setText(R.string.i_am_unknow);
                }
                mTitle.requestLayout();
            }
        });
    }

    /**
     * Chooses between the data view and the no-data overlay on the main thread; false resets the
     * overlay to its first stage through resetNoDataView.
     */
    private void handInvalidate(final boolean display) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The no-data scroll view and first layer are hidden directly, without animation,
                // when data is shown.
                if (display) {
                    ll_parent_layout.setVisibility(View.VISIBLE);
                    mHasDataView.setVisibility(View.VISIBLE);
                    mNoDataScrollView.setVisibility(View.GONE);
                    mNoDataFirst.setVisibility(View.GONE);
                    invalidateSelf();
                } else {
                    mHasDataView.setVisibility(View.GONE);
                    resetNoDataView();
                }
            }
        });
    }

    /**
     * Copies every field of mCityBean into the views; it must run on the main thread, and
     * handInvalidate posts it there.
     */
    private void invalidateSelf() {
        if (mCityBean == null) {
            throw new RuntimeException("The City Bean is null ...");
        } else {
            // The default city always gets the fixed title; other cities get their nickname
            // through setNickName, which posts one more time to the handler.
            if (mCityBean.mDefault) {
                mTitle.setText(R.string.i_am_title);
            } else {
                setNickName(mCityBean.mNickName);
            }

            if (!TextUtils.isEmpty(mCityBean.getLocation())) {
                // An empty location shows the unknown text, while NO_USER leaves the location row
                // invisible but still taking up space.
                if (NO_USER.equals(mCityBean.getLocation())) {
                    mLocation.setVisibility(View.INVISIBLE);
                } else {
                    mLocation.setVisibility(View.VISIBLE);
                    mLocation.setText(mCityBean.getLocation());
                }
            } else {
                mLocation.setVisibility(View.VISIBLE);
                mLocation.setText(R.string.i_am_unknow);
            }

            // A known refresh time also starts the show-then-fade animation of the release-time
            // label.
            if (!TextUtils.isEmpty(mCityBean.mRefreshTemperatureTime)) {
                mReleaseTime.setVisibility(View.VISIBLE);
                mReleaseTime.setText(mCityBean.mRefreshTemperatureTime);
                showRefreshView();
            } else {
                mReleaseTime.setVisibility(View.INVISIBLE);
                mReleaseTime.setText(R.string.i_am_unknow);
            }

            // The today block is hidden only when all four texts are empty; the icon is changed
            // only when the resource id is positive.
            if (TextUtils.isEmpty(mCityBean.mTemperatureNumber) &&
                    TextUtils.isEmpty(mCityBean.mTemperatureDescription) &&
                    TextUtils.isEmpty(mCityBean.mAirQualityText) &&
                    TextUtils.isEmpty(mCityBean.mAirGradeText)
                    ) {
                mTodayDetail.setVisibility(View.INVISIBLE);
            } else {
                mTodayDetail.setVisibility(View.VISIBLE);

                if (mCityBean.mIcon > 0) {
                    mTemperatureIcon.setImageResource(mCityBean.mIcon);
                }

                if (!TextUtils.isEmpty(mCityBean.mTemperatureNumber)) {
                    mTemperatureNumber.setText(mCityBean.mTemperatureNumber);
                } else {
                    mTemperatureNumber.setText(R.string.i_am_unknow);
                }

                if (!TextUtils.isEmpty(mCityBean.mTemperatureDescription)) {
                    mTemperatureDescription.setText(mCityBean.mTemperatureDescription);
                } else {
                    mTemperatureDescription.setText(R.string.i_am_unknow);
                }

                // An air-quality value of 0 or below counts as missing: the icon that MUtils
                // returns for 20 is shown with the no-data text.
                if (mCityBean.mAirQualityNumber > 0) {
                    mAirQualityNumber.setCompoundDrawablesWithIntrinsicBounds(MUtils.getAirQualityIcon(mCityBean.mAirQualityNumber), 0, 0, 0);
                    mAirQualityNumber.setText("" + mCityBean.mAirQualityNumber);
                    mAirQualityText.setText(" · " + mCityBean.mAirQualityText);
                } else {
                    mAirQualityNumber.setCompoundDrawablesWithIntrinsicBounds(MUtils.getAirQualityIcon(20), 0, 0, 0);
                    mAirQualityNumber.setText(R.string.i_am_no_data);
                    mAirQualityText.setText("");
                }

                mAirGradeNumber.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_wind_power, 0, 0, 0);
                // Wind grade 0 shows the no-wind text, a negative grade counts as missing, and a
                // positive grade shows the number followed by a tab and the grade text.
                if (mCityBean.mAirGradeNumber >= 0) {
                    if (mCityBean.mAirGradeNumber == 0) {
                        mAirGradeNumber.setText(R.string.i_am_no_wind);
                        mAirGradeText.setText("");
                    } else {
                        mAirGradeNumber.setText(mCityBean.mAirGradeNumber + "");
                        mAirGradeText.setText("\t" + mCityBean.mAirGradeText);
                    }
                } else {
                    mAirGradeNumber.setText(R.string.i_am_no_data);
                    mAirGradeText.setText("");
                }
            }

            invalidateWeek();
        }
    }

    /**
     * True from the moment the label appears until its fade-out ends; further calls during that
     * time do nothing.
     */
    private boolean mRefreshTimeAnimator = false;

    /**
     * Sets the label to 60% opacity at once, keeps it for 3000 ms, then fades it to 0 over 2000
     * ms.
     */
    private void showRefreshView() {
        if (!mRefreshTimeAnimator) {
            mRefreshTimeAnimator = true;
            ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(mReleaseTime, "alpha", 0F, 0.6F).setDuration(0);
            appearAnimator.start();

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator disAnimator = ObjectAnimator.ofFloat(mReleaseTime, "alpha", 0.6F, 0F).setDuration(2000L);
                    disAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mRefreshTimeAnimator = false;
                        }
                    });
                    disAnimator.start();
                }
            }, 3000);
        }
    }

    /**
     * An empty list hides the chart and the week row; a list whose size is not nine only logs and
     * leaves their visibility as it was.
     */
    private void invalidateWeek() {
        if (mCityBean.mWeekDatas.size() < 1) {
            mTrendChartView.setVisibility(View.INVISIBLE);
            mWeeksView.setVisibility(View.INVISIBLE);
        } else {
            List<MyCityBean.WeekData> week = mCityBean.mWeekDatas;
            // Exactly nine entries are needed: entries 0 and 8 feed only the chart's ends, and
            // entries 1 to 7 also fill the seven visible columns.
            if (week.size() != 9) {
                MUtils.logW(getClass(), "Week datas is error ..." + week.size());
            } else {
                mTrendChartView.setVisibility(View.VISIBLE);
                mWeeksView.setVisibility(View.VISIBLE);
                int[] h_Temperatures = new int[9],
                        l_Temperatures = new int[9];

                // For example, h_Temperatures[8] takes the high of the ninth entry, which has no
                // column of its own and only extends the trend line.
                h_Temperatures[0] = week.get(0).mHTemperature;
                h_Temperatures[8] = week.get(8).mHTemperature;

                l_Temperatures[0] = week.get(0).mLTemperature;
                l_Temperatures[8] = week.get(8).mLTemperature;

                // Entry i goes to column i-1; for example, week.get(3) fills mWeeks[2],
                // mTemperaturesIcon[2] and mTemperatures[2].
                for (int i = 1; i < 8; i++) {
                    MyCityBean.WeekData wData = week.get(i);
                    h_Temperatures[i] = wData.mHTemperature;
                    l_Temperatures[i] = wData.mLTemperature;
                    // A column whose week resource matches MUtils.getTodayWeek() shows the today
                    // label in place of the day name.
                    int today = MUtils.getTodayWeek();
                    if (wData.mWeekRes > 0) {
                        if (today == wData.mWeekRes) {
                            mWeeks[i - 1].setText(R.string.week_today);
                        } else {
                            mWeeks[i - 1].setText(wData.mWeekRes);
                        }
                    } else {
                        MUtils.logW(getClass(), "Error week res");
                    }

                    if (wData.mTemperatureIcon > 0) {
                        mTemperaturesIcon[i - 1].setImageResource(wData.mTemperatureIcon);
                    }

                    mTemperatures[i - 1].setText(wData.mTemperatureDescription);
                }

                // Both arrays hold nine values each, in forecast order.
                mTrendChartView.setSourceData(h_Temperatures, l_Temperatures);
            }
        }
    }

    public boolean isRequest() {
        return isRequest;
    }

    /**
     * Callback from the request when it starts; it marks this item busy, just as startRequestData
     * does.
     */
    @Override
    public void startRequest(String city) {
        isRequest = true;
    }

    /**
     * After the first call, later calls never show the label through this method.
     */
    public void firstShowRefresh() {
        if (mFirstRefresh) {
            showRefreshView();
        }
        mFirstRefresh = false;
    }

    /**
     * Synchronized so that it cannot interleave with the cached-data loader, which checks
     * mCityBean under the same lock.
     */
    @Override
    public synchronized void finishAnalyticData(String analyticJson, MyCityBean bean) {
        boolean successful = true;
        // A new bean takes over the nickname and default flag, replaces mCityBean, and its raw
        // JSON is stored under the location, which is what the loader reads on the next start.
        if (bean != null) {
            if (!TextUtils.isEmpty(mCityBean.getLocation())) {
                bean.mNickName = mCityBean.mNickName;
                bean.mDefault = mCityBean.mDefault;
                mCityBean = bean;
                mSettingsDB.putStringProperties(mCityBean.getLocation(), analyticJson);
            }
        } else {
            successful = false;
            Intent intent;
            // An empty JSON string or the text "null", in any case, is reported as a network
            // error; any other failed parse is reported as an analytic error.
            if (TextUtils.isEmpty(analyticJson) || "null".equals(analyticJson.toLowerCase())) {
                intent = new Intent("broadcast_action_show_network_error");
            } else {
                intent = new Intent("broadcast_action_show_analytic_error");
            }
            intent.putExtra("pager", mPagerIndex);
            mContext.sendBroadcast(intent);
        }
        // When the current bean already holds a complete forecast, a failed request leaves the
        // page as it is; with incomplete data the page is redrawn, or falls back to the no-data
        // overlay if the request failed.
        if (mCityBean != null && hasFinishLoad()) {
            if (bean != null) {
                handInvalidate(true);
            }
        } else {
            handInvalidate(successful);
        }

        // Progress is hidden and the busy flag cleared on every path, so startRequestData can run
        // again.
        Intent intent = new Intent("broadcast_action_hide_progress");
        intent.putExtra("pager", mPagerIndex);
        mContext.sendBroadcast(intent);

        isRequest = false;
    }

    /**
     * Complete means a location, a temperature description and at least one week entry are all
     * present.
     */
    public boolean hasFinishLoad() {
        return !(TextUtils.isEmpty(mCityBean.getLocation()) || TextUtils.isEmpty(mCityBean.mTemperatureDescription) || mCityBean.mWeekDatas.size() <= 0);
    }

    private BaseFragment mBaseFragment;

    /**
     * 设置父Fragment
     */
    public void setParentFragment(BaseFragment baseFragment) {
        this.mBaseFragment = baseFragment;
    }

    /**
     * 设置底部空View的高度
     */
    public void setBottomMargin(final int height) {
        // Posted so that it can be called from any thread; the placeholder's parent must give it
        // LinearLayout.LayoutParams, or the cast fails.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mPlaceholder.getLayoutParams();
                lp.height = height;
                mPlaceholder.setLayoutParams(lp);
            }
        });
    }

    /**
     * 关联父Fragment的onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A share dialog that is still open gets its share panel shown again when the parent
        // fragment receives a result.
        if (mShareDialog != null) {
            mShareDialog.showSharePanel();
        }
    }

    /**
     * Reports whether the data view is showing, which is what invalidateFromParent uses to decide
     * whether the overlay is showing.
     */
    public boolean hasDataView() {
        return (mHasDataView.getVisibility() == View.VISIBLE);
    }

    public boolean isDefaultCity() {
        return mIsDefaultCity;
    }

    /**
     * 修改默认城市，重新请求该城市的天气
     */
    public void setDefaultCity(final String defaultCity) {
        // Nothing happens when the city is unchanged; otherwise the listener is moved to the new
        // location before the bean changes, so results for the new city reach this item.
        if (!defaultCity.equals(mCityBean.getLocation())) {
            MUtils.logD(getClass(), "Change city ");
            mRequest.removeOnRefreshListener(mCityBean.getLocation());
            mCityBean.setLocation(defaultCity);
            mRequest.setOnRefreshListener(defaultCity, this);
            // The new city is requested one second later, on the main thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startRequestData(defaultCity);
                }
            }, 1000);
        }
    }

    /**
     * Once every text line is on screen, a long press restarts the overlay and consumes the event;
     * earlier long presses return false.
     */
    private View.OnLongClickListener mLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String[] eggshells = mContext.getResources().getStringArray(R.array.no_data_eggshells);
            if (mNoDataSecond.getChildCount() >= eggshells.length) {
                resetNoDataView();
                return true;
            }
            return false;
        }
    };

    /**
     * When showing, the view is made visible as the fade-in starts; when hiding, it stays visible
     * until the fade-out ends, and only then gets the target visibility.
     */
    private void animatorSetVisible(final View view, final int visible) {
        ObjectAnimator o = null;
        if (visible == View.VISIBLE) {
            o = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F).setDuration(D_TIME);
        } else {
            o = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F).setDuration(D_TIME);
        }
        o.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (visible == View.VISIBLE) {
                    view.setVisibility(visible);
                }
                isNoDataAnimator = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visible);
                isNoDataAnimator = false;
            }
        });
        o.start();
    }

    /**
     * Animates from mBackTheme to colorTo over D_TIME, pushing each in-between colour to the
     * parent fragment if one is set; mBackTheme is only updated at the end.
     */
    private void animatorBackgroundColor(final int colorTo) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mBackTheme, colorTo).setDuration(D_TIME);
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isNoDataAnimator = false;
                mBackTheme = colorTo;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isNoDataAnimator = true;
            }
        });
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (Integer) animator.getAnimatedValue();
                if (mBaseFragment != null) {
                    mBaseFragment.setRootViewBackgroundColor(color, false);
                }
            }
        });
        colorAnimation.start();
    }

    /**
     * Returns the overlay to its first stage: the time-of-day colour, the first layer faded in,
     * the text lines cleared after the fade, and the scroll view faded out.
     */
    private void addNoDataFirstView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                animatorBackgroundColor(MUtils.getBackgroundColorFromTime(mContext));
                if (mNoDataFirst.getVisibility() != View.VISIBLE) {
                    animatorSetVisible(mNoDataFirst, View.VISIBLE);

                    // Clearing waits D_TIME, so the old lines stay until the first layer has
                    // finished fading in over them.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNoDataSecond.removeAllViews();
                        }
                    }, D_TIME);
                }
                if (mNoDataScrollView.getVisibility() != View.GONE) {
                    animatorSetVisible(mNoDataScrollView, View.GONE);
                }
            }
        });
    }

    /**
     * Each call adds the next line of the string array, using the child count as its index; for
     * example, with three lines already added, line index 3 is shown next.
     */
    private void addNoDataSecondView() {
        final String[] eggshells = mContext.getResources().getStringArray(R.array.no_data_eggshells);
        if (mNoDataSecond.getChildCount() < eggshells.length) {
            final TextView text = new TextView(mContext);
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextColor(mContext.getResources().getColor(android.R.color.white));
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.i_am_no_data_view_text));
            text.setText(eggshells[mNoDataSecond.getChildCount()]);
            text.setPadding(0,
                    mContext.getResources().getDimensionPixelOffset(R.dimen.i_am_no_data_item_padd),
                    0,
                    mContext.getResources().getDimensionPixelOffset(R.dimen.i_am_no_data_item_padd));
            // Scrolls to the bottom only after the new line has been laid out, so its height
            // counts; the listener removes itself after the first layout.
            text.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    text.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mNoDataScrollView.smoothScrollTo(0, mNoDataScrollView.getHeight());
                }
            });

            // The line is created here but added to the layout on the main thread, where the first
            // layer is hidden and the scroll view is shown if needed.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNoDataFirst.getVisibility() != View.GONE) {
                        animatorSetVisible(mNoDataFirst, View.GONE);
                    }
                    if (mNoDataScrollView.getVisibility() != View.VISIBLE) {
                        animatorSetVisible(mNoDataScrollView, View.VISIBLE);
                    }
                    mNoDataSecond.addView(text, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                    animatorSetVisible(text, View.VISIBLE);

                    mMainView.requestLayout();
                }
            });
        } else {
            // With every line already added, a tap only shows a toast telling the user to
            // long-press.
            toast(mContext.getString(R.string.i_am_no_data_long_click));
        }
    }

    /**
     * 没有数据时重置为第一个蒙层
     */
    public void invalidateFromParent() {
        // Only acts while the overlay is showing; the counter restarts from zero, so the next tap
        // begins the colour cycle again.
        if (!hasDataView()) {
            mClickCount = 0;
            addNoDataFirstView();
        }
    }

    /**
     * Counts taps on the overlay: 0 shows the first layer, 1 to 14 cycle background colours, and
     * 15 or more add text lines.
     */
    private int mClickCount = 0;

    /**
     * 重置蒙层
     */
    private void resetNoDataView() {
        // Calling refreshByCount with a count of 0 shows the first layer and moves the count to 1,
        // unless an animation is running.
        mClickCount = 0;
        refreshByCount();
    }

    /**
     * A touch counts as a tap only when the finger stays within 50 px vertically of where it went
     * down; returning false lets scrolling and long presses still reach the view.
     */
    private View.OnTouchListener mScrollTouch = new View.OnTouchListener() {
        float startY = 0;
        boolean scroll = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startY = event.getRawY();
                    scroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!scroll) {
                        refreshByCount();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float ody = event.getRawY() - startY;
                    // Raw screen Y is used, so the 50 px limit does not shift when the view itself
                    // scrolls.
                    if (Math.abs(ody) > 50) {
                        scroll = true;
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * 根据次数请求新背景或显示蛋壳
     */
    private void refreshByCount() {
        // A tap during an animation is dropped and does not advance the counter.
        if (isNoDataAnimator) {
            MUtils.logD(getClass(), "Animator ...");
        } else {
            MUtils.logD(getClass(), "Click count: " + mClickCount);
            if (mClickCount > 14) {
                addNoDataSecondView();
            } else if (mClickCount == 0) {
                addNoDataFirstView();
            } else {
                // Colour index = time-of-day theme index plus tap count, wrapped when above 12;
                // for example, 5 + 9 = 14 becomes 2, while a sum of exactly 12 stays 12.
                int from = MUtils.getBackgroundColorThemeIndexFromTime();
                from += mClickCount;
                if (from > 12) {
                    from = from % 12;
                }
                animatorBackgroundColor(MUtils.getThemeColor(mContext, from));
            }
            // Advances after every handled tap, so the same call shows the first layer at 0 and
            // starts the colour cycle on the next tap.
            mClickCount++;
        }
    }
}
