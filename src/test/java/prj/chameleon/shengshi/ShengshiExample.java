/*
 * Acts as the channel framework around a ShengshiChannelAPI, calling init, login, role upload,
 * buy, exit and the lifecycle hooks in order against an in-process GamePlatformServer. The server
 * must start first, because start() sets the http proxy properties that route the adapter's
 * requests to it. Login must finish before api.userInfo.uid is read for the role check.
 */
package prj.chameleon.shengshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import example.gameplatform.GamePlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the channel framework's part inside a game's Android app and drives the adapter
 * through each job against the server stand-in. Run it with: mvn -B test -Dtest=ShengshiExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShengshiExample {

    @Test
    public void run() throws Exception {
        // Android log calls, including the stubs' log lines, print to standard out.
        ShadowLog.stream = System.out;
        GamePlatformServer server = GamePlatformServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShengshiChannelAPI api = new ShengshiChannelAPI();
        api.config.appID = "demo";
        api.config.appKey = "demo-key";
        api.mChannelId = "shengshi";

        api.init(activity, false, new Host.Cb("init"));

        Host.Cb loginCb = new Host.Cb("login");
        api.login(activity, loginCb, () -> System.out.println("account logout"));
        Host.typeAndPress("player1", "secret", "注册");
        // Blocks until the login callback has recorded a code, so the login round trip is over
        // before uid is read.
        Host.await(() -> !loginCb.codes.isEmpty());

        api.uploadUserData(activity, new JSONObject().put("action", 1).put("roleID", "1").put("roleName", "剑客"));
        api.uploadUserData(activity, new JSONObject().put("action", 2).put("roleID", "2").put("roleName", "法师"));
        String uid = api.userInfo.uid;
        // Two uploads were made, so two entries for this uid mean both reached the server.
        Host.await(() -> server.roles.containsKey(uid) && server.roles.get(uid).size() == 2);
        System.out.println("roles reported: " + server.roles.get(uid));

        api.buy(activity, "order-1", "1", "剑客", "s1", "元宝", "p1", "", 1, 600, "", new Host.Cb("buy"));

        api.exit(activity, new Host.Cb("exit"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs what the click left queued on the main looper before the lifecycle calls go on.
        shadowOf(Looper.getMainLooper()).idle();

        api.onPause(activity);
        api.onResume(activity, new Host.Cb("resume"));
        api.logout(activity, new Host.Cb("logout"));
        server.stop();
    }
}
