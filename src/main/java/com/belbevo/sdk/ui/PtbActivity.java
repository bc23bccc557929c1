/*
 * Pays for a game order from the platform balance in a dialog-sized window. onCreate sizes the
 * window, picks the portrait or landscape layout and reads role, server, product and amount from
 * intent extras; init then fills the labels from YTAppService static state. Paying builds a query
 * string, takes its MD5 as sign and sends changeTTB on a background task. The outcome goes to
 * ChargeActivity.paymentListener, and this screen closes together with ChargeActivity. Refresh
 * fetches the balance again, throttled to one request per three seconds.
 */
package com.belbevo.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarotia.sdk.utils.DyLog;
import com.belbevo.sdk.YTAppService;
import com.belbevo.sdk.domain.OnPaymentListener;
import com.belbevo.sdk.domain.PaymentCallbackInfo;
import com.belbevo.sdk.domain.PaymentErrorMsg;
import com.belbevo.sdk.domain.ResultCode;
import com.belbevo.sdk.util.ActivityTaskManager;
import com.belbevo.sdk.util.DialogUtil;
import com.belbevo.sdk.util.GetDataImpl;
import com.belbevo.sdk.util.MResource;
import com.belbevo.sdk.util.Md5Util;
import com.belbevo.sdk.view.ChargeView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PtbActivity extends Activity implements OnClickListener {
    private Context ctx;
    private TextView tv_db_money;
    private TextView et_money;
    private Button btn_pay;
    private ImageView iv_back;
    private ImageView iv_close;
    private TextView tv_refresh;
    private TextView tv_ttb_rest;
    private TextView tv_ttb_tip;
    private TextView tv_ptb_username;
    private Dialog dialog; // 提示弹框
    private String sign;
    private String attach;
    private String roleid;
    private String rolename;
    private String serverid;
    private long lasttime;
    /**
     * Counts refresh taps inside the throttle window so that only the first one shows a toast.
     */
    private int count; // 统计刷新频率
    private int mOriginalMoney = 0;// 原数据的人民币积分...
    private double charge_money;// 充值金额
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String rolelevel;
    /**
     * Guards against starting a second order while one is in flight.
     */
    private boolean isPaying = false; // 默认为非充值状态
    private String mMoneyUnit = "逗币";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starting at 1 makes the first too-fast refresh tap show the toast.
        count = 1;
        setWindow();
        ctx = getApplicationContext();

        if (DialogUtil.isScreenOriatationPortrait(ctx)) {
            setContentView(MResource.getIdByName(this, "layout", "dysdk_sdk_ptb_pay_portrait")); // 竖屏
        } else {
            setContentView(MResource.getIdByName(this, "layout", "dysdk_sdk_ptb_pay")); // 横屏
        }
        Intent intent = getIntent();
        roleid = intent.getStringExtra("roleid");
        rolename = intent.getStringExtra("rolename");
        rolelevel = intent.getStringExtra("rolelevel");
        serverid = intent.getStringExtra("serverid");
        mOriginalMoney = intent.getIntExtra("omoney", 0);
        charge_money = intent.getDoubleExtra("money", 0);// RMB
        productname = intent.getStringExtra("productname");
        productdesc = intent.getStringExtra("productdesc");
        fcallbackurl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");

        init();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化资源
     */
    private void init() {
        tv_db_money = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_db_money")); // 充值金额对应的逗币的布局
        et_money = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_ptb_money")); // 充值金额
        btn_pay = (Button) findViewById(MResource.getIdByName(ctx, "id", "btn_pay")); // 立即充值
        tv_refresh = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_refresh")); // 刷新...
        tv_ttb_rest = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_ttb_rest")); // 游戏逗币余额..
        tv_ttb_tip = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_ttb_tip")); // 平台币和逗币关系...
        tv_ptb_username = (TextView) findViewById(MResource.getIdByName(ctx, "id", "tv_ptb_username"));// 平台币用户名..
        iv_back = (ImageView) findViewById(MResource.getIdByName(ctx, "id", "iv_back")); // 返回上一页
        iv_back.setOnClickListener(this);
        iv_close = (ImageView) findViewById(MResource.getIdByName(ctx, "id", "iv_close"));// 关闭当前界面
        iv_close.setOnClickListener(this);
        tv_ptb_username.setText(YTAppService.userinfo.username);
        tv_ttb_rest.setText(String.valueOf(YTAppService.ttb));
        et_money.setText(charge_money + "元");
        // Shows the cost in the game currency. For example, charge_money 6.0 at ttbrate 10 shows
        // 60.0 followed by mMoneyUnit.
        tv_db_money.setText(" (" + charge_money * YTAppService.ttbrate + mMoneyUnit + ")");
        tv_ttb_tip.setText("(1人民币=" + YTAppService.ttbrate + mMoneyUnit + ")");
        et_money.setOnFocusChangeListener(fc_et_money);
        et_money.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        tv_refresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (iv_back != null && v.getId() == iv_back.getId()) // 返回...
        {
            // Back only finishes this screen; ChargeActivity stays open and no payment callback is
            // made.
            finish();
        } else if (iv_close != null && v.getId() == iv_close.getId()) {
            // Close reports a cancelled payment with code -1 and the amount, then finishes both
            // this screen and ChargeActivity.
            ChargeView.ischarge = false;
            PaymentErrorMsg pci = new PaymentErrorMsg();
            pci.money = charge_money;
            pci.code = -1;
            pci.msg = "用户取消充值！";
            ChargeActivity.paymentListener.paymentError(pci);
            finish();
            ActivityTaskManager.getInstance().removeActivity("ChargeActivity"); // 关闭平台币界面，因为从充值界面过来。。。
        } else if (btn_pay != null && v.getId() == btn_pay.getId()) // 立即充值
        {
            // Compares the cost in game currency with the balance. Charging 6 at rate 10 needs 60,
            // so a balance of 50 shows the toast and sends nothing.
            if (charge_money * YTAppService.ttbrate > YTAppService.ttb) { // 换算成逗币..
                Toast.makeText(ctx, "貌似" + mMoneyUnit + "不够！快去充值吧，骚年", Toast.LENGTH_SHORT).show();
            } else if (!isPaying) {
                DialogUtil.showDialog(PtbActivity.this, "正在充值中...");
                try {
                    String parment = getNewOrderInfo();
                    // sign is the MD5 of the string from getNewOrderInfo and is passed as the last
                    // argument of changeTTB.
                    sign = Md5Util.md5(parment);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                // 逗币充值...
                new AsyncTask<Void, Void, ResultCode>() {
                    @Override
                    protected ResultCode doInBackground(Void... params) {
                        isPaying = true;
                        // Sends mOriginalMoney, the omoney extra, rather than charge_money. A null
                        // result is handled below as a network timeout.
                        ResultCode result = GetDataImpl.getInstance(ctx).changeTTB("ptb", mOriginalMoney,
                                YTAppService.dm.imeil, YTAppService.appid, YTAppService.agentid,
                                YTAppService.userinfo.username, roleid, rolename, rolelevel, serverid,
                                YTAppService.gameid, productname, productdesc, attach, sign);
                        return result;
                    }

                    protected void onPostExecute(ResultCode result) {
                        try {
                            // Wrapped so that a failure while closing the progress dialog cannot
                            // stop the result handling.
                            DialogUtil.dismissDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isPaying = false;
                        // Code 1 means success. The balance is reloaded, both screens close, and
                        // paymentSuccess receives the RMB amount.
                        if (result != null && result.code == 1) {
                            ChargeView.ischarge = true;
                            // The listener is read into a local before the screens are finished.
                            OnPaymentListener listener = ChargeActivity.paymentListener;
                            DyLog.msg("平台币充值结果：result.code = " + result.code);
                            Intent app_intent = new Intent(ctx, YTAppService.class);
                            app_intent.putExtra("login_success", "login_success");
                            // Restarts YTAppService with the login_success extra; the existing
                            // comment says this fetches the balance again.
                            ctx.startService(app_intent); // 余额充值成功...重新获取余额
                            dialog = null;
                            finish(); // 关闭平台币界面
                            ActivityTaskManager.getInstance().removeActivity("ChargeActivity"); // 关闭平台币界面，因为从充值界面过来。。。
                            Toast.makeText(ctx, "使用平台充值成功！谢谢您的支持！", Toast.LENGTH_SHORT).show(); // 显示充值成功的提示信息
                            PaymentCallbackInfo pci = new PaymentCallbackInfo();
                            pci.money = charge_money;
                            pci.msg = mMoneyUnit + "充值成功！";
                            listener.paymentSuccess(pci);
                        } else if (result == null) {
                            showDialog("网络超时,请重试！");
                        } else {
                            // Server failure text is shown in a dialog whose confirm button also
                            // closes this screen and ChargeActivity.
                            showDialog(result.msg);
                        }
                        super.onPostExecute(result);
                    };
                }.execute();
            }
        } else if (tv_refresh != null && v.getId() == tv_refresh.getId()) // 刷新游戏逗币余额
        {
            refreshTTB();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the close icon: a code -1 cancellation is reported and both screens
        // close. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ChargeView.ischarge = false;
            PaymentErrorMsg pci = new PaymentErrorMsg();
            pci.money = charge_money;
            pci.msg = "用户取消充值！";
            pci.code = -1;
            ChargeActivity.paymentListener.paymentError(pci);
            finish();
            ActivityTaskManager.getInstance().removeActivity("ChargeActivity"); // 关闭平台币界面，因为从充值界面过来。。。
        }
        return false;
    }

    /**
     * 初始化输入金额与充值按钮文本的字体颜色...
     */
    private void init_btn_charge_color(String result) {
        // Accepts only digit strings. "12" sets charge_money to 12 and turns the button green, "0"
        // turns it gray, and "12.5" or an empty string turn it gray without changing charge_money.
        if (!TextUtils.isEmpty(result) && !"".equals(result) && result.matches("[0-9]+")) {
            int money = Integer.parseInt(result);
            charge_money = money;
            btn_pay.setBackgroundColor(ctx.getResources().getColor(
                    MResource.getIdByName(ctx, "color", money == 0 ? "dysdk_btn_charge_gray"
                            : "dysdk_btn_charge_green")));
        } else {
            btn_pay.setBackgroundColor(ctx.getResources().getColor(
                    MResource.getIdByName(ctx, "color", "dysdk_btn_charge_gray")));
        }
    }

    /**
     * 用户金额输入框获取焦点时触发
     */
    private OnFocusChangeListener fc_et_money = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

        }
    };


    /**
     * Builds a non-cancellable dialog from the service-contact layout, hides every row except
     * tv_qq, which shows msg, and wires btn_sure to the listener. It is kept in the dialog field
     * so that the listener can dismiss it.
     */
    private void showDialog(String msg, OnClickListener listener) {
        dialog = new Dialog(this, MResource.getIdByName(ctx, "style", "dysdk_customDialog"));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this)
                .inflate(MResource.getIdByName(ctx, "layout", "dysdk_sdk_tell_service"), null);
        view.findViewById(MResource.getIdByName(ctx, "id", "tv_tip")).setVisibility(View.GONE);
        TextView qq = (TextView) view.findViewById(MResource.getIdByName(ctx, "id", "tv_qq"));
        qq.setText(msg);
        view.findViewById(MResource.getIdByName(ctx, "id", "tv_tel")).setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(ctx, "id", "tv_orderid_title")).setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(ctx, "id", "tv_orderid_title1"))
                .setVisibility(View.GONE);
        view.findViewById(MResource.getIdByName(ctx, "id", "btn_sure")).setOnClickListener(listener);
        dialog.setContentView(view);
        dialog.show();
    }


    private void showDialog(String msg) {
        showDialog(msg, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the dialog field at click time, so the field must still hold the dialog
                // that was shown.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
                finish();
                ActivityTaskManager.getInstance().removeActivity("ChargeActivity"); // 关闭平台币界面，因为从充值界面过来。。。
            }
        });
    }

    // 逗币
    private String getNewOrderInfo() throws UnsupportedEncodingException {

        // Builds the signed string with keys in a fixed order: type, ttb, imeil, appid, agent,
        // username, roleid, serverid, gameid, productname, productdesc, attach, memkey. String
        // values are URL-encoded as UTF-8, and an empty or null value becomes empty; for example,
        // roleid "a b" becomes "a+b". appid and gameid are appended unencoded.
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append("ptb");

        sb.append("&ttb=");
        sb.append(mOriginalMoney);

        sb.append("&imeil=");
        sb.append(TextUtils.isEmpty(YTAppService.dm.imeil) ? "" : URLEncoder.encode(YTAppService.dm.imeil, "UTF-8"));

        sb.append("&appid=");
        sb.append(YTAppService.appid);

        sb.append("&agent=");
        sb.append(TextUtils.isEmpty(YTAppService.agentid) ? "" : URLEncoder.encode(YTAppService.agentid, "UTF-8"));

        sb.append("&username=");
        sb.append(TextUtils.isEmpty(YTAppService.userinfo.username) ? "" : URLEncoder.encode(
                YTAppService.userinfo.username, "UTF-8"));

        sb.append("&roleid=");
        sb.append(TextUtils.isEmpty(roleid) ? "" : URLEncoder.encode(roleid, "UTF-8"));

        sb.append("&serverid=");
        sb.append(TextUtils.isEmpty(serverid) ? "" : URLEncoder.encode(serverid, "UTF-8"));

        sb.append("&gameid=");
        sb.append(YTAppService.gameid);

        sb.append("&productname=");
        sb.append(TextUtils.isEmpty(productname) ? "" : URLEncoder.encode(productname, "UTF-8"));

        sb.append("&productdesc=");
        sb.append(TextUtils.isEmpty(productdesc) ? "" : URLEncoder.encode(productdesc, "UTF-8"));

        sb.append("&attach=");
        sb.append(TextUtils.isEmpty(attach) ? "" : URLEncoder.encode(attach, "UTF-8"));

        sb.append("&memkey=");
        // ptbkey appears only in this signed string; changeTTB does not receive it directly.
        sb.append(TextUtils.isEmpty(YTAppService.ptbkey) ? "" : URLEncoder.encode(YTAppService.ptbkey, "UTF-8")); // MemKey

        return sb.toString();
    }

    // 刷新TTB
    private void refreshTTB() {
        // Within 3000 ms of the last completed refresh, taps are only counted. lasttime starts at
        // 0, so the first tap always goes through.
        if (System.currentTimeMillis() - lasttime <= 3 * 1000) {
            if (count == 1) {
                Toast.makeText(ctx, "您点击频率太快，请休息几秒钟", Toast.LENGTH_SHORT).show();
            }
            count++;
        } else {
            // 获取逗币余额...
            new AsyncTask<Void, Void, ResultCode>() {
                @Override
                protected ResultCode doInBackground(Void... params) {
                    // The request body is JSON with key a for appid and key b for username.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("a", YTAppService.appid);
                        json.put("b", YTAppService.userinfo.username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return GetDataImpl.getInstance(ctx).getTTBTwo(json.toString());
                }

                protected void onPostExecute(ResultCode result) {
                    if (result != null) {
                        String msg = "";
                        // On code 1, data is parsed as the new balance; if parsing fails, ttb is
                        // unchanged and the toast text is empty. Code -2 sets the balance to zero.
                        // A null result updates nothing, including lasttime, so the next tap is
                        // not throttled.
                        if (result.code == 1) {
                            try {
                                YTAppService.ttb = Double.parseDouble(result.data);
                                msg = "余额刷新成功！";
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (result.code == -2) {
                            YTAppService.ttb = 0;
                            msg = "余额刷新成功！";
                        } else {
                            msg = "余额刷新失败！"; // 刷新失败
                        }
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
                        tv_ttb_rest.setText(String.valueOf(YTAppService.ttb));
                        lasttime = System.currentTimeMillis();
                        count = 1;
                    }
                };
            }.execute();
        }
    }

    /* 设置窗口的大小 */
    public void setWindow() {
        // Sizes this activity's window like a dialog. Width is 80% of the screen, and height is
        // 60% in portrait or 80% in landscape; a 1080x1920 portrait screen gives 864x1152.
        // onCreate calls it before setContentView.
        DisplayMetrics dm;
        WindowManager m = getWindowManager();
        m.getDefaultDisplay(); // 为获取屏幕宽、高
        dm = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dm);
        LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        if (DialogUtil.isScreenOriatationPortrait(this)) {
            p.height = (int) (dm.heightPixels * 0.6); // 高度设置为屏幕的0.6
        } else {
            p.height = (int) (dm.heightPixels * 0.8);
        }
        p.width = (int) (dm.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        p.alpha = 1.0f; // 设置本身透明度
        getWindow().setAttributes(p); // 设置生效
    }
}
