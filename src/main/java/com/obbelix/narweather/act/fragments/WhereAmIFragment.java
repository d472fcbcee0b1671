/*
 * Shows one swipeable weather page per saved city in a ViewPager, with a pull-down half-circle
 * spinner that refreshes the current page. Broadcasts registered in onCreate drive most changes: a
 * location result renames the default city, user broadcasts add, delete or reorder pages, and
 * progress and error broadcasts show or hide the spinner or a toast. The spinner's position is its
 * top margin. Touch drags move it, and runnables posted to mHandler step it back to mCircleTop
 * when idle or toward mRequestDistance while loading. setDrawerLayout must be called before
 * onCreateView, and setLocationClient before it if location is to start.
 */
package com.obbelix.narweather.act.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.obbelix.narweather.R;
import com.obbelix.narweather.act.AlermAct;
import com.obbelix.narweather.db.MyUserBean;
import com.obbelix.narweather.db.SettingsProperty;
import com.obbelix.narweather.db.UserProperty;
import com.obbelix.narweather.utils.MUtils;
import com.rallanix.expand.views.CircleBackground;
import com.rallanix.expand.views.CircleProgressBar;
import com.rallanix.expand.views.IamViewItem;
import com.rallanix.expand.views.MaterialMenuDrawable;
import com.rallanix.expand.views.MaterialMenuView;

import java.util.ArrayList;
import java.util.List;

public class WhereAmIFragment extends BaseFragment
{
	//参数。暂定，为了让拉下重新定位的半圆做一个阻尼。
	private final float DAMP_PARAMETER = 2; 
	private RelativeLayout mMainLayout;
	private RelativeLayout mTitleLayout;
	private DrawerLayout mDrawerLayout;
	private MaterialMenuView mMaterialMenuIcon;
	private FloatingActionButton mFloatingButton;

	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	/**
	 * Pages in pager order, so a page's index here is its pager position. The receiver and the
	 * location worker thread both touch this list; the synchronized methods lock the fragment, and
	 * queryUser also locks the list itself.
	 */
	private ArrayList<IamViewItem> mListViews = new ArrayList<IamViewItem>();

	private boolean mHasLocation = false;
	private boolean isDirectionLeft = false;
	private UserProperty mUserDB;
	private SettingsProperty mSettingsDB;
	private CircleProgressBar mCircleProgressBar;
	private View mCirclePoint;

	/**
	 * Touch slop in pixels. It is also the step used to move the spinner back up
	 * (mResetCircleDistance), and four times it is the step toward the loading position.
	 */
	private final float mSlop = ViewConfiguration.getTouchSlop();
	/**
	 * Set in onCreateView to a sixth of mHeight; releasing a pull with the top margin at or past
	 * this starts a refresh.
	 */
	private int mRequestDistance; //请求天气距离
	/**
	 * Resting top margin of the hidden spinner; the pull fraction and the fade are measured from
	 * here.
	 */
	private int mCircleTop = 80;  //半圆显示时候的contentview和title的距离
	private int mResetCircleDistance = (int)mSlop; //重置TOP动画移动的距离
	private final int mCircleAnimatorTime = 800; //动画时间
	private boolean mShareDialogSlip = false; //解决分享时快速机滑动，有两个分享界面 
	private boolean mToastShow = false;  //防止天气请求失败的toast连续出现

	/**
	 * Called by a page when its share screenshot is done; clearing mShareDialogSlip lets the fab
	 * start another share. A non-empty uri clears the flag through mHandler, an empty one clears
	 * it at once.
	 */
	private IamViewItem.OnScreenShotListener mScreenShot = new IamViewItem.OnScreenShotListener()
	{
		@Override
		public void finishScreenShot(final IamViewItem item, String uri)
		{
			if(!TextUtils.isEmpty(uri)) 
			{
				mHandler.post(new Runnable(){
					public void run()
					{
						mShareDialogSlip = false;
					}
				});
			}
			else
			{
				mShareDialogSlip = false;
			}
		}

	};
	private LocationClient mLocationClient; //百度定位

