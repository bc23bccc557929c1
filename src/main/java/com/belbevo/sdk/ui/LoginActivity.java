/*
 * Runs the SDK login flow as a stack of views inside one activity. onCreate builds a LoginView and
 * pushes it, and one shared click listener pushes register or user-agreement views or pops back.
 * Callers must set the static listeners before starting the activity, because every view receives
 * them and backing out of the last view reports cancellation through them. The isSwitchAccount
 * extra decides whether that cancellation goes to switchAccountListener or to loginlistener. The
 * static cerDialog is dismissed and cleared when the activity is destroyed.
 */
package com.belbevo.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.drarotia.sdk.widget.CertificateDialog;
import com.belbevo.sdk.domain.LoginErrorMsg;
import com.belbevo.sdk.domain.OnLoginListener;
import com.belbevo.sdk.domain.OnSwitchAccountListener;
import com.belbevo.sdk.util.MResource;
import com.belbevo.sdk.view.LoginView;
import com.belbevo.sdk.view.RegisterView;
import com.belbevo.sdk.view.UserAgrementView;

/**
 * 显示登录界面
 */
public class LoginActivity extends BaseActivity {

    public interface onRegisterBack {
        public void toRegister();
    }

    /**
     * Set from outside before launch. It is handed to every login and register view and gets
     * loginError with code 0 when back leaves the last view.
     */
    public static OnLoginListener loginlistener;
    public static OnSwitchAccountListener switchAccountListener;
    // 是否是切换账号界面
    private boolean isSwitchAccount;
    public static CertificateDialog cerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is missing, so a back-out is then reported to
        // loginlistener.
        isSwitchAccount = getIntent().getBooleanExtra("isSwitchAccount", false);

        LoginView l = new LoginView(this, loginlistener, switchAccountListener);
        l.setRegisterOnClick(onclick);
        pushView2Stack(l.getContentView());
    }

    /**
     * Shared by every pushed view. Each new RegisterView or UserAgrementView is given this same
     * listener, so its buttons route back here. View ids are resolved by resource name on each
     * click.
     */
    private OnClickListener onclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "btn_phoneRegister")) {
                // Only the last constructor flag differs between the btn_phoneRegister path
                // (false) and the tv_register path (true).
                RegisterView r = new RegisterView(LoginActivity.this, loginlistener, switchAccountListener, false);
                pushView2Stack(r.getContentView());
                r.setOnClick(onclick);
            } else if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_register")) {
                RegisterView r = new RegisterView(LoginActivity.this, loginlistener, switchAccountListener, true);
                pushView2Stack(r.getContentView());
                r.setOnClick(onclick);
            } else if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "btn_back")) {
                popViewFromStack();
            } else if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "iv_back")) {
                popViewFromStack();
            } else if (v.getId() == MResource.getIdByName(LoginActivity.this, "id", "tv_user_aggrement")) {
                UserAgrementView view = new UserAgrementView(LoginActivity.this);
                pushView2Stack(view.getContentView());
                view.setBackOnclik(onclick);
            }
        }
    };

    @Override
    public void onBackPressed() {

        // When isTop() is false, back only pops a view. Otherwise the view is popped and the game
        // is told the login or account switch was cancelled.
        if (!isTop()) {
            popViewFromStack();
        } else {

            popViewFromStack();

            // 返回键按下时回调取消登录或取消切换帐号,以使游戏继续
            if (isSwitchAccount)
                switchAccountListener.switchCancel();
            else {
                LoginErrorMsg lem = new LoginErrorMsg(0, "取消登录");
                loginlistener.loginError(lem);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is static, so it outlives this instance; clearing it here drops the reference
        // once the activity is gone.
        if (cerDialog != null) {
            cerDialog.dismiss();
            cerDialog = null;
        }
    }
}
