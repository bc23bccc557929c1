/*
 * Shows a draggable floating button as a system overlay window, with two mirrored menus: item_lay
 * when the button is docked right, r_item_lay when docked left. Menu entries open signed web pages
 * in FloatWebActivity or a logout dialog. getInstance builds one instance, and its constructor
 * inflates the layout and adds it to the WindowManager. The layout, window params and manager are
 * static so the static hidFloat, ShowFloat and removeFloat can reach them, which means they need a
 * prior getInstance. Each touch restarts a 4-second Handler timer that collapses the menus and
 * swaps in the docked icon, and removeFloat clears the instance so the next getInstance builds a
 * new window.
 */
package com.belbevo.sdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarotia.sdk.utils.DyLog;
import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.domain.OnUserOutListener;
import com.belbevo.sdk.domain.ResultCode;
import com.belbevo.sdk.util.DialogUtil;
import com.belbevo.sdk.util.DimensionUtil;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.MResource;
import com.belbevo.sdk.util.Md5Util;

import org.json.JSONObject;

public class FloatViewImpl {

	/**
	 * Replaced on every getInstance call, unlike mContext, which is fixed at construction to the
	 * application context; it is passed to the logout dialog.
	 */
	private static Context mContext2;
	private Handler hendler;
	protected static final String TAG = "FloatActivity";

	/**
	 * Null before the first window is created and again after removeFloat; the static show, hide
	 * and remove methods dereference it without a check.
	 */
	private static RelativeLayout mFloatLayout;
	/**
	 * Not cleared by removeFloat, so a rebuilt window starts at the last dragged position, because
	 * createFloatView zeroes x and y only when this is null.
	 */
	private static WindowManager.LayoutParams wmParams;
	private Context mContext;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams params;
	private static WindowManager mWindowManager;

	private ImageView mFloatView;

	/**
	 * Holds "right" or "left", set when a drag ends. It picks which menu a tap opens and which
	 * idle icon the timer shows, and being static it survives removeFloat.
	 */
	private static String floadPosition = "right";

	private View.OnClickListener onclick;
	/**
	 * Whether a menu is open; cleared by the timer, by outside touches, by the close icons and by
	 * a second tap on the button.
	 */
	private boolean isItemLayVisible = false;
	private LinearLayout item_lay, float_item_user_lay, float_item_gift_lay,
			float_item_server_lay, float_item_bbs_lay,float_item_user_out;
	private ImageView float_item_id;
	public static OnUserOutListener userOutListener;
	/**
	 * Read only while views are bound in init(), so changing it affects only windows created
	 * afterwards.
	 */
	public static boolean float_logout_visible = false;
	private LinearLayout r_item_lay, r_float_item_user_lay,
			r_float_item_gift_lay, r_float_item_server_lay,
			r_float_item_bbs_lay,r_float_item_user_out;
	private ImageView r_float_item_id;
	private boolean isShow = false;
	private boolean isExist = false;

	private int density = 0;
	boolean isOne = true;
	private final int MOBILE_QUERY = 1;
	private int mWidth, mHeight;
	private int mStatusHeight;

	/**
	 * Set in doInBackground and cleared in onPostExecute; while set, the logout callback starts no
	 * new request.
	 */
	private boolean isLogouting = false;

	private static FloatViewImpl instance = null;

	/**
	 * Only the first call constructs the window; later calls just replace mContext2 and return the
	 * same object until removeFloat resets it.
	 */
	public static synchronized FloatViewImpl getInstance(Context context) {
		if (instance == null) {
			instance = new FloatViewImpl(context);
		}
		mContext2 = context;
		return instance;
	}

