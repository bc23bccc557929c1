// Stand-in for the TT analytics library's custom event reporter.
package com.ss.android.common.lib;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        EventUtils.record("onEventV3:" + event + "," + params);
    }
}
