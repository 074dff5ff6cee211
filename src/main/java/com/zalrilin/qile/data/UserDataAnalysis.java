/*
 * Fire-and-forget reporter: it builds a form from the event, posts it to the server on the shared
 * pool, and only logs the reply.
 */
package com.zalrilin.qile.data;

import android.content.Context;

import com.zalrilin.qile.http.HttpManager;
import com.zalrilin.qile.http.HttpURL;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.ThreadPoolUtil;

import java.util.HashMap;

/** Reports the game's user events to the server. */
public class UserDataAnalysis {
    private static UserDataAnalysis instance;
    private final Context context;

    private UserDataAnalysis(Context context) {
        this.context = context;
    }

    public static synchronized UserDataAnalysis getInstance(Context context) {
        // Keeps the application context, not the caller's, for pool tasks that outlive the call.
        if (instance == null) instance = new UserDataAnalysis(context.getApplicationContext());
        return instance;
    }

    public void sendUserData(int eventId, String version, String data) {
        final HashMap<String, String> params = new HashMap<String, String>();
        // Example: eventId 7 with data "login success" goes out as eventId=7 and
        // data=login+success once getParams encodes it.
        params.put("eventId", "" + eventId);
        params.put("version", version);
        params.put("data", data);
        // Returns before the request runs; a failed request logs result = "" and is not retried.
        ThreadPoolUtil.threadCachedPool().execute(() -> {
            String result = new HttpManager(context).httpPost(HttpURL.BASE_URL + "/service/user_data", HttpManager.getParams(params), "");
            LogUtil.i("UserDataAnalysis", "eventId = " + eventId + " result = " + result);
        });
    }
}