	private FloatViewImpl(Context context) {
		// A Handler created without a Looper binds to the calling thread's looper, so the first
		// getInstance must run on a thread that has one.
		hendler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The idle timer fired: does nothing if the window is gone; otherwise it closes
				// both menus and shows the edge icon for the current side, using the red variant
				// when YTAppService.isCanGetGift is true.
				case MOBILE_QUERY:
					if (mWindowManager != null && mFloatLayout != null) {
						item_lay.setVisibility(View.GONE);
						r_item_lay.setVisibility(View.GONE);
						isItemLayVisible = false;
						if (floadPosition.equals("right")) {
							if (YTAppService.isCanGetGift) {
								mFloatView.setImageResource(MResource
										.getIdByName(mContext, "drawable",
												"dysdk_fload_right_red"));
							} else {
								mFloatView.setImageResource(MResource
										.getIdByName(mContext, "drawable",
												"dysdk_fload_right"));
							}
						} else {

							if (YTAppService.isCanGetGift) {
								mFloatView.setImageResource(MResource
										.getIdByName(mContext, "drawable",
												"dysdk_fload_left_red"));
							} else {
								mFloatView.setImageResource(MResource
										.getIdByName(mContext, "drawable",
												"dysdk_fload_left"));
							}

						}
					}
					break;

				}
			}

		};

		// One listener serves every clickable view and dispatches by comparing view ids.
		onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == mFloatView.getId()) {
					if (!isItemLayVisible) {
						if (floadPosition.equals("right")) {
							item_lay.setVisibility(View.VISIBLE);
						} else {
							r_item_lay.setVisibility(View.VISIBLE);
						}
						isItemLayVisible = true;
					} else if (isItemLayVisible) {
						item_lay.setVisibility(View.GONE);
						r_item_lay.setVisibility(View.GONE);
						isItemLayVisible = false;
					}
				} else if (v.getId() == float_item_id.getId()||v.getId() == r_float_item_id.getId()) {
					item_lay.setVisibility(View.GONE);
					r_item_lay.setVisibility(View.GONE);
					isItemLayVisible = false;
				} else if (v.getId() == float_item_user_lay.getId()||v.getId() == r_float_item_user_lay.getId()) {
					hidFloat();
					// url() dereferences YTAppService.userinfo, so these entries need a logged-in
					// user; the service page below is opened unsigned.
					web("用户中心", url("http://api.example/cysdkfloat/user.php"));
				} else if (v.getId() == float_item_gift_lay.getId()
						|| v.getId() == r_float_item_gift_lay.getId()) {
					hidFloat();
					web("福利中心", url("http://api.example/cysdkfloat/giftList.php"));
				} else if (v.getId() == float_item_server_lay.getId()
						|| v.getId() == r_float_item_server_lay.getId()) {
					hidFloat();
					web("客服中心", "http://api.example/cysdkfloat/kefu.php");
				} else if (v.getId() == float_item_bbs_lay.getId()
						|| v.getId() == r_float_item_bbs_lay.getId()) {
					hidFloat();
					web("论坛", url("http://forum.example/forum.php"));
				} else if (v.getId() == float_item_user_out.getId()
						|| v.getId() == r_float_item_user_out.getId()) {
					hidFloat();
					DialogUtil.logoutDialog(mContext2,
							new DialogUtil.logoutListener() {

								@Override
								public void dismiss() {
									// Closing the dialog restores the overlay hidden above.
									ShowFloat();
								}

								@Override
								public void logout() {
									// Ignored when no user is stored or a logout is already
									// running.
									if (YTAppService.userinfo != null&&!isLogouting) {
										new AsyncTask<Void, Void, Void>() {
											ResultCode resultcode = new ResultCode();

											@Override
											protected Void doInBackground(
													Void... params) {
												isLogouting = true;
												JSONObject json = YTAppService.userinfo
														.outInfoToJson();
												// The request runs off the main thread, and the
												// returned code is checked afterwards on the main
												// thread, where 1 counts as success.
												resultcode = GetDataImpl
														.getInstance(mContext)
														.loginOut(
																json.toString());
												return null;
											}

											@Override
											protected void onPostExecute(
													Void result) {
												super.onPostExecute(result);
												isLogouting = false;
												if (resultcode.code == 1) {

													// On success the login state is cleared and the
													// window removed; since removeFloat also nulls
													// instance, the next getInstance rebuilds
													// everything.
													YTAppService.isLogin = false;
													YTAppService.userinfo = null;
													// 退出登录成功，移除悬浮窗口
													removeFloat();
													if (userOutListener != null) {
														userOutListener
																.useroutSuccess(
																		1,
																		"用户退出登录成功");
													}
												} else {
													if (userOutListener != null) {
														userOutListener
																.useroutFail(
																		-1,
																		"用户退出登录失败");
													}
												}

											}

										}.execute();

									}

								}

								@Override
								public void gift() {
									hidFloat();
									web("福利中心",
											url("http://api.example/cysdkfloat/giftList.php"));
								}



								@Override
								public void bbs() {
									hidFloat();
									web("论坛", url("http://forum.example/forum.php"));

								}



							});
				}
			}
		};

		// The window is built with the application context, so mContext is always that, not the
		// context given to getInstance.
		init(context.getApplicationContext());
	}

	protected void init(Context context) {
		mContext = context;
		createFloatView();
	}

	private void createFloatView() {

		// Only the very first creation places the window at x=0, y=0.
		if (wmParams == null) {
			wmParams = new WindowManager.LayoutParams();
			wmParams.x = 0;
			wmParams.y = 0;
		}
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);

		// TYPE_PHONE puts the view above other apps. FLAG_NOT_FOCUSABLE leaves key input to the
		// window behind, and FLAG_WATCH_OUTSIDE_TOUCH makes touches elsewhere arrive as
		// ACTION_OUTSIDE. With gravity RIGHT, x counts leftward from the right edge, and y is an
		// offset from the vertical centre.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		wmParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		mWidth = DimensionUtil.getWidth(mContext);
		mHeight = DimensionUtil.getHeight(mContext);
		// Comes out as -1 if the lookup fails; in the drag math -1 / 2 is 0 in integer division,
		// so no correction is applied then.
		mStatusHeight = getStatusHeight(mContext);
		DyLog.msg("X:"+wmParams.x+", Y:"+wmParams.y);
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		this.inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFloatLayout = (RelativeLayout) inflater.inflate(
				MResource.getIdByName(mContext, "layout",
						"dysdk_float_layout"), null);

		mFloatLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the overlay collapses the menus and restarts the idle timer;
				// returning false leaves the event unconsumed.
				if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
					r_item_lay.setVisibility(View.GONE);
					item_lay.setVisibility(View.GONE);
					isItemLayVisible = false;
					resetTime();
				}
				return false;
			}
		});
		mWindowManager.addView(mFloatLayout, wmParams);

		init();
		// Starts the timer at once, so a fresh window switches to its docked icon after 4 seconds
		// even without a touch.
		resetTime();
	}

	private void init() {
		mFloatView = (ImageView) mFloatLayout.findViewById(MResource
				.getIdByName(mContext, "id", "iv_float"));
		params = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();

		item_lay = (LinearLayout) mFloatLayout.findViewById(MResource
				.getIdByName(mContext, "id", "item_lay"));
		r_item_lay = (LinearLayout) mFloatLayout.findViewById(MResource
				.getIdByName(mContext, "id", "r_item_lay"));
		float_item_id = (ImageView) mFloatLayout.findViewById(MResource
				.getIdByName(mContext, "id", "float_item_id"));
		r_float_item_id = (ImageView) mFloatLayout.findViewById(MResource
				.getIdByName(mContext, "id", "r_float_item_id"));
		// 右边显示
		float_item_user_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"float_item_user_lay"));
		float_item_gift_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"float_item_gift_lay"));
		float_item_server_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"float_item_server_lay"));
		float_item_bbs_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"float_item_bbs_lay"));
		float_item_user_out = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"float_item_user_out"));
		float_item_user_out.setVisibility(float_logout_visible ? View.VISIBLE
				: View.GONE);

		// 左边显示
		r_float_item_user_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"r_float_item_user_lay"));
		r_float_item_gift_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"r_float_item_gift_lay"));
		r_float_item_server_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"r_float_item_server_lay"));
		r_float_item_bbs_lay = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"r_float_item_bbs_lay"));
		r_float_item_user_out = (LinearLayout) mFloatLayout
				.findViewById(MResource.getIdByName(mContext, "id",
						"r_float_item_user_out"));
		r_float_item_user_out.setVisibility(float_logout_visible ? View.VISIBLE
				: View.GONE);
		// An UNSPECIFIED measure fills in mFloatView's measured size, which the drag math uses.
		mFloatLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		mFloatView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Pressing cancels any pending idle message and shows the full, undocked icon.
				case MotionEvent.ACTION_DOWN:

					hendler.post(new Runnable() {

						@Override
						public void run() {
							hendler.removeMessages(MOBILE_QUERY);
							mFloatView.setImageResource(MResource
									.getIdByName(mContext, "drawable",
											"dysdk_fload"));
						}
					});

					break;
				case MotionEvent.ACTION_MOVE:

					wmParams.alpha = 10;
					// Converts the raw touch point into a right-based offset centred on the icon.
					// For example, with mWidth 1080, rawX 500 and an icon 100 wide, x = 1080 - 500
					// - 50 = 530.
					wmParams.x = mWidth - (int) event.getRawX()
							- mFloatView.getMeasuredWidth() / 2;

					// Converts rawY into an offset from the screen centre. With rawY 800, status
					// bar 60, mHeight 1920 and an icon 100 high, y = 800 + 30 - 960 - 50 = -180,
					// which is 180 px above centre.
					wmParams.y = (int) event.getRawY() + mStatusHeight / 2
							- mHeight / 2 - mFloatView.getMeasuredHeight() / 2;

					System.out.println("wmParams.x" + wmParams.x);
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					break;
				case MotionEvent.ACTION_UP:
					item_lay.setVisibility(View.GONE);
					r_item_lay.setVisibility(View.GONE);
					// snap to the nearer screen edge
					if (((int) event.getRawX() + mFloatView.getMeasuredWidth()
							/ 2) < mWidth / 2) {
						wmParams.x = mWidth;
						floadPosition = "left";
					} else {
						wmParams.x = 0;
						floadPosition = "right";
					}

					mWindowManager.updateViewLayout(mFloatLayout, wmParams);

					resetTime();
					break;

				default:
					break;
				}
				// Not consuming the event lets the view's own click handling run, which is how a
				// tap reaches onclick.
				return false;
			}
		});

		mFloatView.setOnClickListener(onclick);
		float_item_id.setOnClickListener(onclick);
		float_item_gift_lay.setOnClickListener(onclick);
		float_item_server_lay.setOnClickListener(onclick);
		float_item_bbs_lay.setOnClickListener(onclick);
		float_item_user_lay.setOnClickListener(onclick);
		float_item_user_out.setOnClickListener(onclick);
		r_float_item_id.setOnClickListener(onclick);
		r_float_item_gift_lay.setOnClickListener(onclick);
		r_float_item_server_lay.setOnClickListener(onclick);
		r_float_item_bbs_lay.setOnClickListener(onclick);
		r_float_item_user_lay.setOnClickListener(onclick);
		r_float_item_user_out.setOnClickListener(onclick);
	}

	@SuppressWarnings("deprecation")
	private void resetTime() {
		// Removing first keeps at most one pending message, so each call restarts a full 4000 ms
		// countdown instead of adding another.
		hendler.removeMessages(MOBILE_QUERY);
		Message msg = hendler.obtainMessage(MOBILE_QUERY);
		hendler.sendMessageDelayed(msg, 4000);
	}

	public static void hidFloat() {
		// Only hides the view; the window stays attached and keeps its position.
		mFloatLayout.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	public static void removeFloat() {
		// Above KITKAT_WATCH the view is detached from the WindowManager; on older levels only its
		// children are removed. In both cases the static references are then nulled.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT_WATCH){
			mWindowManager.removeView(mFloatLayout);
		}else{
			mFloatLayout.removeAllViews();
		}
		mFloatLayout=null;
		instance = null;
	}

	public static void ShowFloat() {
		mFloatLayout.setVisibility(View.VISIBLE);
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public boolean isShow() {
		return isShow;
	}

	public String url(String url) {
		String appkey = "YOUR_APP_KEY";
		String time = String.valueOf(System.currentTimeMillis());
		// Drops the last three digits of the millisecond clock to get whole seconds, so a value of
		// 12345678 ms becomes "12345".
		time = time.substring(0, time.length() - 3);
		String s = "username=" + YTAppService.userinfo.username + "&appkey="
				+ appkey + "&logintime=" + time;
		// The signature is the MD5 of username, appkey and logintime; the appkey goes into the
		// hash but never into the query string.
		s = Md5Util.md5(s);
		String url1 = url + "?gameid=" + YTAppService.gameid + "&username="
				+ YTAppService.userinfo.username + "&logintime=" + time
				+ "&sign=" + s;
		return url1;
	}

	public void web(String name, String url) {
		Intent intent_view = new Intent(mContext, FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		// NEW_TASK is needed because mContext is the application context, not an Activity.
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent_view);
	}

	public int getStatusHeight(Context context) {

		int statusHeight = -1;
		try {
			// Reads the status_bar_height resource id by reflection on the platform's internal
			// R$dimen class, then resolves it to pixels; any failure is caught and logged.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

}
