// Stand-in for the TT analytics library's event reporter; also keeps the log of every TT analytics call.
package com.ss.android.common.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventUtils {
    /** Every call of TeaAgent, EventUtils and AppLogNewUtils, as "name:args", in order. */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only logs and stores the call text; nothing is sent to the TT analytics servers as the real
     * library does.
     */
    public static void record(String event) {
        android.util.Log.i("TeaAgent", event);
        events.add(event);
    }

    public static void setLogin(String method, boolean isSuccess) {
        record("setLogin:" + method + "," + isSuccess);
    }

    public static void setRegister(String method, boolean isSuccess) {
        record("setRegister:" + method + "," + isSuccess);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("setPurchase:" + contentType + "," + contentName + "," + contentId + "," + contentNumber + ","
                + paymentChannel + "," + currency + "," + isSuccess + "," + currencyAmount);
    }

    public static void setUpdateLevel(int level) {
        record("setUpdateLevel:" + level);
    }
}
