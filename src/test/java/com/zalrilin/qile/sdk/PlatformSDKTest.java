/*
 * Robolectric tests that launch GameActivity and drive JniHelper's entries against the UCGameSdk
 * stub and the local GameServer, then check logs, toasts, the server's request log and what the
 * stub recorded. The SDK stub, GameServer.log and JniHelper's statics are process-wide, so each
 * test resets what it reads first and the receiver is dropped after each test.
 */
package com.zalrilin.qile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.zalrilin.qile.JniHelper;
import com.zalrilin.qile.activity.GameActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.GameServer;

/** Each job as the game drives it: GameActivity started, then JniHelper's entries. */
@RunWith(RobolectricTestRunner.class)
public class PlatformSDKTest {
    private static final String TAG = "PlatformSDK";
    private static final String ROLE = "{\"serverId\":\"3\",\"serverName\":\"S3\",\"roleId\":\"42\","
            + "\"roleName\":\"hero\",\"roleLevel\":\"9\",\"storePrice\":\"%s\"}";
    private final UCGameSdk uc = UCGameSdk.defaultSdk();
    private GameActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    private void launch() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Waits for GameActivity's own init-success log, so every test starts with the SDK ready.
        await(() -> logged("GameActivity", "SDK init success"));
    }

    @After
    public void unregister() {
        // The stub singleton keeps receivers across tests; without this, receivers of earlier
        // activities would also get later events.
        if (activity != null) uc.unregisterSDKEventReceiver(((PlatformSDK) activity.sdk).receiver);
    }

    private static void await(BooleanSupplier done) {
        // Up to 500 rounds of running the main looper's queued tasks and sleeping 10 ms, about
        // five seconds, which lets pool-thread HTTP replies and the stub's posted events arrive.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static boolean serverGot(String... parts) {
        // True when one logged request contains every part in any order, e.g. "/service/user_data"
        // and "eventId=7" on the same line.
        return GameServer.log.stream().anyMatch(line -> java.util.Arrays.stream(parts).allMatch(line::contains));
    }

    private static boolean toasted(String text) {
        // Only the latest toast counts, so a matching toast followed by another one fails.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private void login() {
        launch();
        // Cleared so the wait sees this login's token and not one left by an earlier test.
        JniHelper.static_token = "";
        JniHelper.login(false);
        await(() -> !JniHelper.static_token.isEmpty());
    }

    @Test
    public void startInitialisesSdk() {
        launch();
        assertTrue(logged(TAG, "SDK初始化成功"));
    }

    @Test
    public void repeatLaunchFinishesWithoutInit() {
        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        shadowOf(controller.get()).callOnActivityResult(1, 0, null);
        controller.newIntent(intent).pause().stop().restart().stop().destroy();
        assertTrue(controller.get().isFinishing());
        assertFalse(logged(TAG, "SDK初始化"));
        // The launch brought to front is expected to finish without init, with each forwarded hook
        // logging itself as a repeat activity under the PlatformSDK tag; onResume logs under its
        // own tag.
        for (String hook : new String[]{"onStart ", "onRestart ", "onStop ", "onNewIntent ", "onActivityResult ", "onPause ", "onDestroy "}) {
            assertTrue(hook, logged(TAG, hook + "is repeat activity"));
        }
        assertTrue(logged("onResume", "is repeat activity"));
    }

    @Test
    public void loginHandsAccountToGame() {
        login();
        assertFalse(JniHelper.static_openid.isEmpty());
        assertFalse(JniHelper.static_openid.equals(JniHelper.static_token));
        assertEquals("", JniHelper.static_timestamp);
        // The login is expected to report event 7 to the server; getParams encodes the space as +.
        await(() -> serverGot("/service/user_data", "eventId=7", "data=login+success"));
    }

    @Test
    public void refusedLoginIsToasted() {
        launch();
        ((PlatformSDK) activity.sdk).sdkLoginSucc("");
        // An empty sid makes GameServer's login answer code 10, which is expected to end in this
        // toast.
        await(() -> toasted("登录失败，请重新登录"));
    }

    @Test
    public void rechargePaysServerOrder() {
        login();
        uc.payData = null;
        JniHelper.recharge(String.format(ROLE, "6"));
        await(() -> logged(TAG, "支付界面关闭"));
        // callbackInfo is expected as serverId 3 from ROLE, the openid and "uc", joined by
        // underscores.
        assertEquals("3_" + JniHelper.static_openid + "_uc", uc.payData.get("callbackInfo"));
        assertEquals(JniHelper.static_openid, uc.payData.get("accountId"));
        assertEquals("6", uc.payData.get("amount"));
        // With paid set, the stub answers the pay as paid; the finally block restores it because
        // the flag is static.
        UCGameSdk.paid = true;
        try {
            JniHelper.recharge(String.format(ROLE, "6"));
            await(() -> toasted("支付成功"));
        } finally {
            UCGameSdk.paid = false;
        }
    }

    @Test
    public void refusedOrderIsToasted() {
        login();
        // storePrice "0" is not positive, so the server refuses the order.
        JniHelper.recharge(String.format(ROLE, "0"));
        await(() -> toasted("获取cp订单失败"));
    }

    @Test
    public void roleDataAsksCreateTimeOncePerRole() {
        launch();
        uc.roleData = null;
        // The first upload is expected to ask the server for the role's create time, so the submit
        // arrives only after that reply.
        JniHelper.uploadGameData(11, String.format(ROLE, "6"));
        await(() -> uc.roleData != null);
        assertEquals("42", uc.roleData.get("roleId"));
        assertEquals("hero", uc.roleData.get("roleName"));
        assertEquals(9L, uc.roleData.get("roleLevel"));
        assertEquals("3", uc.roleData.get("zoneId"));
        assertEquals("S3", uc.roleData.get("zoneName"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - (Long) uc.roleData.get("roleCTime")) < 60);
        uc.roleData = null;
        JniHelper.uploadGameData(44, String.format(ROLE, "6"));
        // These calls finish at once because the test thread is the main looper's thread, where
        // runOnUiThread runs directly; type 44 is expected to submit nothing.
        assertNull(uc.roleData);
        JniHelper.uploadGameData(33, String.format(ROLE, "6"));
        assertEquals("42", uc.roleData.get("roleId"));
        // Type 33 is expected to reuse the stored create time, so there is still only one
        // role_info request.
        assertEquals(1, GameServer.log.stream().filter(line -> line.startsWith("/service/role_info")).count());
        uc.roleData = null;
        JniHelper.uploadGameData(22, String.format(ROLE, "6").replace("\"42\"", "\"43\""));
        await(() -> uc.roleData != null);
        assertEquals("43", uc.roleData.get("roleId"));
        // A new roleId needs its own create time, so pid=43 goes to the server.
        assertTrue(serverGot("/service/role_info", "pid=43"));
    }

    @Test
    public void changeAccountLogsOut() {
        launch();
        JniHelper.changeAccount();
        await(() -> logged(TAG, "注销成功"));
    }

    @Test
    public void exitCancelledKeepsGame() {
        launch();
        JniHelper.exit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> logged(TAG, "退出取消"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void userDataCarriesVersion() {
        launch();
        JniHelper.static_runningVersion = 7;
        JniHelper.sendUserData(5, "level");
        JniHelper.sendUserData(1, "open");
        // Event 5 is expected to carry static_runningVersion 7, while event 1 is expected to carry
        // version 1.
        await(() -> serverGot("eventId=5", "version=7", "data=level") && serverGot("eventId=1", "version=1", "data=open"));
    }

    @Test
    public void createTimeIsKeptPerRole() {
        launch();
        PlatformSDK sdk = (PlatformSDK) activity.sdk;
        sdk.m_serverId = "12";
        sdk.m_roleId = "345";
        assertEquals("", sdk.getCreateTime());
        // Saving "" is expected to store the current time in seconds for server 12, role 345.
        sdk.saveCreateTime("");
        long saved = Long.parseLong(sdk.getCreateTime());
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - saved) < 60);
        sdk.m_roleId = "346";
        // Times are kept per role, so role 346 has none yet.
        assertEquals("", sdk.getCreateTime());
    }
}
