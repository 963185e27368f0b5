/*
 * Drives the login center against a GamePlatformServer started for each test, under Robolectric.
 * setUp points the shared center at app1/key1 with channel 60001, and each call waits on a Result
 * latch for its listener. The tests cover register, login by password, session, phone and code,
 * password changes, phone binding, order checks, logout, signing, and the exact error messages
 * passed back. Because GALoginCenter is a singleton, values such as uid and session carry from one
 * call to the next within a test.
 */
package com.norlaza.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norlaza.loginsdk.SdkUtil;
import com.norlaza.util.MD5Util;

import example.gameplatform.GamePlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import prj.chameleon.shengshi.Host;

@RunWith(RobolectricTestRunner.class)
public class GALoginCenterTest {

    static final String PHONE = "13800138000";

    /** What a GALoginCenterListener was told. */
    static class Result implements GALoginCenter.GALoginCenterListener {
        /**
         * Counted down once by completion, so get waits only for the first callback; a later
         * callback overwrites ok and msg without being waited for.
         */
        final CountDownLatch done = new CountDownLatch(1);
        Boolean ok;
        String msg;

        @Override
        public void completion(Boolean isSuccess, String err) {
            ok = isSuccess;
            msg = err;
            done.countDown();
        }

        Result get() throws InterruptedException {
            // Fails the test if no callback arrives within 10 seconds, instead of hanging.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    GamePlatformServer server;
    Activity activity;
    /**
     * The same singleton is shared by every test, so setUp re-runs init to set the app id, key and
     * channel again.
     */
    GALoginCenter center = GALoginCenter.getInstance();

    @Before
    public void setUp() throws Exception {
        server = GamePlatformServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkUtil.getInstance().setContext(activity);
        // Channel 60001 is the default; loginUnderLowChannelSavesTheRealChannel re-inits with
        // other channels.
        init("60001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void init(String channelId) {
        center.init(activity, "app1", "key1", channelId);
    }

    Result register(String account, String pwd) throws InterruptedException {
        Result r = new Result();
        center.register(account, pwd, 0, r);
        return r.get();
    }

    Result login(String account, String pwd) throws InterruptedException {
        Result r = new Result();
        center.login(account, pwd, r);
        return r.get();
    }

    String code(String phone) throws InterruptedException {
        center.sendCode(phone);
        // sendCode takes no listener, so the helper polls the server's code map until a code for
        // that phone appears.
        Host.await(() -> server.codes.containsKey(phone));
        return server.codes.get(phone);
    }

    /** registers PHONE by code: that account has PHONE bound */
    void registerPhone(String pwd) throws InterruptedException {
        Result r = new Result();
        // Uses the register overload that takes the code as a string; the int overload used
        // elsewhere takes a type.
        center.register(PHONE, pwd, code(PHONE), r);
        assertTrue(r.get().ok);
    }

    @Test
    public void registerWithTypeThenLogin() throws Exception {
        Result r = new Result();
        // Type 2 is read back later as the string "2" from getReg_type.
        center.register("alice", "pw1", 2, r);
        assertTrue(r.get().ok);
        assertTrue(login("alice", "pw1").ok);
        assertEquals("alice", center.getAccount());
        assertEquals("2", center.getReg_type());
        assertEquals(GALoginCenter.ACCOUNTLOGIN, center.getLogin_type());
        assertNotNull(center.getToken());
        assertNull(center.getPhone());
        // getUrlPara appends a query to the given URL, and that query includes the current uid.
        assertTrue(center.getUrlPara("http://h/p").matches("http://h/p\\?.*uid=" + center.getUid() + ".*"));
    }

    @Test
    public void signIsMd5OfValuesInKeyOrderThenKey() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5(""));
        Map<String, String> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", "1");
        // Insertion order does not matter: the sign sorts the keys, so b=2, a=1 still hashes "12"
        // and then appends key1.
        assertEquals(MD5Util.md5(MD5Util.md5("12") + "key1"), center.getSign(map));
        // Allows 2 seconds of drift because getTimestamp counts whole seconds.
        assertEquals(System.currentTimeMillis() / 1000, center.getTimestamp(), 2);
    }

