// Stand-in for the iFlytek MSC SDK class com.iflytek.cloud.SpeechUtility (native, not served):
// holds the parameters given at set-up; SpeechEvaluator needs it to exist, as the real SDK does.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public String getParameter(String key) {
        if (params == null) {
            return null;
        }
        for (String pair : params.split(",")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).trim().equals(key)) {
                return pair.substring(i + 1).trim();
            }
        }
        return null;
    }
}
