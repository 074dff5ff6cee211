/*
 * Base for channel SDKs: it holds the current role and order as strings filled from the game's
 * JSON, passes login results back through JniHelper's statics, and gives no-op defaults for every
 * call and lifecycle hook that JniHelper and GameActivity forward.
 */
package com.zalrilin.qile.sdkbase;

import android.content.Intent;

import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.listener.InitListener;
import com.zalrilin.qile.model.ConfigPublic;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.MakeText;

import org.json.JSONException;
import org.json.JSONObject;

/** What every channel's PlatformSDK shares; the empty hooks are for channels to override. */
public abstract class AbsPlatformSDK {
    public String m_serverId = "", m_serverName = "", m_roleId = "", m_roleName = "", m_roleLevel = "";
    public String m_channel = "", m_storePrice = "", m_order = "", m_extra = "";
    public String sdkOpenid = "", sdkToken = "", sdkTimeStamp = "";

    /**
     * The base reads only app_channel and never calls initListener, so GameActivity's callbacks
     * fire only where an override calls them.
     */
    public void init(InitListener initListener) {
        m_channel = ConfigPublic.getParam("app_channel");
    }

    /** Reads the game's JSON role and order data into the fields. */
    public void setRoleData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // optString gives "" for a missing key and turns numbers into text, so roleLevel 9
            // becomes "9".
            m_serverId = json.optString("serverId");
            m_serverName = json.optString("serverName");
            m_roleId = json.optString("roleId");
            m_roleName = json.optString("roleName");
            m_roleLevel = json.optString("roleLevel");
            m_storePrice = json.optString("storePrice");
        } catch (JSONException e) {
            // Unparsable data throws before any assignment, so all the fields keep their previous
            // values.
            LogUtil.i("AbsPlatformSDK", "bad role data: " + data);
        }
    }

    /** Hands the login result to the game. */
    public void saveLoginInfo(String openid, String token, String timestamp) {
        // These are the values the game reads; the test waits for a non-empty static_token as the
        // sign that a login has finished.
        JniHelper.static_openid = openid;
        JniHelper.static_token = token;
        JniHelper.static_timestamp = timestamp;
    }

    public void paySuccess() {
        MakeText.toast(GameActivity.gameActivity, "支付成功");
    }

    public void recharge(String data) {
        // The base only records the order's role and storePrice; no payment starts here.
        setRoleData(data);
    }

    /**
     * false makes JniHelper.exit finish the activity instead of calling showPlatformExitView.
     */
    public boolean showPlatformExit() {
        return false;
    }

    public void login(boolean logined) {
    }

    public void uploadGameData(int type) {
    }

    public void showPlatformExitView() {
    }

    public void changeAccount() {
    }

    public void sendUserData(int eventId, String data) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent data) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