    @Test
    public void quickLoginWithSession() throws Exception {
        register("bob", "pw");
        login("bob", "pw");
        Result r = new Result();
        // The session from the password login is reused with the uid for a login without a
        // password.
        center.quickLogin("bob", center.getUid(), center.getSession(), r);
        assertTrue(r.get().ok);
        assertEquals(GALoginCenter.SESSIONLOGIN, center.getLogin_type());
    }

    @Test
    public void registerByPhoneCodeBindsThePhone() throws Exception {
        registerPhone("pw");
        Result r = new Result();
        center.sendBindPhoneCode(PHONE, r);
        // On success the listener's message carries the bound phone number.
        assertEquals(PHONE, r.get().msg);
    }

    @Test
    public void updatePassword() throws Exception {
        register("carol", "old");
        login("carol", "old");
        Result r = new Result();
        center.updatePassword("old", "new", r);
        assertTrue(r.get().ok);
        assertTrue(login("carol", "new").ok);
    }

    @Test
    public void resetPasswordByPhoneCode() throws Exception {
        registerPhone("old");
        Result r = new Result();
        // Reuses the code the server issued during registration instead of requesting a new one.
        center.resetPassword(PHONE, "new", server.codes.get(PHONE), r);
        assertTrue(r.get().ok);
        assertTrue(login(PHONE, "new").ok);
    }

    @Test
    public void verifyCode() throws Exception {
        Result r = new Result();
        center.sendVerifycode(PHONE, code(PHONE), r);
        assertTrue(r.get().ok);
    }

    @Test
    public void phoneQuickLoginWithCodeThenSession() throws Exception {
        registerPhone("pw");
        Result r = new Result();
        center.phoneQuickLoginWithCode(PHONE, server.codes.get(PHONE), r);
        assertTrue(r.get().ok);
        assertEquals(PHONE, center.getAccount());
        Result again = new Result();
        // The message from the code login is passed as the session for the session login, whose
        // message must then equal the center's session.
        center.phoneQuickLoginWithSession(PHONE, r.msg, again);
        assertTrue(again.get().ok);
        assertEquals(center.getSession(), again.msg);
    }

    @Test
    public void loginByPhoneCreatesTheAccount() throws Exception {
        Result r = new Result();
        // With no prior register, a code login on an unknown phone creates the account, with the
        // phone as both the account and the bound phone.
        center.loginByPhone(PHONE, code(PHONE), r);
        assertTrue(r.get().ok);
        assertEquals(PHONE, center.getAccount());
        assertEquals(PHONE, center.getPhone());
        assertEquals(GALoginCenter.PHONELOGIN, center.getLogin_type());
    }

    @Test
    public void bindPhoneWithAndWithoutPassword() throws Exception {
        register("dave", "pw");
        login("dave", "pw");
        Result r = new Result();
        center.bindPhone(PHONE, code(PHONE), r);
        assertTrue(r.get().ok);
        assertEquals(PHONE, center.getPhone());

        register("erin", "pw");
        login("erin", "pw");
        Result taken = new Result();
        // The four-argument bindPhone also sets a password; binding PHONE, already bound to dave,
        // must fail with that exact message.
        center.bindPhone(PHONE, server.codes.get(PHONE), "set", taken);
        assertEquals("该手机号已被绑定，请尝试登陆", taken.get().msg);
        Result tourist = new Result();
        // A fresh number succeeds, and its password "set" then works for login.
        center.bindPhone("13900139000", code("13900139000"), "set", tourist);
        assertTrue(tourist.get().ok);
        assertTrue(login("erin", "set").ok);
    }

    @Test
    public void logout() throws Exception {
        register("frank", "pw");
        login("frank", "pw");
        center.logout();
        assertNull(center.getUid());
        assertNull(center.getToken());
    }

    @Test
    public void checkCPOrderPaidAndUnpaid() throws Exception {
        Result unpaid = new Result();
        // The order reports unpaid until its id is added to server.paidOrders, after which the
        // same id reports success.
        center.checkCPOrder("order-1", unpaid);
        assertFalse(unpaid.get().ok);
        server.paidOrders.add("order-1");
        Result paid = new Result();
        center.checkCPOrder("order-1", paid);
        assertTrue(paid.get().ok);
    }

