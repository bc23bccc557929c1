/*
 * Keeps one shared loading dialog with a spinning image in static fields, and builds the logout
 * and exit prompts and a role info alert. showDialog creates the loading dialog through init only
 * when none is showing. dismissDialog hides it and clears the reference, so the next show builds a
 * fresh one. The logout and exit dialogs have their own static fields and share static button
 * fields. Each of their buttons or a back press first calls recycle to tear both down before
 * acting. setDialogSize scales a shown dialog's window to the screen.
 */
package com.belbevo.sdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarotia.sdk.bean.RoleInfo;
import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.floatwindow.FloatViewImpl;

public class DialogUtil {

	/**
	 * Shared by logoutDialog and exitDialog: btnClose is reassigned by whichever was built last,
	 * so the click handlers compare ids against the most recently built views.
	 */
	private static Button btnClose, btnBbs, btnGift, btnLogout;
	private static Button btnExit;
	
	/**
	 * The single loading dialog; null before the first init and after dismissDialog. tv_msg and
	 * iv_pd point into its layout.
	 */
	private static Dialog dialog;
	private static TextView tv_msg;
	private static ImageView iv_pd;
	private static View view;
	
	/**
	 * Builds a new loading dialog and rebinds tv_msg and iv_pd to its views. It starts
	 * non-cancelable, so back and outside touches leave it up until dismissDialog.
	 */
	private static void init(Context context){
		dialog = new Dialog(context, MResource.getIdByName(context,"style", "dysdk_customDialog"));
		view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","dysdk_ttw_pd"), null);
		iv_pd = (ImageView) view.findViewById(MResource.getIdByName(
				context,"id", "iv_circle"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		tv_msg =  (TextView) view.findViewById(MResource.getIdByName(context,
				"id", "tv_msg"));
		dialog.setContentView(view);
	}
	
	
	/**
	 * 显示加载框
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showDialog(final Context context,final  String msg) {

			// A loading dialog that is still showing is kept, and only its message changes.
			if (!isShowing()) {
				init(context);
			}
			// Runs on every call, so a repeated call while the dialog is up just swaps the text.
			tv_msg.setText(msg);
			if (dialog != null && !dialog.isShowing()) {
				System.out.println("showDialog showDialog");
				// The spinner starts only when the dialog is about to appear, so an image that is
				// already spinning is not restarted.
				iv_pd.startAnimation(rotaAnimation());
				dialog.show();
			}
	}
	
	/**
	 * 
	 * @param ctx
	 * @param cansable 加载框是否可取消
	 * @param msg
	 */
	public static void showDialog(final Context ctx, final boolean cansable,final String msg) {
		
			if (!isShowing()) {
				init(ctx);
			}
			tv_msg.setText(msg);
			if (dialog != null && !dialog.isShowing()) {
				// Cancelability is applied only when the dialog is newly shown; a call made while
				// it is already up keeps the earlier setting.
				dialog.setCancelable(cansable);
				iv_pd.startAnimation(rotaAnimation());
				dialog.show();
			}
	}


	/**
	 * Builds and shows a separate loading dialog that is not stored in the static fields, so
	 * isShowing and dismissDialog do not see it; the caller must keep the returned dialog and
	 * dismiss it.
	 */
	public static Dialog craeteDialog(final Context ctx, boolean cansable,final String msg) {
		Dialog dialog = new Dialog(ctx, MResource.getIdByName(
				ctx,"style", "dysdk_customDialog"));
		View view = LayoutInflater.from(ctx).inflate(
				MResource.getIdByName(
						ctx,"layout", "dysdk_ttw_pd"), null);
		ImageView iv_pd = (ImageView) view.findViewById(MResource.getIdByName(
				ctx,"id", "iv_circle"));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_msg =  (TextView) view.findViewById(MResource.getIdByName(ctx,
				"id", "tv_msg"));
		dialog.setContentView(view);
		tv_msg.setText(msg);
		if (dialog != null && !dialog.isShowing()) {
			dialog.setCancelable(cansable);
			iv_pd.startAnimation(rotaAnimation());
			dialog.show();
		}
		return dialog; 
	}
	
	
	private static Dialog logoutDialog;
	private static Dialog exitDialog;
	
	/**
	 * 显示注销对话框
	 * @param ctx
	 * @param eListener
	 */
	public static void logoutDialog(final Context ctx,final logoutListener eListener) {
		// Each call replaces the static reference with a new dialog; an earlier one is not
		// dismissed here.
		logoutDialog = new Dialog(ctx, MResource.getIdByName(ctx,"style",
				"MyDialog"));
		View view = LayoutInflater.from(ctx).inflate(
				MResource.getIdByName(ctx,"layout", "dysdk_ttw_logout_dialog"), null);

		btnClose  = (Button) view.findViewById(MResource.getIdByName(ctx, "id", "btn_close"));
		btnBbs    = (Button) view.findViewById(MResource.getIdByName(ctx, "id", "btn_bbs"));
		btnGift   = (Button) view.findViewById(MResource.getIdByName(ctx, "id", "btn_gift"));
		btnLogout = (Button) view.findViewById(MResource.getIdByName(ctx, "id", "btn_exit"));

		// One handler serves all four buttons by matching view ids. recycle runs before each
		// callback, so the dialog is gone when the listener acts.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(btnClose != null && v.getId() == btnClose.getId()){
					recycle();
					eListener.dismiss();
				}
				if(btnBbs != null && v.getId() == btnBbs.getId()){
					recycle();
					eListener.bbs();
				}
				if(btnGift != null && v.getId() == btnGift.getId()){
					recycle();
					eListener.gift();
				}
				if(btnLogout != null && v.getId() == btnLogout.getId()){
					recycle();
					eListener.logout();
				}
			}
		};
		
