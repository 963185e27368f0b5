/*
 * Exercises the game-facing ShengshiChannelAPI under Robolectric against a GamePlatformServer
 * started for each test. The tests drive the SDK's code-built dialogs through Host, then check the
 * callback codes and JSON the API reports, the URLs it loads, and the events the server or the log
 * received. Each test sets app1/key1 and the channel name shengshi.
 */
package prj.chameleon.shengshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norlaza.center.GALoginCenter;
import com.norlaza.loginsdk.NorlaZaSdk;
import com.norlaza.loginsdk.SdkUtil;

import example.gameplatform.GamePlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShengshiChannelAPITest {

    GamePlatformServer server;
    Activity activity;
    /**
     * JUnit creates a new test instance per method, so api and the callback recorders start empty
     * each time.
     */
    ShengshiChannelAPI api = new ShengshiChannelAPI();
    Host.Cb initCb = new Host.Cb("init");
    Host.Cb loginCb = new Host.Cb("login");
    List<String> accountLogouts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = GamePlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api.config.appID = "app1";
        api.config.appKey = "key1";
        api.mChannelId = "shengshi";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** init, then login through the dialog: registers the account and logs it in */
    String registerAndLogin(String account) throws InterruptedException {
        api.init(activity, false, initCb);
        // The third argument is recorded as an account-logout listener, which the logout test
        // checks.
        api.login(activity, loginCb, () -> accountLogouts.add(account));
        // Pressing the register button registers with password pw and then logs in, so exactly one
        // login callback arrives.
        Host.typeAndPress(account, "pw", "注册");
        Host.await(() -> loginCb.codes.size() == 1);
        return GALoginCenter.getInstance().getUid();
    }

    @Test
    public void initReadsTheManifestChannel() throws Exception {
        api.init(activity, false, initCb);
        // Code 0 is success; with nothing saved, the login center's channel is 1001.
        assertEquals(Arrays.asList(0), initCb.codes);
        assertTrue(GALoginCenter.getInstance().getUrlPara("u").contains("channelid=1001"));

        // A saved channel overrides that on the next init, because NorlaZaSdk.init prefers the
        // saved value.
        SdkUtil.getInstance().getAccountInfo().saveChannelId("20002");
        api.init(activity, false, initCb);
        assertTrue(GALoginCenter.getInstance().getUrlPara("u").contains("channelid=20002"));

        // An empty appKey makes init report code 4 instead of 0.
        api.config.appKey = "";
        api.init(activity, false, initCb);
        assertEquals(Arrays.asList(0, 0, 4), initCb.codes);
    }

    @Test
    public void loginRegistersAndAnswersWithTheAccount() throws Exception {
        String uid = registerAndLogin("kate");
        JSONObject json = loginCb.data.get(0);
        assertEquals(0, (int) loginCb.codes.get(0));
        assertEquals(uid, json.getString("uid"));
        assertEquals("kate", json.getString("name"));
        // channel in the login JSON is the api's mChannelId, not the numeric channel id.
        assertEquals("shengshi", json.getString("channel"));
        assertEquals(GALoginCenter.getInstance().getToken(), json.getString("token"));
        assertEquals("kate", api.userInfo.name);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndNoCallback() throws Exception {
        registerAndLogin("liam");
        // A second login with a null logout listener opens a new dialog, which is grabbed before
        // typing.
        api.login(activity, loginCb, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.typeAndPress("liam", "bad", "登录");
        // The failure shows only as a toast: the callback count stays at 1 and the dialog stays
        // open, as MainThreadListener does on failure.
        Host.await(() -> "用户名或者密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, loginCb.codes.size());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logout() throws Exception {
        Host.Cb logoutCb = new Host.Cb("logout");
        registerAndLogin("mia");
        api.logout(activity, logoutCb);
        // Code 22 is the logout answer, and the center's uid is cleared.
        assertEquals(Arrays.asList(22), logoutCb.codes);
        assertEquals(null, GALoginCenter.getInstance().getUid());
        // a later logout from inside the SDK goes to the account listener, not the old callback
        NorlaZaSdk.getInstance().logout();
        assertEquals(Arrays.asList(22), logoutCb.codes);
        assertEquals(Arrays.asList("mia"), accountLogouts);
    }

    @Test
    public void buyOpensTheOrdersPayPage() throws Exception {
        Host.Cb buyCb = new Host.Cb("buy");
        String uid = registerAndLogin("noah");
        api.buy(activity, "order-9", "r1", "剑客", "s1", "元宝", "p1", "", 1, 600, "", buyCb);
        // The payment dialog's content view holds the WebView as its first child, from which the
        // last loaded URL is read.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        String url = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        assertTrue(url.startsWith("http://pay.gameplatform.example/2.0/app1/pay?"));
        // The product name is checked in its URL-encoded form, and money matches the price
        // argument 600.
        for (String part : new String[] {"uid=" + uid, "cpOrder_id=order-9", "money=600", "product_name=%E5%85%83%E5%AE%9D"}) {
            assertTrue(url, url.contains(part));
        }
        // buy answers 0 as soon as it opens the page, before any payment.
        assertEquals(Arrays.asList(0), buyCb.codes);
    }

    @Test
    public void uploadUserDataReportsEnterServerAndCreateRole() throws Exception {
        String uid = registerAndLogin("olga");
        // The first call has no action and must produce no report; actions 1 and 2 map to
        // roleLogin and roleRegist.
        api.uploadUserData(activity, new JSONObject().put("roleID", "r0").put("roleName", "无"));
        api.uploadUserData(activity, new JSONObject().put("action", 1).put("roleID", "r1").put("roleName", "剑客"));
        api.uploadUserData(activity, new JSONObject().put("action", 2).put("roleID", "r2").put("roleName", "法师"));
        // Reports are sent on background threads, so the test polls and then sleeps briefly to let
        // any extra report arrive before checking that there are exactly two.
        Host.await(() -> server.roles.containsKey(uid) && server.roles.get(uid).size() == 2);
        Thread.sleep(300);
        List<String> roles = new ArrayList<>(server.roles.get(uid));
        // Sorted because the two threads may finish in either order.
        roles.sort(null);
        assertEquals(Arrays.asList("roleLogin:r1:剑客", "roleRegist:r2:法师"), roles);
    }

    @Test
    public void exitQuitsOrKeepsPlaying() throws Exception {
        Host.Cb exitCb = new Host.Cb("exit");
        api.init(activity, false, initCb);
        api.exit(activity, exitCb);
        // Clicks the positive and then the negative button; each answers code 25, with content 32
        // for the first and 33 for the second.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        api.exit(activity, exitCb);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so that any work posted by the clicks has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(25, 25), exitCb.codes);
        assertEquals(32, exitCb.data.get(0).getInt("content"));
        assertEquals(33, exitCb.data.get(1).getInt("content"));
    }

    @Test
    public void pauseAndResumeReachAnalytics() throws Exception {
        api.init(activity, false, initCb);
        api.onPause(activity);
        api.onResume(activity, initCb);
        List<String> events = new ArrayList<>();
        // Reads the TalkingDataGA log entries and keeps the first word of each to check the call
        // order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TalkingDataGA")) {
            events.add(item.msg.split(" ")[0]);
        }
        assertEquals(Arrays.asList("onPause", "onResume"), events);
    }
}