    @Test
    public void loginUnderLowChannelSavesTheRealChannel() throws Exception {
        // Registers gina under channel 20002 and then logs in under 1001; the login is expected to
        // save 20002 and push it on to the other two centers.
        init("20002");
        register("gina", "pw");
        init("1001");
        // The other two centers are re-inited to 1001 so the test can see them switch to 20002.
        GAGSCenter.getInstance().init(activity, "app1", "key1", "1001");
        GAPaymentCenter.getInstance().init(activity, "app1", "key1", "1001");
        login("gina", "pw");
        // saved first, handed to GAGSCenter, then to GAPaymentCenter
        Host.await(() -> "20002".equals(GAPaymentCenter.getInstance().channelId));
        assertEquals("20002", SdkUtil.getInstance().getAccountInfo().getChannelId());
        assertEquals("20002", GAGSCenter.getInstance().channelId);
        assertTrue(center.getUrlPara("u").contains("channelid=20002"));
    }

    @Test
    public void wrongPasswordUnknownAccountAndTakenName() throws Exception {
        register("hank", "pw");
        // Each case asserts the exact error text handed to the listener.
        assertEquals("该账号已经被注册，请尝试登陆", register("hank", "other").msg);
        assertEquals("用户名或者密码错误", login("hank", "bad").msg);
        assertEquals("用户名不存在", login("nobody", "pw").msg);
        login("hank", "pw");
        Result r = new Result();
        center.updatePassword("bad", "new", r);
        assertEquals("原密码错误", r.get().msg);
    }

    @Test
    public void expiredSession() throws Exception {
        registerPhone("pw");
        login(PHONE, "pw");
        String oldSession = center.getSession();
        String uid = center.getUid();
        // A second password login makes the first session stale.
        login(PHONE, "pw");
        Result r = new Result();
        center.quickLogin(PHONE, uid, oldSession, r);
        assertEquals("账号验证过期，请重新登陆", r.get().msg);
        Result byPhone = new Result();
        center.phoneQuickLoginWithSession(PHONE, oldSession, byPhone);
        // The phone-session path reports this case with the message "10" rather than a sentence.
        assertEquals("10", byPhone.get().msg);
    }

    @Test
    public void wrongCode() throws Exception {
        registerPhone("pw");
        login(PHONE, "pw");
        // Picks a code that is certain to differ from the real one.
        String wrong = server.codes.get(PHONE).equals("000000") ? "111111" : "000000";
        Result[] r = new Result[6];
        for (int i = 0; i < r.length; i++) {
            r[i] = new Result();
        }
        // All six calls are started before any result is awaited, and each Result is checked
        // afterwards.
        center.sendVerifycode(PHONE, wrong, r[0]);
        center.phoneQuickLoginWithCode(PHONE, wrong, r[1]);
        center.loginByPhone(PHONE, wrong, r[2]);
        center.bindPhone(PHONE, wrong, r[3]);
        center.resetPassword(PHONE, "new", wrong, r[4]);
        center.register("13700137000", "pw", wrong, r[5]);
        assertEquals("验证码不正确", r[0].get().msg);
        assertEquals("输入验证码错误", r[1].get().msg);
        assertEquals("输入验证码错误", r[2].get().msg);
        assertEquals("验证码错误", r[3].get().msg);
        assertEquals("验证码错误", r[4].get().msg);
        // The code-based register only asserts failure, not a message.
        assertFalse(r[5].get().ok);
    }

    @Test
    public void noPhoneBound() throws Exception {
        register("ivy", "pw");
        Result r = new Result();
        // Asks for a bind-phone code by account name, for an account that never bound a phone.
        center.sendBindPhoneCode("ivy", r);
        assertEquals("账号未绑定手机，请联系客服", r.get().msg);
    }

    @Test
    public void networkError() throws Exception {
        // With the server stopped, the request fails and the center reports its network-error
        // message.
        server.stop();
        assertEquals("网络错误", login("jack", "pw").msg);
    }
}