		btnClose.setOnClickListener(onClickListener);
		btnBbs.setOnClickListener(onClickListener);
		btnGift.setOnClickListener(onClickListener);
		btnLogout.setOnClickListener(onClickListener);
		
		logoutDialog.setCancelable(true);
		// A back press also tears the dialog down and reports it as dismiss, the same as
		// btn_close.
		logoutDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				recycle();
				eListener.dismiss();
			}
		});
		logoutDialog.setCanceledOnTouchOutside(false);
		logoutDialog.setContentView(view);
		logoutDialog.getWindow().setGravity(Gravity.CENTER);
		if (logoutDialog != null && !logoutDialog.isShowing()) {
			logoutDialog.show();
			// Sizing comes after show and applies the screen-relative width and height to the
			// window.
			setDialogSize(ctx, logoutDialog);
		}
	}
	
	
	public static void exitDialog(final Context ctx, final OnExitListener eListener){
		exitDialog = new Dialog(ctx, MResource.getIdByName(ctx,"style", "MyDialog"));
		View view = LayoutInflater.from(ctx).inflate(
				MResource.getIdByName(ctx,"layout", "dysdk_ttw_exit_dialog"), null);

		btnClose = (Button) view.findViewById(MResource.getIdByName(ctx, "id", "btn_resume"));
		btnExit  = (Button) view.findViewById(MResource.getIdByName(ctx, "id", "btn_exit"));		

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(btnClose != null && v.getId() == btnClose.getId()){
					recycle();
					// Resume restores the floating window only for a logged-in user and does not
					// call the listener.
					if(YTAppService.isLogin){
						FloatViewImpl.ShowFloat();
					}
				}
				if(btnExit != null && v.getId() == btnExit.getId()){
					recycle();
					// success runs before System.exit(0) ends the process, so it is the listener's
					// last chance to act.
					eListener.success();
					System.exit(0);
				}
			}
		};
		
		btnClose.setOnClickListener(onClickListener);
		btnExit.setOnClickListener(onClickListener);
		
		exitDialog.setCancelable(true);
		exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				recycle();  // 回收Dialog
				// A back press acts like resume and then reports fail.
				if(YTAppService.isLogin){
					FloatViewImpl.ShowFloat();
				}
				eListener.fail();
			}
		});
		exitDialog.setCanceledOnTouchOutside(false);
		exitDialog.setContentView(view);
		exitDialog.getWindow().setGravity(Gravity.CENTER);
		if (exitDialog != null && !exitDialog.isShowing()) {
			exitDialog.show();
			setDialogSize(ctx, exitDialog);
		}
	}
	
	/**
	 * Can be called when neither dialog exists. Each one that does exist is closed and its field
	 * cleared, so a second call does nothing.
	 */
	public static void recycle(){
		if(logoutDialog != null){
			logoutDialog.setOnCancelListener(null); // closing is not a cancel, so no listener runs twice
			logoutDialog.dismiss();
			logoutDialog.cancel();
			logoutDialog = null;
		}
		if(exitDialog != null){
			exitDialog.setOnCancelListener(null);
			exitDialog.dismiss();
			exitDialog.cancel();
			exitDialog = null;
		}
	}
		
	/**
	 * 隐藏加载框
	 * 
	 * @throws Exception
	 */
	public static void dismissDialog() throws Exception {
		// Does nothing when the dialog is absent or already hidden. Clearing dialog makes the next
		// showDialog call init again.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("showDialog dismiss");
			dialog.dismiss();
			iv_pd.clearAnimation();
			dialog = null ; 
		}
	}

	
	/**
	 * 隐藏加载框
	 * 
	 * @throws Exception
	 */
	public static void dismissDialog(Context context) throws Exception {
			if (dialog != null && dialog.isShowing()) {
				System.out.println("showDialog dismiss");
				dialog.dismiss();
				iv_pd.clearAnimation();
				dialog = null ; 
			}
	}

	
	/**
	 * 动画
	 * @return
	 */
	public static  Animation rotaAnimation() {
		// Turns from 0 to 355 degrees around the view's centre, with pivots at half its own width
		// and height. The linear interpolator keeps the speed even.
		RotateAnimation ra = new RotateAnimation(0, 355, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		ra.setInterpolator(lir);
		ra.setDuration(888);// 设置周期
		// Each turn lasts 888 ms and restarts from 0 without end, so the spin stops only through
		// clearAnimation in dismissDialog.
		ra.setRepeatCount(Animation.INFINITE);// 设置重复次数
		ra.setStartOffset(0);
		ra.setRepeatMode(Animation.RESTART);
		return ra;
	}
	
	
	public static boolean isShowing(){
		// False when no loading dialog was built or after dismissDialog cleared it.
		return ((dialog != null)) ? dialog.isShowing() : false ; 
	}
	
	/**
	 * Shows the role's toString text in a plain alert whose OK button just closes it.
	 */
	public static void showRoleInfoDialog(Context context, RoleInfo roleInfo) {
		new AlertDialog.Builder(context)
				.setTitle("\u89d2\u8272\u66f4\u65b0\u4fe1\u606f") //角色更新信息.
				.setMessage(roleInfo.toString())
				.setPositiveButton("\u786e\u5b9a", null) //确定.
				.create().show();
	}


	public static void setDialogSize(Context context, Dialog dialog){
		Window dialogWindow = dialog.getWindow();
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Example: a 1080x1920 portrait screen gives height (int)(1920*0.4)=768 and width
		// (int)(1080*0.8)=864; the cast truncates fractions.
		if(isScreenOriatationPortrait(context)){
			p.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
		}else{
			p.height = (int) (d.getHeight() * 0.7); // 高度设置为屏幕的0.7
		}
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
	}
	

	
	/**
	 * Any value other than portrait, such as landscape or undefined, returns false, and
	 * setDialogSize then uses the 0.7 height.
	 */
	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

    /**
     * Callbacks from exitDialog: success on the exit button just before the process ends, and fail
     * on a back press.
     */
    public interface OnExitListener {
    	public void success();
    	
    	public void fail();
    }

    /**
     * Callbacks from logoutDialog, each called after the dialog is torn down: btn_bbs gives bbs,
     * btn_gift gives gift, btn_exit gives logout, and btn_close or a back press gives dismiss.
     */
    public interface logoutListener {
    	public void bbs();
    	
    	public void gift();

    	public void dismiss();  //消除本界面
 
    	public void logout();
    }

    
}
