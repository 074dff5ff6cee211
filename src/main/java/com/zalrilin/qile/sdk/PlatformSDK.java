/*
 * Connects the game's platform layer to the UC game SDK. init reads the config, starts the SDK and
 * registers an event receiver whose callbacks drive login checks, payment and exit. Login and
 * recharge each make a background HTTP call to the game server and report the outcome to the
 * handler by message code: 1 is a failed login, 2 saves the login, 3 is a failed order and 4
 * starts the SDK payment. State is shared through inherited fields (sdkOpenid, m_serverId, m_order
 * and others) and through statics for the config, the pay notify link and the cached role create
 * time. init has to run first, because it sets app_debug and app_gameId, which the login check and
 * SDK setup read.
 */
package com.zalrilin.qile.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.bean.PackageBean;
import com.zalrilin.qile.data.UserDataAnalysis;
import com.zalrilin.qile.dialog.LoadingDialog;
import com.zalrilin.qile.http.HttpManager;
import com.zalrilin.qile.http.HttpURL;
import com.zalrilin.qile.listener.InitListener;
import com.zalrilin.qile.model.ConfigPublic;
import com.zalrilin.qile.sdkbase.AbsPlatformSDK;
import com.zalrilin.qile.util.IsEmtry;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.MakeText;
import com.zalrilin.qile.util.ThreadPoolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most overrides call super first and then add the SDK call; showPlatformExit only returns a
 * constant.
 */
public class PlatformSDK extends AbsPlatformSDK{

    private static String TAG = "PlatformSDK";
    /**
     * Static, but assigned through this in init; the receiver's init callbacks read it, so init
     * must set it before the SDK reports back.
     */
    private static InitListener initListener;
    public static String app_debug;//动态
    public static String app_gameId;//动态
    /**
     * Set when the activity was relaunched with FLAG_ACTIVITY_BROUGHT_TO_FRONT; the lifecycle
     * overrides then log and return after calling super.
     */
    public boolean mRepeatCreate = false;
    private static final String loginLink = HttpURL.BASE_URL + "/service/aligames_login";
    private static final String roleLink = HttpURL.BASE_URL + "/service/role_info";
    private static final String payLink = HttpURL.BASE_URL + "/service/pay/aligames";
    /**
     * Filled from the "notity" key of a successful pay-order response and sent as notifyUrl in
     * message 4; it stays null until the first such response.
     */
    private static String confirmLink;
    /**
     * Kept as the raw string from the role endpoint and parsed as a long only in sdkUploadRole.
     */
    private static String createTime;
    /**
     * Holds the key "serverId_roleId" that createTime belongs to, for example "12_345".
     */
    private static String createTimeRole;


    private int agreement = -1;


    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * object; worker runnables post here so that toasts and SDK calls run on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    MakeText.toast(GameActivity.gameActivity, "登录失败，请重新登录");
                    break;
                case 2:
                    // The three values were set by sdkLoginSucc on the worker thread just before
                    // message 2 was sent.
                    saveLoginInfo(sdkOpenid, sdkToken, sdkTimeStamp);
                    break;
                case 3:
                    MakeText.toast(GameActivity.gameActivity, "获取cp订单失败");
                    break;
                case 4:
                    String sign = (String) msg.obj;

