/*
 * Static wrappers that forward account, order and payment events to the ReYun Tracking SDK.
 * initTracking turns on the SDK's static debug flag and then initialises it with the attribution
 * app key and channel. The report methods pass their arguments straight through, and TrackExit
 * calls the SDK's exit.
 */
package com.lib.csmaster.utils;

import android.content.Context;

import com.reyun.tracking.common.ReYunConst;
import com.reyun.tracking.sdk.Tracking;

public class TrackingUtil {

    /**
     * 初始化 Tracking
     *
     * @param appKey    选择Tracking搜索 这里是“归因应用ID”
     * @param channelId 渠道编号
     */
    public static void initTracking(Context context, String appKey, String channelId) {
        // This is a static flag on the SDK class, so it is set before initialisation and applies
        // process-wide.
        ReYunConst.DebugMode = true;
        Tracking.initWithKeyAndChannelId(context, appKey, channelId);
    }

    /**
     * 注册上报 setRegisterWithAccountID
     */
    public static void TrackRegister(String accountID) {
        Tracking.setRegisterWithAccountID(accountID);
    }

    /**
     * 登录成功接口 setLoginSuccessBusiness
     */
    public static void TrackLogin(String loginAccout) {
        Tracking.setLoginSuccessBusiness(loginAccout);
    }

    /**
     * 支付上报 setPayment
     */
    public static void TrackPay(String orderNumber, float paymentNumber) {
        // The payment type and the currency are fixed strings here, so every payment is reported
        // with the same type, in CNY.
        Tracking.setPayment(orderNumber, "zhifubao", "CNY", paymentNumber);
    }

    /**
     * 下单上报 setOrder
     */
    public static void TrackOrder(String orderNumber, float paymentNumber) {
        // The currency is fixed to CNY, the same as in TrackPay.
        Tracking.setOrder(orderNumber, "CNY", paymentNumber);
    }

    /**
     * 正常退出
     * exitSdk
     */
    public static void TrackExit() {
        Tracking.exitSdk();
    }
}