	/**
	 * Handles every action registered in onCreate. Page-scoped actions carry the page index in the
	 * "pager" extra, which defaults to -1 and so matches no page, and they only affect the page
	 * currently shown.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("broadcast_action_location"))
			{
				receiveGPSLocation(intent);
			}
			else if(intent.getAction().equals("broadcast_action_new_user"))
			{
				queryUser();
			}
			else if(intent.getAction().equals("broadcast_action_delete_user"))
			{
				String location = intent.getStringExtra("location");
				if(!TextUtils.isEmpty(location))
				{
					deleteUser(location);
				}
			}
			else if(intent.getAction().equals("broadcast_action_sort_user"))
			{
				sortUserCity();
			}
			//隐藏下拉提示
			else if(intent.getAction().equals("broadcast_action_hide_progress"))
			{
				if(mViewPager.getCurrentItem() == intent.getIntExtra("pager", -1))
				{
					// The spinner stays one more second before the 200 ms shrink starts.
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							finishLoadding();
						}
					}, 1000);
				}
			}
			else if(intent.getAction().equals("broadcast_action_show_progress"))
			{
				final int pager = intent.getIntExtra("pager", -1);
				// One second later, shows the spinner for that page without a new data request
				// (isFirst is true); handShowProgressByAnimator ignores it if the user has moved
				// to another page meanwhile.
				mHandler.postDelayed(new Runnable(){
					public void run()
					{
						handShowProgressByAnimator(pager, true);
						isRequestShow = true;
					}
				}, 1000);
			}
			//天气数据请求失败
			else if(intent.getAction().equals("broadcast_action_show_network_error"))
			{
				if(mViewPager.getCurrentItem() == intent.getIntExtra("pager", -1))
				{
					// mToastShow suppresses repeats, and each error posts a reset two seconds
					// later. With errors at 0 s and 1 s, only the first shows a toast, and the
					// flag is cleared at 2 s by the first reset.
					if(!mToastShow)
					{
						toast(context.getString(R.string.i_am_refresh_net_error));
						mToastShow = true;
					}
					mHandler.postDelayed(new Runnable()  {
						@Override
						public void run()
						{
							mToastShow = false;
						}	
					}, 2000);
				}
			}
			//天气数据请求失败
			else if(intent.getAction().equals("broadcast_action_show_analytic_error"))
			{
				// Same throttling as the network branch and the same flag, so a network error and
				// an analytic error close together give one toast.
				if(mViewPager.getCurrentItem() == intent.getIntExtra("pager", -1))
				{
					if(!mToastShow)
					{
						toast(context.getString(R.string.i_am_refresh_analytic_error));
						mToastShow = true;
					}
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							mToastShow = false;
						}	
					}, 2000);
				}
			}
		}
	};

	/**
	 * 根据city显示此Fragment
	 * @param location
	 */
	public void showViewIndex(String location)
	{
		// A null or empty location leaves the pager unchanged.
		if(!TextUtils.isEmpty(location))
		{
			int size = mListViews.size();
			for(int i = 0; i < size; i++)
			{
				// The first page with a matching location is selected. If that page already has a
				// request running, show_progress is broadcast so the receiver shows the spinner
				// for it a second later.
				if(location.equals(mListViews.get(i).getLocation()))
				{
					mViewPager.setCurrentItem(i);
					IamViewItem item = mListViews.get(mViewPager.getCurrentItem());
					if(item.isRequest())
					{
						Intent intent = new Intent("broadcast_action_show_progress");
						intent.putExtra("pager", i);
						getActivity().sendBroadcast(intent);
					}
					return;
				}
			}
			// No page matched: fall back to the first page, if there is one.
			if(size > 0)
			{
				mViewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lasts for the fragment's
		// whole life.
		IntentFilter filter = new IntentFilter("broadcast_action_location");
		filter.addAction("broadcast_action_new_user");
		filter.addAction("broadcast_action_delete_user");
		filter.addAction("broadcast_action_sort_user");
		filter.addAction("broadcast_action_hide_progress");
		filter.addAction("broadcast_action_show_progress");
		filter.addAction("broadcast_action_show_network_error");
		filter.addAction("broadcast_action_show_analytic_error");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = (ViewGroup)mActivity.getLayoutInflater().inflate(R.layout.i_am_layout, null);
		mMainLayout = (RelativeLayout)mRootView.findViewById(R.id.main_layout);
		mCircleProgressBar = (CircleProgressBar)mRootView.findViewById(R.id.progress_loadding);
		mMaterialMenuIcon = (MaterialMenuView)mRootView.findViewById(R.id.i_am_left_button);
		mTitleLayout = (RelativeLayout)mRootView.findViewById(R.id.title);

		// mDrawerLayout must already be set through setDrawerLayout, or this call throws.
		mDrawerLayout.setDrawerListener(new DrawerLayoutStateListener());
		mViewPager = (ViewPager)mRootView.findViewById(R.id.my_view_pager);
		mPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setOnTouchListener(new MyPagerTouchListener());

		mFloatingButton = (FloatingActionButton)mRootView.findViewById(R.id.fab);
		mMaterialMenuIcon.setOnClickListener(mClickListener);
		mFloatingButton.setOnClickListener(mClickListener);
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mMaterialMenuIcon.getDrawable()
				.setIconState(MaterialMenuDrawable.IconState.BURGER);
			}
		}, 10);
		// For example, with mHeight 1200 the refresh threshold is a top margin of 200.
		mRequestDistance = mHeight / 6;
		MUtils.logD(getClass(), "Request distance: " + mRequestDistance + ", Circle top: " + mCircleTop);
		mCircleProgressBar.setColorSchemeColors(MUtils.getBackgroundColorFromTime(getActivity()));