                    // For example, server "12", openid "abc" and channel "7" give the callback
                    // info "12_abc_7".
                    m_extra = m_serverId + "_" + sdkOpenid + "_" + m_channel;

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("callbackInfo", m_extra);
                    map.put("notifyUrl", confirmLink);
                    // amount and cpOrderId come from m_storePrice and the m_order value stored by
                    // recharge from the server reply.
                    map.put("amount", m_storePrice);
                    map.put("cpOrderId", m_order);
                    map.put("accountId", sdkOpenid);
                    map.put("signType", "MD5");//固定
                    SDKParams params = new SDKParams();
                    params.putAll(map);
                    // The signature is computed by the game server and arrives as msg.obj; it is
                    // added after putAll, so it is never taken from the map.
                    params.put("sign", sign);
                    try {
                        UCGameSdk.defaultSdk().pay(GameActivity.gameActivity, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "发起SDK支付失败,参数错误");
                    }
                    break;
            }
        }
    };

    @Override
    public void init(InitListener initListener) {
        super.init(initListener);
        this.initListener = initListener;

        int intentFlags = GameActivity.gameActivity.getIntent().getFlags();//判断是否是手机自身重复启动
        if (intentFlags != 0) {
            // Finishing and returning here skips reading the config and starting the SDK, so the
            // receiver is never registered for this instance.
            if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                LogUtil.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
                mRepeatCreate = true;
                GameActivity.gameActivity.finish();
                return;
            }
        }
        // Read before sdkInit, whose parseInt needs app_gameId; a missing or non-numeric value
        // makes parseInt throw NumberFormatException.
        app_debug = ConfigPublic.getParam("app_debug");
        app_gameId = ConfigPublic.getParam("app_gameId");
        sdkInit();
    }

    private void sdkInit(){
        // The launching intent's data URI as a string, passed to the SDK as pullup_info; it is
        // null when the app was started without data.
        String data = GameActivity.gameActivity.getIntent().getDataString();
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(Integer.parseInt(app_gameId));
        gameParamInfo.setEnableUserChange(true);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams",gameParamInfo);
        // 配置外部打开页面参数, 详见SDK接入文档
        sdkParams.put("pullup_info",data);
        // 初始化SDK
        try {
            // A missing-activity exception is only logged, and the receiver below is still
            // registered afterwards.
            UCGameSdk.defaultSdk().initSdk(GameActivity.gameActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

        // 注册SDK事件监听器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
    }

    SDKEventReceiver receiver = new SDKEventReceiver() {

        @Subscribe(event = 1)
        private void onInitSucc() {
            LogUtil.i(TAG, "SDK初始化成功");
            initListener.initSuccess();
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            LogUtil.i(TAG, "SDK初始化失败");
            initListener.initFail();
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            LogUtil.i(TAG, "SDK登录返回sid");
            LogUtil.i(TAG,"登录回调sid");
            // The sid is checked against the game server on a worker thread, while event 7 is
            // reported at once, before that check finishes.
            sdkLoginSucc(sid);
            sendUserData(7,"login success");

        }
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            LogUtil.i(TAG, "登录onLoginFailed");
            sendUserData(8,msg);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            LogUtil.i(TAG, "注销成功");
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            LogUtil.i(TAG, "注销失败");
        }

        @Subscribe(event = 15)
        private void onExit(String msg) {
            LogUtil.i(TAG, "退出成功");
            // Hands over the receiver so that it is unregistered before the activity finishes and
            // the process exits.
            sdkExitSucc(receiver);

        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            LogUtil.i(TAG, "退出取消");
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Orders that arrive as null are ignored, so paySuccess is not called for them.
            if (orderInfo == null) {
                return;
            }
            LogUtil.i(TAG, "支付成功回调参数:订单号ordereId = " + orderInfo.getOrderId() + " ,订单金额orderAmount = " + orderInfo.getOrderAmount() + " ,充值类型编码payWay = " + orderInfo.getPayWay() + " ,充值类型名称payWayName = " + orderInfo.getPayWayName());
            // Only this event reports success to the base class; event 8, when the pay screen is
            // closed, only logs.
            paySuccess();
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            if (orderInfo == null) {
                return;
            }
            LogUtil.i(TAG, "支付界面关闭回调参数:订单号ordereId = " + orderInfo.getOrderId() + " ,订单金额orderAmount = " + orderInfo.getOrderAmount() + " ,充值类型编码payWay = " + orderInfo.getPayWay() + " ,充值类型名称payWayName = " + orderInfo.getPayWayName());
        }
    };

    @Override
    public void login(boolean logined) {
        super.login(logined);
        try {
            // Passes null as the second argument; failures are logged and the game gets no
            // callback.
            UCGameSdk.defaultSdk().login(GameActivity.gameActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void recharge(String data) {
        super.recharge(data);
        // The dialog is stopped on the worker thread right after the HTTP call returns, before the
        // reply is parsed, so it closes on every path that reaches that call.
        LoadingDialog.showLoadingDialog(GameActivity.gameActivity);
        ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jorder = new JSONObject();
                    jorder.put("serverid",m_serverId);
                    jorder.put("openid",sdkOpenid);
                    jorder.put("channel",m_channel);
                    jorder.put("money",m_storePrice);
                    // Posts a JSON body with serverid, openid, channel and money; the reply should
                    // hold ret, cpOrderId, notity and sign.
                    String result = new HttpManager(GameActivity.gameActivity).httpPost(payLink,jorder.toString(),"json");
                    LogUtil.i(TAG, "支付结果result = " + result);
                    LoadingDialog.stopLoadingDialog();

                    int ret = -1;

                    // An empty response, any ret other than 0 and a JSONException all lead to
                    // message 3, which shows the order failure toast.
                    if (IsEmtry.isEmtry(result)) {
                        handler.sendEmptyMessage(3);
                    } else {
                        JSONObject jobj = new JSONObject(result);
                        // A missing ret or another missing key throws JSONException, which ends in
                        // message 3 like a non-zero ret.
                        ret = jobj.getInt("ret");

                        if (ret == 0) {
                            m_order = jobj.getString("cpOrderId");
                            confirmLink = jobj.getString("notity");
                            String sign = jobj.getString("sign");

                            // The sign travels as msg.obj; m_order and confirmLink are already
                            // stored in fields for case 4 to read.
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = sign;
                            handler.sendMessage(msg);
                        } else
                            handler.sendEmptyMessage(3);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(3);}
            }
        });
    }

    public void sdkLoginSucc(final String sid) {
        LoadingDialog.showLoadingDialog(GameActivity.gameActivity);
        ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                String istest = "";
                // istest becomes "test" only when app_debug is exactly "true"; any other value
                // sends an empty istest.
                if (app_debug.equals("true")) {
                    istest = "test";
                } else {
                    istest = "";
                }
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("gameId", app_gameId);
                params.put("sid", sid);
                params.put("istest", istest);
                // HttpManager.getParams builds the request body from gameId, sid and istest.
                String data = HttpManager.getParams(params);
                String result = new HttpManager(GameActivity.gameActivity).httpPost(loginLink, data, "");
                LogUtil.i(TAG, "登录验证结果result = " + result);
                LoadingDialog.stopLoadingDialog();

                if (IsEmtry.isEmtry(result)) {
                    handler.sendEmptyMessage(1);
                } else {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // "state" and "data" are read with getString and then parsed again as JSON
                        // objects.
                        String state = jobj.getString("state");
                        String str = jobj.getString("data");
                        JSONObject jstate = new JSONObject(state);
                        int code = jstate.getInt("code");

                        // Only code 1 counts as success; a code of 0 or any other value sends
                        // message 1 and shows the login-failed toast.
                        if (code == 1) {
                            JSONObject jdata = new JSONObject(str);
                            sdkOpenid = jdata.getString("accountId");
                            // The SDK sid doubles as the token, and the timestamp is left empty,
                            // before message 2 saves all three.
                            sdkToken = sid;
                            sdkTimeStamp = "";
                            handler.sendEmptyMessage(2);

                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });

    }

    public void sdkExitSucc(SDKEventReceiver receiver) {
        // 注销SDK事件监听器
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
        GameActivity.gameActivity.finish();
        // Ends the process after finish, so no later lifecycle callbacks are relied on.
        System.exit(0);
    }

    @Override
    public void uploadGameData(int type) {
        super.uploadGameData(type);
        // Types 11, 22 and 33 all submit role data; any other type only reaches super.
        switch (type) {
            case 11:
                ucSdkSubmitExtendData();
                break;
            case 22:
                ucSdkSubmitExtendData();
                break;
            case 33:
                ucSdkSubmitExtendData();
                break;
        }
    }

    public void ucSdkSubmitExtendData() {
        // The create time is cached in a static field with the server and role it belongs to, so
        // only the first call for each role goes to the server.
        if (IsEmtry.isEmtry(createTime) || !(m_serverId + "_" + m_roleId).equals(createTimeRole)) {//CP服务器获取角色创建时间(角色创建时间为必须参数)
            ThreadPoolUtil.threadCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    // For example, server 12 and role 345 give the query "?server_id=12&pid=345".
                    String urls = roleLink + "?server_id=" + m_serverId + "&pid=" + m_roleId;
                    String result = new HttpManager(GameActivity.gameActivity).httpGET(urls);

                    LogUtil.i(TAG, "获取服务器角色result = " + result);

                    // With an empty reply nothing is cached and nothing is submitted, so the next
                    // call asks the server again.
                    if(IsEmtry.isEmtry(result))
                        return;

                    try {
                        JSONObject jobj = new JSONObject(result);
                        createTime = jobj.getString("create_time");
                        createTimeRole = m_serverId + "_" + m_roleId;
                        // Here the upload runs on the pool thread, while the cached branch below
                        // runs on the caller's thread.
                        sdkUploadRole();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else//角色创建时间有值
        {
            sdkUploadRole();
        }
    }

    private void sdkUploadRole() {
        LogUtil.i(TAG,"上传角色时间createTime = "+createTime);

        SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId",m_roleId);
        sdkParams.put("roleName",m_roleName);
        // roleLevel and the create time are sent as longs, so both strings must hold plain
        // integers.
        sdkParams.put("roleLevel",Long.parseLong(m_roleLevel));
        sdkParams.put("roleCTime",Long.parseLong(createTime));
        sdkParams.put("zoneId",m_serverId);
        sdkParams.put("zoneName",m_serverName);
        try {
            UCGameSdk.defaultSdk().submitRoleData(GameActivity.gameActivity, sdkParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    //保存创建角色时间
    public void saveCreateTime(String time) {
        // The preferences file is named by joining the server and role ids with no separator, for
        // example "12" and "345" give "12345".
        SharedPreferences s = GameActivity.gameActivity.getSharedPreferences(m_serverId + m_roleId,Context.MODE_PRIVATE);
        SharedPreferences.Editor sedit = s.edit();
        sedit.putString("serverID", m_serverId);
        sedit.putString("roleID", m_roleId);
        // Stores the current time in whole seconds: 5500 ms since the epoch would be stored as
        // "5".
        sedit.putString("createTime", System.currentTimeMillis() / 1000L + "");
        sedit.commit();
    }

    //获取创建角色时间
    public String getCreateTime() {
        SharedPreferences s = GameActivity.gameActivity.getSharedPreferences(m_serverId+m_roleId, Context.MODE_PRIVATE);
        // Returns the empty string when nothing was saved for this server and role.
        return s.getString("createTime", "");
    }

    @Override
    public boolean showPlatformExit() {
        return true;
    }

    @Override
    public void changeAccount() {
        super.changeAccount();
        try {
            // Logs out through the SDK with a null second argument; exceptions are only logged.
            UCGameSdk.defaultSdk().logout(GameActivity.gameActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void showPlatformExitView() {
        super.showPlatformExitView();
        try {
            // The SDK's exit result comes back through the receiver, where event 15 calls
            // sdkExitSucc and event 16 only logs.
            UCGameSdk.defaultSdk().exit(GameActivity.gameActivity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lifecycle override calls super first; when mRepeatCreate is set it logs and returns,
     * and nothing else runs after the guard.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mRepeatCreate) {
            LogUtil.i(TAG, "onStart is repeat activity!");
            return;
        }

    }
    @Override
    public void onRestart() {
        super.onRestart();
        if (mRepeatCreate) {
            LogUtil.i(TAG, "onRestart is repeat activity!");
            return;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (mRepeatCreate) {
            LogUtil.i(TAG, "onStop is repeat activity!");
            return;
        }
    }

    @Override
    public void onNewIntent(Intent data) {
        super.onNewIntent(data);
        if (mRepeatCreate) {
            LogUtil.i(TAG, "onNewIntent is repeat activity!");
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mRepeatCreate) {
            LogUtil.i(TAG, "onActivityResult is repeat activity!");
            return;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mRepeatCreate) {
            LogUtil.i("onResume", "is repeat activity!");
            return;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRepeatCreate) {
            LogUtil.i(TAG, "AppActivity:onPause is repeat activity!");
            return;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRepeatCreate) {
            LogUtil.i(TAG, "onDestroy is repeat activity!");
            return;
        }
    }

    @Override
    public void sendUserData(int eventId, String data) {
        super.sendUserData(eventId, data);
        // Event ids below 3 report the package version code; ids of 3 and above, such as 7 and 8
        // from the login callbacks, report JniHelper.static_runningVersion.
        if (eventId < 3) {
            UserDataAnalysis.getInstance(GameActivity.gameActivity).sendUserData(eventId, "" + PackageBean.getInstance(GameActivity.gameActivity).getVersionCode(), data);
        } else {
            UserDataAnalysis.getInstance(GameActivity.gameActivity).sendUserData(eventId, ""+ JniHelper.static_runningVersion, data);
        }
    }
}
