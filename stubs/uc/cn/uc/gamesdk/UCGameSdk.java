// Stand-in for the UC game SDK (a sign-in and billing service no registry serves): only what the
// game calls. Events reach the registered receivers' @Subscribe methods on the main looper.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();
    /** No payment is made here: pay answers unpaid (event 8) unless a test sets this. */
    public static boolean paid;
    /** What the last pay and submitRoleData calls got. */
    public SDKParams payData, roleData;
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean inited;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
        Object game = params.get("gameParams");
        inited = game instanceof ParamInfo && ((ParamInfo) game).getGameId() > 0;
        post(inited ? 1 : 2, "gameId is missing");
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        // Answers at once with a random sid and shows no sign-in view, whereas UC's SDK has the
        // user sign in first.
        post(4, UUID.randomUUID().toString().replace("-", ""));
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "callbackInfo", "notifyUrl", "amount", "cpOrderId", "accountId", "signType", "sign");
        payData = params;
        float amount = Float.parseFloat(params.get("amount").toString());
        post(paid ? 7 : 8, new OrderInfo(params.get("cpOrderId").toString(), amount, 0, "stand-in"));
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        // Nothing is sent anywhere here, unlike UC's SDK, which submits the role to its own
        // service.
        roleData = params;
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(13, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity).setMessage("退出游戏？")
                .setPositiveButton("退出", (dialog, which) -> post(15, "exit"))
                .setNegativeButton("取消", (dialog, which) -> post(16, "cancel")).show();
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!inited) throw new AliNotInitException();
        if (activity == null) throw new AliLackActivityException();
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            if (params.get(key) == null) throw new IllegalArgumentException(key + " is missing");
        }
    }

    private void post(int event, Object arg) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method m : receiver.getClass().getDeclaredMethods()) {
                    Subscribe s = m.getAnnotation(Subscribe.class);
                    if (s == null || s.event() != event) continue;
                    try {
                        m.setAccessible(true);
                        m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : new Object[]{arg});
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
}