		// The spinner starts hidden at mCircleTop. One second later it is shown on page 0 as a
		// start-up indicator, with no new request because isFirst is true.
		initCircleProgressBar();
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run()
			{
				handShowProgressByAnimator(0, true);
			}
		}, 1000);
		
		mUserDB = UserProperty.getInstance(this.getActivity());
		mSettingsDB = SettingsProperty.getInstance(getActivity());
		// The page list is rebuilt from the user database each time the view is created.
		mListViews.clear();
		queryUser();
		
		// Location starts only when a client was passed through setLocationClient and mHasLocation
		// is false.
		if(mLocationClient != null && !mHasLocation)
		{
			MUtils.logD(getClass(), "Start Location 。。。");
			mLocationClient.start();
		}
		mCirclePoint = mRootView.findViewById(R.id.circle_point);
		CircleBackground circle = new CircleBackground();
		circle.setPaintColor(getResources().getColor(R.color.i_am_color));
		mCirclePoint.setBackgroundDrawable(circle);
		
		// The point is hidden only when both settings are stored as false; a missing key counts as
		// true.
		if(!mSettingsDB.getBooleanProperties("settings_i_am_back_point1", true) &&
				!mSettingsDB.getBooleanProperties("settings_i_am_back_point2", true))
		{
			mCirclePoint.setVisibility(View.GONE);
		}
		
		mBottomToastLayout = (LinearLayout)mRootView.findViewById(R.id.bottom_toast_layout);
		// The bottom hint shows until the user taps it once, after which mBottomClick stores false
		// for this key.
		boolean show = mSettingsDB.getBooleanProperties("settings_i_am_bottom_layout", true);
		if(!show)
		{
			mBottomToastLayout.setVisibility(View.GONE);
		}
		else
		{
			mRootView.findViewById(R.id.toast_text).setOnClickListener(mBottomClick);
		}
		return mRootView;
	}
	
	private void startScreenShot()
	{
		mSettingsDB.getBooleanProperties("isFirstShare", false);
		// Sharing is skipped while the spinner is refreshing. mShareDialogSlip blocks a second
		// screenshot until mScreenShot reports back, so fast repeated taps open only one share
		// flow.
		if(!mCircleProgressBar.isRequesting())
		{
			IamViewItem item = mListViews.get(mViewPager.getCurrentItem());
			if(item != null)
			{
				if(!mShareDialogSlip)
				{
					mShareDialogSlip = true;
					item.screenShot(mScreenShot);
				}
			}
			else
			{
				MUtils.logD(getClass(), "Start screen shot item is nnll");
				toast(getString(R.string.i_share_no_data));
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 1 go to the page currently shown.
		if(requestCode == 1)
		{
			IamViewItem item = mListViews.get(mViewPager.getCurrentItem());
			if(item != null)
				item.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The background color follows the time of day; false is passed here, while page changes
		// pass true.
		setRootViewBackgroundColor(MUtils.getBackgroundColorFromTime(mActivity), false);
	}

	//初始化半圆
	private void initCircleProgressBar()
	{
		// Below API 21 the spinner takes its width and height from a different dimension.
		if(Build.VERSION.SDK_INT < 21)
		{
			RelativeLayout.LayoutParams lp = 
					(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
			lp.width = mActivity.getResources().getDimensionPixelOffset(R.dimen.loadding_progress_bar_w_h_2);
			lp.height = mActivity.getResources().getDimensionPixelOffset(R.dimen.loadding_progress_bar_w_h_2);
			mCircleProgressBar.setLayoutParams(lp);
		}

		// Puts the spinner in its idle state: transparent, at mCircleTop, scaled to zero by a
		// zero-length animator, and invisible, so the next show animation grows it from nothing.
		// Clearing mCircleRequest ends any pull.
		mCircleProgressBar.setAlpha(0);
		RelativeLayout.LayoutParams lp = 
				(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
		lp.topMargin = mCircleTop;
		mCircleProgressBar.setLayoutParams(lp);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0 , 1);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0 , 1);
		ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(mCircleProgressBar, scaleX, scaleY).setDuration(0);
		scale.start();
		mCircleProgressBar.setVisibility(View.INVISIBLE);
		mCircleRequest = false;
	}

	private synchronized void deleteUser(String location)
	{
		// Removes the city's settings entry and clears the SharedPreferences file named after the
		// location before the page goes.
		mSettingsDB.removeProperties(location);
		mActivity.getSharedPreferences(location, Context.MODE_PRIVATE).edit().clear().commit();
		int target = -1;
		// Finds the first page for this location; if there is none, the pager is left alone.
		for(int i = 0; i < mListViews.size(); i++)
		{
			if(location.equals(mListViews.get(i).getLocation()))
			{
				target = i;
				break;
			}
		}
		if(target >= 0)
		{
			// The view is detached before the list entry is removed, because destroyItem looks the
			// view up by index in mListViews.
			mPagerAdapter.destroyItem(mViewPager, target, null);
			IamViewItem item = mListViews.remove(target);
			if(item != null)
			{
				MUtils.logD(getClass(), "Delete: " + item.getLocation());
			} else {
				MUtils.logD(getClass(), "Delete error");
			}
			// With POSITION_NONE from getItemPosition, the pager rebuilds every page after this.
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	private synchronized void queryUser()
	{
		List<MyUserBean> userlist = mUserDB.queryAllUsers();
		// An empty database gets a default "Self" user, marked default with order 1, so there is
		// always at least one page. It is added to the local list too, so it gets a page in this
		// same call.
		if(userlist.size() < 1)
		{
			MyUserBean selfBean = new MyUserBean("Self");
			selfBean.mNickName = getString(R.string.i_am_title);
			selfBean.mTemperature = "0";
			selfBean.mIcon = -1;
			selfBean.mDefault = 1;
			selfBean.mOrder = 1;
			userlist.add(selfBean);
			MUtils.logD(getClass(), "Insert default city: " + mUserDB.insertUser(selfBean));
		}
		mFloatingButton.measure(0, 0);
		mFloatingButton.getMeasuredHeight();
		// Pages get this bottom margin only when the dimension is positive.
		int y = getResources().getDimensionPixelOffset(R.dimen.fab_margin_);
		synchronized(mListViews)
		{
			for(MyUserBean bean : userlist)
			{
				boolean insert = true;
				// A page with the same location keeps its view and only gets an updated nickname.
				// Users gone from the database keep their page here; only deleteUser removes
				// pages.
				for(IamViewItem item : mListViews)
				{
					if(bean.getLocation().equals(item.getLocation()))
					{
						if(!item.getNickName().equals(bean.mNickName))
						{
							item.setNickName(bean.mNickName);
						}
						insert = false;
					}
				}
				if(insert)
				{
					// A new page takes the next free index as its pager index, and it is the
					// default-city page when the bean's mDefault is 1.
					IamViewItem i = new IamViewItem(mActivity, bean.getLocation(), mListViews.size(),
							bean.mDefault == 1, true, false);
					if(y > 0)
					{
						i.setBottomMargin(y);
					}
					i.setParentFragment(this);
					i.setNickName(bean.mNickName);
					if(!mListViews.contains(i))
					{
						mListViews.add(i);
					}
				}
			}
			mPagerAdapter.notifyDataSetChanged();
		}
	}

	private synchronized void sortUserCity()
	{
		// Rebuilds the page list in database order, reusing the existing views. For example, pages
		// [A, B] with database order [B, A] become [B, A] with pager indices 0 and 1; pages with
		// no matching user are dropped.
		List<MyUserBean> userlist = mUserDB.queryAllUsers();
		ArrayList<IamViewItem> newViews = new ArrayList<IamViewItem>(); 
		for(int i = 0; i < userlist.size(); i++)
		{
			for(IamViewItem view : mListViews)
			{
				if(userlist.get(i).getLocation().equals(view.getLocation()))
				{
					view.setPagerIndex(i);
					newViews.add(view);
					break;
				}
			}
		}
		// Notifying once with an empty list makes the pager drop all current views before the
		// reordered list is added and notified again.
		mListViews.clear();
		mPagerAdapter.notifyDataSetChanged();
		mListViews.addAll(newViews);
		mPagerAdapter.notifyDataSetChanged();
	}

	private void receiveGPSLocation(final Intent intent)
	{
		// Runs on a new thread. UI work goes through toast and mHandler, and access to the page
		// list is locked on the fragment.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// An "error" extra of -1, the default, means success.
					int error = intent.getIntExtra("error", -1);
					if(error != -1)
					{
						MUtils.logE(getClass(), "GPS Location error: " + error);
						toast("Error: " + error);
						synchronized(WhereAmIFragment.this)
						{
							// On failure, the first default page has its city cleared.
							for(IamViewItem i : mListViews)
							{
								if(i.isDefaultCity())
								{
									i.setDefaultCity("");
									break;
								}
							}
						}
					}
					else
					{
						// A result ends location updates.
						if(mLocationClient != null)
						{
							mLocationClient.stop();
						}
						final String city = intent.getStringExtra("city");
						if(!TextUtils.isEmpty(city))
						{
							mSettingsDB.putStringProperties("settings_default_city", city);
							// The default user and its page change together, so that queryUser never sees
							// the one changed without the other.
							synchronized(WhereAmIFragment.this)
							{
								List<MyUserBean> userlist = mUserDB.queryAllUsers();
								// Each default user is deleted and then reinserted with the new
								// city as its location.
								for(MyUserBean bean : userlist)
								{
									MUtils.logD(getClass(), "MyUserBean: " + bean.getLocation());
									if(bean.mDefault == 1)
									{
										MUtils.logD(getClass(), "Delete the default city: " + mUserDB.deleteUser(bean));
										bean.setLocation(city);
										MUtils.logD(getClass(), "Insert the default city: " + 
												mUserDB.insertUser(bean));
									}
								}
								List<MyUserBean> list = mUserDB.queryAllUsers();
								for(MyUserBean bean : list)
									MUtils.logD(getClass(), "MyUserBean: " + bean.getLocation() + ", Default: " + (bean.mDefault == 1));
								IamViewItem item = null;
								// Then the first default page is pointed at the new city.
								for(IamViewItem i : mListViews)
								{
									if(i.isDefaultCity())
									{
										item = i;
										break;
									}
								}
								if(item != null)
								{
									item.setDefaultCity(city);
								}
							}
						}
						else
						{
							// With no city in the result, the user is told and the spinner is
							// dismissed on the main thread.
							toast(mActivity.getString(R.string.i_am_location_no));
							mHandler.post(new Runnable()
							{
								public void run()
								{
									finishLoadding();
								}
							});
						}
					}
					// Both branches end by having the pager rebuild its pages on the main thread;
					// any exception is printed and dropped.
					mHandler.post(new Runnable()
					{
						public void run()
						{
							mPagerAdapter.notifyDataSetChanged();
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	private ObjectAnimator firstShowProgressByAnimator()
	{
		ObjectAnimator scale = null;
		if(mCircleProgressBar.getVisibility() != View.VISIBLE)
		{
			RelativeLayout.LayoutParams lp = 
					(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
			lp.topMargin = mRequestDistance;
			mCircleProgressBar.setLayoutParams(lp);
			mCircleProgressBar.showArrow(false);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0 , 1);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0 , 1);
			scale = ObjectAnimator.ofPropertyValuesHolder(mCircleProgressBar, scaleX, scaleY).setDuration(mCircleAnimatorTime);
			scale.setInterpolator(new OvershootInterpolator());
			scale.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					mCircleProgressBar.setVisibility(View.VISIBLE);
					mCircleProgressBar.setAlpha(1);
					mCircleRequest = true;
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
				}

			});
		}
		return scale;
	}

	/**
	 * Returns null when the spinner is already visible, so a second show request during loading
	 * does nothing. Otherwise it builds an 800 ms overshooting grow from scale 0 to 1 at the
	 * loading position; when that ends, resetCircleLayout starts the spinner and, unless isFirst,
	 * the current page's request.
	 */
	private ObjectAnimator showProgressBarByAnimator(final boolean isFirst)
	{
		ObjectAnimator scale = null;
		if(mCircleProgressBar.getVisibility() != View.VISIBLE)
		{
			RelativeLayout.LayoutParams lp = 
					(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
			lp.topMargin = mRequestDistance;
			mCircleProgressBar.setLayoutParams(lp);
			mCircleProgressBar.showArrow(false);
			PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0 , 1);
			PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0 , 1);
			scale = ObjectAnimator.ofPropertyValuesHolder(mCircleProgressBar, scaleX, scaleY).setDuration(mCircleAnimatorTime);
			scale.setInterpolator(new OvershootInterpolator());
			scale.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					mCircleProgressBar.setVisibility(View.VISIBLE);
					mCircleProgressBar.setAlpha(1);
					mCircleRequest = true;
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					resetCircleLayout(true, isFirst);
				}
			});
		}
		return scale;
	}

	/**
	 * Shrinks the spinner over 200 ms. At the end it stops a running spinner, posts the
	 * normal-layout runnable, resets the bar to idle, and clears mPagerScroll so a vertical drag
	 * can start a pull again.
	 */
	private ObjectAnimator dismissProgressBarByAnimator()
	{
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1 , 0);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1 , 0);
		ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(mCircleProgressBar, scaleX,scaleY).setDuration(200);
		scale.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationStart(Animator animation){}
			
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if(mCircleProgressBar.isRequesting())
					mCircleProgressBar.finishRequest();
				resetCircleLayout(false, false);
				initCircleProgressBar();
				mPagerScroll = false;
			}

		});
		return scale;
	}

	/**
	 * When isLoadding is true, starts the spinner if it is idle and, unless isFirst, loads the
	 * current page if it has a location and no request running. Then it posts the runnable that
	 * moves the spinner to the loading position, or back up to mCircleTop where it is hidden.
	 */
	private void resetCircleLayout(boolean isLoadding, boolean isFirst)
	{
		if(isLoadding)
		{
			if(!mCircleProgressBar.isRequesting())
				mCircleProgressBar.startRequest();
			if(!isFirst)
			{
				IamViewItem item = mListViews.get(mViewPager.getCurrentItem());
				if(item != null && !TextUtils.isEmpty(item.getLocation()) && !item.isRequest())
				{
					item.startRequestData(item.getLocation());
				}
			}
		}
		mHandler.post(isLoadding ? mHandCircleLoaddingLayout : mHandCircleNormalLayout);
	}

	//重置半圆布局的handle
	private Runnable mHandCircleNormalLayout = new Runnable()
	{
		@Override
		public void run()
		{
			RelativeLayout.LayoutParams lp = 
					(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
			if(lp.topMargin > mCircleTop)
			{
				lp.topMargin -= mResetCircleDistance;
				mCircleProgressBar.setLayoutParams(lp);
				mHandler.post(mHandCircleNormalLayout);
			}
			else
			{
				mCircleProgressBar.setAlpha(0);
				mCircleProgressBar.setVisibility(View.INVISIBLE);
				mHandler.removeCallbacks(this);
			}
		}
	};

	//半圆显示handle
	private Runnable mHandCircleLoaddingLayout = new Runnable()
	{
		@Override
		public void run()
		{
			mCircleProgressBar.showArrow(false);
			int step = mResetCircleDistance * 4;
			RelativeLayout.LayoutParams lp = 
					(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
			if(lp.topMargin > mRequestDistance+step)
			{
				lp.topMargin -= step;
				mCircleProgressBar.setLayoutParams(lp);
				mHandler.post(mHandCircleLoaddingLayout);
				setCircleProgressBarAlpha();
			}
			else if(lp.topMargin < mRequestDistance-step)
			{
				lp.topMargin += step;
				mCircleProgressBar.setLayoutParams(lp);
				mHandler.post(mHandCircleLoaddingLayout);
				setCircleProgressBarAlpha();
			}
			else
			{
				mHandler.removeCallbacks(this);
			}
		}
	};

	private int getCircleMarginTop()
	{
		RelativeLayout.LayoutParams lp = 
				(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
		return lp.topMargin;
	}
	
	/**
	 * Fraction of the way from the rest position to the refresh threshold, both measured to the
	 * spinner's middle and clamped to 0..1. With mCircleTop 80, mRequestDistance 200 and height
	 * 40, a margin of 80 gives 20/140, about 0.14, and a margin of 200 or more gives 1.
	 */
	private float getCircleDistancePercent()
	{
		float percent = (getCircleMarginTop() - mCircleTop + mCircleProgressBar.getHeight()/2) / 
				(float)(mRequestDistance - mCircleTop + mCircleProgressBar.getHeight()/2);
		if(percent > 1)
			percent = 1;
		if(percent <0)
			percent = 0;
		return percent;
	}
	
	// toast
	private void toast(final String message)
	{
		if(!TextUtils.isEmpty(message))
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					MUtils.logD(getClass(), "message: " + message);
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void setCircleProgressBarAlpha()
	{
		mCircleProgressBar.setAlpha(getCircleDistancePercent());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Pairs with the registration in onCreate; a failed unregister is only printed.
			getActivity().unregisterReceiver(mReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//传入抽屉布局DrawerLayout
	public void setDrawerLayout(DrawerLayout layout)
	{
		mDrawerLayout = layout;
	}

	public void setLocationClient(LocationClient client)
	{
		mLocationClient = client;
	}

	// 显示和隐藏抽屉
	public void actionDrawerLayout()
	{
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT))
		{
			mDrawerLayout.closeDrawers();
		}
		else
		{
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	/**
	 * Animates only when pager is still the current page. The animator is started through
	 * mHandler, and a null animator, which means the spinner is already visible, is ignored.
	 */
	private void handShowProgressByAnimator(int pager, boolean isFirst)
	{
		if(mViewPager.getCurrentItem() == pager)
		{
			final ObjectAnimator scale = showProgressBarByAnimator(isFirst);
			mHandler.post(new Runnable(){
				@Override
				public void run()
				{
					if(scale != null)
						scale.start();
				}	
			});
		}
	}

	private void finishLoadding()
	{
		MUtils.logD(getClass(), "finishLoadding");
		// dismissProgressBarByAnimator always returns a new animator, so the shrink runs even when
		// the spinner is already hidden.
		final ObjectAnimator dismiss = dismissProgressBarByAnimator();
		if(dismiss != null)
		{
			dismiss.start();
		}
	}

	private void resetIamViewClickCount()
	{
		// Recolors the background for the time of day with the true flag, and has every page
		// redraw itself.
		setRootViewBackgroundColor(MUtils.getBackgroundColorFromTime(getActivity()), true);
		for(IamViewItem item : mListViews)
		{
			item.invalidateFromParent();
		}
	}

	// #####################################  OnClickListener  ################################
	private boolean isRequestShow = false;
	private LinearLayout mBottomToastLayout;
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.fab)
			{
				startScreenShot();
			}
			else if(v.getId() == R.id.i_am_left_button)
			{
				actionDrawerLayout();
			}
		}
	};

	private View.OnClickListener mBottomClick = new View.OnClickListener()  {
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			// Opens AlermAct for the current page's city only once that page has finished loading.
			// It then stores false for the hint setting and hides the hint, so the hint does not
			// come back.
			case R.id.toast_text:
				IamViewItem item = mListViews.get(mViewPager.getCurrentItem());
				if(item != null && item.hasFinishLoad())
				{
					Intent i = new Intent(mActivity, AlermAct.class);
					i.putExtra("isClick", true);
					i.putExtra("city", item.getLocation());
					i.putExtra("which", 1);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					mActivity.startActivity(i);
					mSettingsDB.putBooleanProperties("settings_i_am_bottom_layout", false);
					mBottomToastLayout.setVisibility(View.GONE);
				}
				else {
					toast(mActivity.getResources().getString(R.string.i_am_no_data));
				}
				break;
			}
		}
	};
	// #############################################################################################

	private boolean mPagerScroll = false;
	
	// #####################################  OnViewPagerTouch  ################################
	private class MyPagerTouchListener implements View.OnTouchListener
	{
		private GestureDetector mGestureDetector = new GestureDetector(getActivity(), new ViewGestureDetector());

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			//判断是否想要重新定位，如果需要的话，重置下面半圆并设置。
			if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
			{
				if(mCircleProgressBar.isRequesting())
				{
					resetCircleLayout(true, false);
				}
				if(getCircleMarginTop() > mCircleTop)
				{
					if(getCircleMarginTop() >= mRequestDistance)
					{
						resetCircleLayout(true, false);
					}
					else
					{
						resetCircleLayout(false, false);
					}
				}
				else
				{
					initCircleProgressBar();
				}
			}
			// The detector's result is returned, so the ViewPager still receives the event
			// whenever the detector does not report it handled.
			return mGestureDetector.onTouchEvent(event);
		}
	}
	// #############################################################################################

	private class ViewGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, 
				float distanceX, float distanceY)
		{
			// Once a pull or a page swipe is under way, only a pull keeps moving the spinner. A
			// new pull starts only on a purely vertical step, where distanceX is exactly 0.
			if(mCircleRequest || mPagerScroll)
			{
				if(mCircleRequest)
				{
					drawCircleProgress(distanceY);
				}
				else if(!mPagerScroll)
				{
					return super.onScroll(e1, e2, distanceX, distanceY);
				}
			}
			else if(Math.abs(distanceX) == 0 && Math.abs(distanceY) > 0)
			{
				drawCircleProgress(distanceY);
			}
			// Returning false leaves scrolls unconsumed, so horizontal swipes still change the
			// page.
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
				float velocityX, float velocityY)
		{
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * GestureDetector gives distanceY as the previous position minus the current one, so
		 * dragging down gives a negative value and halving it adds half the finger travel. A 20 px
		 * drag down gives distanceY -20 and moves the spinner 10 px down. The margin stops
		 * changing once it reaches half of mHeight.
		 */
		private void drawCircleProgress(float distanceY)
		{
			mCircleRequest = true;
			if(mCircleProgressBar.getVisibility() != View.VISIBLE)
			{
				mCircleProgressBar.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams lp = 
					(RelativeLayout.LayoutParams)mCircleProgressBar.getLayoutParams();
			if(lp.topMargin < mHeight / 2)
			{
				// 除以2是为了增加一个阻尼
				lp.topMargin += (int)(-distanceY / DAMP_PARAMETER);
				mCircleProgressBar.setLayoutParams(lp);
			}
			// While not yet refreshing, the spinner shows its arrow and fades in with the pull;
			// the arc follows the same fraction but is capped at 0.8.
			if(!mCircleProgressBar.isRequesting())
			{
				mCircleProgressBar.showArrow(true);
				float percent = getCircleDistancePercent();
				mCircleProgressBar.setAlpha(percent);
				if(percent >= 0.8)
					percent = 0.8f;
				mCircleProgressBar.setCircleProgress(0, percent, percent);
			}

		}
	}

	/**
	 * Set true by a pull or a show animation, and cleared only by initCircleProgressBar.
	 */
	private boolean mCircleRequest = false; //判断是否处于onScoll滑动

	// #####################################  ViewPager  ################################
	private class MyPagerAdapter extends PagerAdapter
	{
		/**
		 * Uses the position to find the view while it is still in mListViews, and otherwise falls
		 * back to the object the pager passes.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			MUtils.logD(getClass(), "destroy item ...");
			if(position < mListViews.size())
			{
				container.removeView(mListViews.get(position).getMainView());
			}
			else if(object != null && object instanceof View)
			{
				container.removeView((View)object);
			}
			else
			{
				MUtils.logD(getClass(), "remove：null");
			}
		}

		@Override
		public int getCount()
		{
			return mListViews.size();
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager destroy and recreate every page on each
			// notifyDataSetChanged, which the reorder and delete paths here rely on.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The page's main view is both the added child and the key object, matched by identity
			// in isViewFromObject; its title starts fully opaque.
			View view = mListViews.get(position).getMainView();
			if(view != null)
			{
				TextView text =(TextView)view.findViewById(R.id.title_text);
				if(text != null)
					text.setAlpha(1);
			}
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
		int centerWidth = 0;
		int unite = 0;

		public MyOnPageChangeListener()
		{
			// centerWidth is half the screen width and unite is a quarter of it.
			centerWidth = MUtils.getDisplaySize(getActivity()).widthPixels >> 1;
			unite = centerWidth >> 1;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Any page scroll counts as a swipe, which blocks a new pull in onScroll.
			mPagerScroll = true;
			if(!isHidden())
			{
				for(int i = 0, len = mViewPager.getChildCount(); i < len; i++)
				{
					View view = mViewPager.getChildAt(i);
					TextView text =(TextView)view.findViewById(R.id.title_text);

					if(text != null)
					{
						int[] location = new int[2];
						view.getLocationInWindow(location);
						int centerX = location[0] + view.getWidth()/2;
						// A title is opaque at the screen center and transparent once its page's
						// center is a quarter screen away. On a 1080 px screen, centerWidth is 540
						// and unite 270, so a page centered at 675 gives 135/270 = 0.5 and a title
						// alpha of 0.5.
						float alpha =  (float)Math.abs(centerWidth - centerX) / (float)unite;
						if(alpha < 0)
							alpha = 0;
						if(alpha > 1)
							alpha = 1;
						text.setAlpha(1 - alpha);
					}
				}
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// Changing page dismisses the spinner and recolors and redraws all pages; every page
			// except the first also gets firstShowRefresh.
			finishLoadding();
			resetIamViewClickCount();
			int current = mViewPager.getCurrentItem();
			IamViewItem item = mListViews.get(mViewPager.getCurrentItem());
			if(current != 0 && item != null)
				item.firstShowRefresh();
			Log.i("TAGG", "看viewpager滑动到第几个position===" + position);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
			// Only dragging counts as a swipe; settling or idle clears the flag.
			mPagerScroll = state == ViewPager.SCROLL_STATE_DRAGGING;
		}

	}
	// #############################################################################################

	private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener
	{
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset)
		{
			// Maps drawer travel onto the burger-arrow morph over 0..2. Opening from closed runs
			// from 0 to 1. After onDrawerOpened, closing uses 2 - slideOffset, so as slideOffset
			// falls from 1 to 0 the morph runs from 1 to 2, and halfway closed gives 1.5.
			mMaterialMenuIcon.setTransformationOffset(
					MaterialMenuDrawable.AnimationState.BURGER_ARROW,
					isDirectionLeft ? 2 - slideOffset : slideOffset);
		}

		@Override
		public void onDrawerOpened(View drawerView)
		{
			isDirectionLeft = true;
		}

		@Override
		public void onDrawerClosed(View drawerView)
		{
			isDirectionLeft = false;
		}
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		// Acts only on uris ending in "setting" and re-evaluates the circle point. It is visible
		// when point1 is true or missing, and otherwise only when point2 exists and is true.
		// Unlike onCreateView, a missing point2 here hides the point.
		super.onChange(selfChange, uri);
		String str = uri.toString();
		if(!str.endsWith("user") && str.endsWith("setting"))
		{
			if(mSettingsDB.getBooleanProperties("settings_i_am_back_point1", true))
			{
				mCirclePoint.setVisibility(View.VISIBLE);
			}
			else
			{
				if(mSettingsDB.checkHasEntry("settings_i_am_back_point2"))
				{
					if(mSettingsDB.getBooleanProperties("settings_i_am_back_point2", true))
					{
						mCirclePoint.setVisibility(View.VISIBLE);
					}
					else
					{
						mCirclePoint.setVisibility(View.GONE);
					}
				}
				else
				{
					mCirclePoint.setVisibility(View.GONE);
				}
			}
		}
	}

}
