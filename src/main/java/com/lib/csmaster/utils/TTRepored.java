/*
 * Static wrappers that forward setup, activity resume and pause, and player events (login,
 * register, purchase, level-up, role creation) to the TeaAgent analytics SDK through its
 * EventUtils and AppLogNewUtils helpers. intiTT configures TeaAgent with the app ID, channel and
 * app name. The other methods pass their arguments straight to the SDK, and the class keeps no
 * state of its own.
 */
package com.lib.csmaster.utils;

import android.content.Context;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

public class TTRepored {

    /**
     * 初始化
     *
     * @param appID   对应每个不同的app
     * @param channel 对应android的渠道号
     */
    public static void intiTT(Context context, int appID, String channel, String appName) {
        TeaAgent.init(TeaConfigBuilder.create(context)
                .setAppName(appName)
                .setChannel(channel)
                .setAid(appID)
                .createTeaConfig());
        // Debug mode is switched on every time this runs, with no condition.
        TeaAgent.setDebug(true);
    }

    /**
     * 登录上报
     *
     * @param method 登录方式
     */
    public static void ttLogin(String method) {
        // The second argument marks the login as successful; this method never reports a failed
        // login.
        EventUtils.setLogin(method, true);
    }

    /**
     * 注册上报
     *
     * @param method 注册方式
     */
    public static void ttRegister(String method) {
        EventUtils.setRegister(method, true);
    }

    /**
     * onResume
     */
    public static void ttResume(Context context) {
        TeaAgent.onResume(context);
    }

    /**
     * onPause
     */
    public static void ttPause(Context context) {
        TeaAgent.onPause(context);
    }


    /**
     * @param amount    支付成功上传支付金额（两个参数需要注意）
     */
    public static void ttPay(boolean payResult, int amount) {
        // All other purchase fields are passed as empty strings, and the fourth argument is fixed
        // at 1, so only the result flag and the amount change between calls.
        EventUtils.setPurchase("", "", "", 1, "", "", payResult, amount);
    }

    /**
     * 角色升级或上报
     */
    public static void ttRoleUpdate(int level) {
        EventUtils.setUpdateLevel(level);
    }

    /**
     * 角色上报创建角色
     */
    public static void ttCreateRole(JSONObject data) {
        // Sent as a custom event named createRole, with the caller's JSON object passed directly
        // as its payload.
        AppLogNewUtils.onEventV3("createRole", data);
    }
}
