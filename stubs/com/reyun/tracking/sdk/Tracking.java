// Stand-in for the ReYun tracking library's reporter.
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
    /** Every Tracking call, as "name:args", in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only logs and stores the call text, unlike the ReYun library, which sends these events to
     * its servers.
     */
    private static void record(String event) {
        android.util.Log.i("Tracking", event);
        events.add(event);
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        record("initWithKeyAndChannelId:" + appKey + "," + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID:" + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness:" + accountId);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        record("setPayment:" + transactionId + "," + paymentType + "," + currencyType + "," + currencyAmount);
    }

    public static void setOrder(String transactionId, String currencyType, float currencyAmount) {
        record("setOrder:" + transactionId + "," + currencyType + "," + currencyAmount);
    }

    public static void exitSdk() {
        record("exitSdk");
    }
}
