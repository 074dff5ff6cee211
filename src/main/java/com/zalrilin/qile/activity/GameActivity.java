/*
 * Android entry activity: it creates the channel SDK, starts its init, and forwards every
 * lifecycle and result callback to it after the framework's own handling.
 */
package com.zalrilin.qile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalrilin.qile.listener.InitListener;
import com.zalrilin.qile.sdk.PlatformSDK;
import com.zalrilin.qile.sdkbase.AbsPlatformSDK;
import com.zalrilin.qile.util.LogUtil;
import com.zalrilin.qile.util.MakeText;

/** The launcher: starts the channel SDK and hands it the lifecycle. */
public class GameActivity extends Activity {
    private static final String TAG = "GameActivity";
    /**
     * Static handle read by JniHelper, ConfigPublic and AbsPlatformSDK; it is set on create and
     * never cleared here, so it holds the latest created instance.
     */
    public static GameActivity gameActivity;
    public AbsPlatformSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the SDK is built: init reads config through ConfigPublic, which opens
        // the assets through this static.
        gameActivity = this;
        sdk = new PlatformSDK();
        // The init outcome is only reported: success is logged, failure is toasted, and the
        // activity carries on either way.
        sdk.init(new InitListener() {
            @Override
            public void initSuccess() {
                LogUtil.i(TAG, "SDK init success");
            }

            @Override
            public void initFail() {
                MakeText.toast(GameActivity.this, "SDK初始化失败");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }
}
