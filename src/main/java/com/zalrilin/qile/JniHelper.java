/*
 * Forwards each game request to the SDK object held by GameActivity.gameActivity, and holds the
 * login values that AbsPlatformSDK.saveLoginInfo writes back for the game to read.
 */
package com.zalrilin.qile;

import com.zalrilin.qile.activity.GameActivity;
import com.zalrilin.qile.sdkbase.AbsPlatformSDK;

import java.util.function.Consumer;

/**
 * The game's native side calls these static entries and reads the static fields; nothing native
 * is loaded here. Each call runs on the UI thread against the SDK that GameActivity created.
 */
public class JniHelper {
    /** Set by the game. */
    public static int static_runningVersion;
    /** The login, read by the game. */
    public static String static_openid = "", static_token = "", static_timestamp = "";

    /**
     * GameActivity must have run onCreate first, or the static activity is null; the sdk field is
     * read only when the posted task runs, and on the UI thread runOnUiThread runs the task at
     * once.
     */
    private static void runOnUi(Consumer<AbsPlatformSDK> call) {
        final GameActivity activity = GameActivity.gameActivity;
        activity.runOnUiThread(() -> call.accept(activity.sdk));
    }

    public static void login(boolean logined) {
        runOnUi(sdk -> sdk.login(logined));
    }

    public static void recharge(String data) {
        runOnUi(sdk -> sdk.recharge(data));
    }

    public static void uploadGameData(int type, String data) {
        runOnUi(sdk -> {
            // The role fields are filled before the hook, so uploadGameData(type) reads this
            // call's role and not the previous one.
            sdk.setRoleData(data);
            sdk.uploadGameData(type);
        });
    }

    public static void changeAccount() {
        runOnUi(sdk -> sdk.changeAccount());
    }

    public static void exit() {
        runOnUi(sdk -> {
            // With the base showPlatformExit returning false, the activity simply finishes.
            if (sdk.showPlatformExit()) sdk.showPlatformExitView();
            else GameActivity.gameActivity.finish();
        });
    }

    public static void sendUserData(int eventId, String data) {
        runOnUi(sdk -> sdk.sendUserData(eventId, data));
    }
}
