/*
 * Entry screen that decides between a one-time guide and going straight on to LaunchActivity,
 * using a saved first-start flag. An instance that is not the root of its task closes at once. On
 * later starts it checks runtime permissions on Android M and newer (or skips them on older
 * versions) and, once all are granted, moves on through startbutton. On a first start it builds a
 * four-page ViewPager guide with indicator dots and still asks for missing permissions, but stays
 * on the guide. A denied permission leads to a non-cancelable dialog that opens the app's settings
 * page, and on return permissions are checked again; startbutton clears the first-start flag in
 * both places it is kept, opens LaunchActivity and finishes this screen.
 */
package com.dorratra.module.oa.welcome.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.dorratra.androidfwk.utils.xmpp.model.DLSaveValue;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.DLCommandController;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.update.activity.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeViewpager extends OABaseActivity {

	private ImageView mPage0;
	private ImageView mPage1;
	private ImageView mPage2;
	private ImageView mPage3;
	private ImageView mPage4;
	private ImageView mPage5;
	private ImageView mPage6;
	private ImageView mPage7;
	private ImageView mPage8;
	private ImageView mPageImg;

	private ViewPager mViewPager;
	private PagerTitleStrip mPagerTitleStrip;
	/**
	 * Compared with the new position in onPageSelected to tell a forward move from a backward one;
	 * 0 matches the pager's first page.
	 */
	private int currIndex = 0;// 当前页卡编号
	private DLCommandController dlcc;
	/**
	 * Set only on a first start, before setupViewpager, which is the only path that builds the
	 * adapter whose fallback View needs it.
	 */
	private Context context;

    /**
     * Value 111 lets onRequestPermissionsResult ignore results of any other request.
     */
    protected final int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 111;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // When the activity is started into a task that already has activities below it, it closes
        // at once instead of running the start flow a second time.
        if (!isTaskRoot()) {
            this.finish();
            return;
        }

        //重新启动应用时附带的提示消息
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Optional extra; without it no toast is shown.
			String dialogMsg = extras.getString("ReLaunchApplicationMSG");
			if (dialogMsg != null)
				CommUtil.showShortToast(dialogMsg);
		}

		setContentView(R.layout.welcome_activity_welcomeviewpager);


		// The flag stays true until startbutton stores false, so every start before that shows the
		// guide.
		if (!DLSaveValue.getAPPIsFirstStart(this)) {//不是第一次打开APP

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                WelcomeViewpager.this.checkPermission();
            } else {
                // Below M permissions are granted at install time, so the check is skipped. The
                // new Button is only a placeholder argument, since startbutton does not read its
                // parameter.
                startbutton(new Button(this));
            }

			return;
		} else {//第一次打开APP
	        context = this;
			mViewPager = (ViewPager) findViewById(R.id.welcome_welcomeviewpager_viewpager);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			mPagerTitleStrip = (PagerTitleStrip) findViewById(R.id.welcome_welcomeviewpager_pagertitle);
			mPageImg = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page_now);
			mPage0 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page0);
			mPage1 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page1);
			mPage2 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page2);
			mPage3 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page3);
			mPage4 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page4);
			mPage5 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page5);
			mPage6 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page6);
			mPage7 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page7);
			mPage8 = (ImageView) findViewById(R.id.welcome_welcomeviewpager_page8);
			// Must come after the findViewById calls because it sets the adapter on mViewPager.
			setupViewpager();

			// On a first start the guide stays on screen even if all permissions are granted:
			// checkPermission goes on by itself only on later starts.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			    WelcomeViewpager.this.checkPermission();
			}
		}
	}

    /**
     * Reached only on M and newer, where checkSelfPermission and requestPermissions exist; the
     * settings path in onActivityResult comes only after a request made here. Example: with only
     * CAMERA and RECORD_AUDIO denied, a two-element array is requested.
     */
    private void checkPermission() {
        int cCRE = checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
        int cCWE = checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        int readPhoneState = checkSelfPermission("android.permission.READ_PHONE_STATE");
        int cCAM = checkSelfPermission("android.permission.CAMERA");//相机
        int recordAudioState = checkSelfPermission("android.permission.RECORD_AUDIO");

        List<String> permissions = new ArrayList<>();

        if (cCRE != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        if (cCWE != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        if (readPhoneState != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.READ_PHONE_STATE");
        if (cCAM != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.CAMERA");
        if (recordAudioState != PackageManager.PERMISSION_GRANTED)
            permissions.add("android.permission.RECORD_AUDIO");

        // Only permissions not yet granted are requested; if none are missing, a later start moves
        // on at once (a first start stays on the guide).
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
        } else if (!DLSaveValue.getAPPIsFirstStart(this)) {
            startbutton(new Button(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_SOME_FEATURES_PERMISSIONS) {


            boolean ok = false;

            // An empty results array leaves ok false, so it is treated as a refusal and the
            // warning dialog appears.
            if (grantResults.length > 0) {

                ok = true;

                for (int i : grantResults) {
                    // -1 is PackageManager.PERMISSION_DENIED; a single denial fails the whole set,
                    // e.g. {0, 0, -1} gives false.
                    if (i == -1)
                        ok = false;
                }
            }

            if (!ok) {
                showWaringDialog();
            } else {

                //第一次运行的话, 按确定后启动向导页
                if (!DLSaveValue.getAPPIsFirstStart(WelcomeViewpager.this)) {//不是第一次打开APP

                    startbutton(new Button(this));
                }
            }
        }
    }

    private void showWaringDialog() {
        // With setCancelable(false) and no negative button, the dialog can only be left through
        // the settings button.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setCancelable(false)
                .setMessage("当前应用缺少必要权限。\n请点击设置-权限打开所需要的权限。")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        // Code 101 is matched in onActivityResult when the settings page returns.
                        startActivityForResult(intent, 101);
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //权限设置页返回
        if (requestCode == 101) {
            // 0 is Activity.RESULT_CANCELED, the result an activity returns unless it sets another
            // one. Checking again requests whatever is still missing, so the request and dialog
            // can repeat until everything is granted.
            if (resultCode == 0) {
                checkPermission();
            }
        }
    }

    // 定义一个ViewPager页面适配器
	private void setupViewpager() {
		// Four guide pages, each inflated when the pager asks for it and removed again in
		// destroyItem; the page view itself serves as the key that isViewFromObject compares.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;// 此方法用来判断显示的是否是同一张图片，这里将两个参数相比较返回即可
			}

			@Override
			public int getCount() {
				// Positions 0 to 3 match the four layout cases in instantiateItem.
				return 4;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@SuppressLint("InflateParams")
			@Override
			public Object instantiateItem(View container, int position) {
				try {
					LayoutInflater mInflater = getLayoutInflater();
					View layout = null;
					// Any position outside 0 to 3 leaves layout null; like a failed inflate, that
					// case ends in the catch below.
					switch (position) {
						case 0 :
							layout = mInflater.inflate(R.layout.welcome_view1,null, false);
							break;
						case 1 :
							layout = mInflater.inflate(R.layout.welcome_view2,null, false);
							break;
						case 2 :
							layout = mInflater.inflate(R.layout.welcome_view3,null, false);
							break;
						case 3 :
							layout = mInflater.inflate(R.layout.welcome_view4,null, false);
							break;
					}
					((ViewPager) container).addView(layout, 0);// 将新建的视图添加到容器中
					return layout;
				} catch (Exception e) {
					e.printStackTrace();
					// The fallback View is returned without being added to the container.
					return new View(context);
				}

			}

		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	// 页卡滑动监听
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
				case 0 :
					// Each case marks its own dot as current and resets only the dots on either
					// side, which fits a move of one page.
					mPage0.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position + 1) {
						// Offsets in the TranslateAnimation constructor are in pixels, 20 per
						// page: going back from page 1 to 0 gives a move from 20 to 0.
						animation = new TranslateAnimation(1 * 20, 0 * 20, 0, 0);
					}
					break;
				case 1 :
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage0.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					// Two checks, one per direction: coming from page 0 gives a move from 0 to 20,
					// coming from page 2 a move from 40 to 20.
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(0 * 20, 1 * 20, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(2 * 20, 1 * 20, 0, 0);
					}
					break;
				case 2 :
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage1.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					mPage3.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(1 * 20, 2 * 20, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(3 * 20, 2 * 20, 0, 0);
					}
					break;
				case 3 :
					mPage3.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage4.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					mPage2.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(2 * 20, 3 * 20, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(4 * 20, 3 * 20, 0, 0);
					}
					break;
				case 4 :
					mPage4.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage3.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					mPage5.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(3 * 20, 4 * 20, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(5 * 20, 4 * 20, 0, 0);
					}
					break;
				case 5 :
					mPage5.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage4.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					mPage6.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(4 * 20, 5 * 20, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(6 * 20, 5 * 20, 0, 0);
					}
					break;
				case 6 :
					mPage6.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage5.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					mPage7.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(5 * 20, 6 * 20, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(7 * 20, 6 * 20, 0, 0);
					}
					break;
				case 7 :
					mPage7.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage8.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					mPage6.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(6 * 20, 7 * 20, 0, 0);
					} else if (currIndex == position + 1) {
						animation = new TranslateAnimation(8 * 20, 7 * 20, 0, 0);
					}
					break;
				case 8 :
					mPage8.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_current));
					mPage7.setImageDrawable(getResources().getDrawable(
							R.drawable.welcome_page_normal));
					if (currIndex == position - 1) {
						animation = new TranslateAnimation(7 * 20, 8 * 20, 0, 0);
					}
					break;
				default :
					break;
			}
			// Updated only after the switch, so each case compares against the page selected
			// before this one.
			currIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
				animation.setDuration(300);// 动画持续时间0.3秒
			}
		}
	}

	public void startbutton(View v) {

		// Public with a View parameter, the form of a click handler; the argument is never read.
		// Storing false means the next start skips the guide.
		DLSaveValue.setAPPIsFirstStart(getApplicationContext(), false);
		// the sign-in screen reads the flag from the login config held since the launch
		CommUtil.getLoginConfig().setFirstStart(false);

        startActivity(new Intent(this, LaunchActivity.class));
        // Finishing here means LaunchActivity does not lead back to this screen.
        this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

    /**
     * 是否需要向用户申请权限.
     */
    private boolean shouldRequest1() {

        return false;
    }
}
