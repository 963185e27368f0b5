/*
 * Connects a game's channel layer to the NorlaZa SDK, which handles login, payment, role events
 * and exit. init reads a channel id from the app's manifest meta-data and starts the SDK with one
 * delegate that lives for the whole session. That delegate answers through state shared with later
 * calls: login and logout store their callbacks in fields that the delegate's onLoginFinish and
 * onLogout read. So init must run before login or logout, and a login must finish before buy,
 * which reads the uid the delegate saved.
 */
package prj.chameleon.shengshi;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ijunhai.sdk.common.util.Log;
import com.norlaza.loginsdk.NorlaZaDelegate;
import com.norlaza.loginsdk.NorlaZaExit;
import com.norlaza.loginsdk.NorlaZaSdk;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class ShengshiChannelAPI extends SingleSDKChannelAPI.SingleSDK {
    /**
     * Set by login and read only in the delegate's onLoginFinish; it is null until login has been
     * called at least once.
     */
    private IDispatcherCb loginCb;
    /**
     * Holds the callback of one logout() request until the delegate's onLogout answers it and
     * clears it.
     */
    private IDispatcherCb logoutCb;

    @Override
    public void init(Activity activity, boolean isDebug, IDispatcherCb cb) {
        Log.d("Shengshi init");
        // If the package lookup throws NameNotFoundException, channelId stays null and that null
        // is what the SDK's init receives.
        String channelId = null;
        try {
            // The empty-string concatenation turns any meta-data value into text. A missing
            // "norlazaChannelId" key becomes the string "null", not a null reference.
            channelId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .get("norlazaChannelId") + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("channelId = " + channelId);

        // The delegate created here routes every SDK event back to this object; onInitFinish
        // reports 0 to the init callback on success and 4 on failure.
        NorlaZaSdk.getInstance().init(activity, config.appID, config.appKey, channelId, new NorlaZaDelegate() {
            @Override
            public void onInitFinish(boolean isInitSuccess) {
                Log.d("Shengshi onInitFinish isInitSuccess : " + isInitSuccess);
                if (isInitSuccess) {
                    cb.onFinished(0, null);
                } else {
                    cb.onFinished(4, null);
                }
            }

            @Override
            public void onLoginFinish(String account, String token, String uid) {
                Log.d("Shengshi onLoginFinish");
                // Each SDK login replaces userInfo with a new object built from the reported
                // account, token and uid, and buy later reads this uid.
                userInfo = new UserInfo();
                userInfo.uid = uid;
                userInfo.name = account;
                userInfo.sessionID = token;

                // The login response joins the new user's uid, name and token with this channel's
                // mChannelId and is passed to the callback saved by login.
                JSONObject jsonData = JsonMaker.makeLoginResponse(
                        userInfo.uid,
                        userInfo.name,
                        userInfo.sessionID,
                        mChannelId,
                        false, "");
                loginCb.onFinished(0, jsonData);
                Log.d("userInfo = " + userInfo);
            }

            @Override
            public void onRegister(String registerInfo) {
                Log.d("Shengshi onRegister");
            }

            @Override
            public void onLogout() {
                Log.d("Shengshi onLogout");
                // logoutCb is set by logout() and answers that one logout; any other SDK logout
                // goes to the account listener.
                if (logoutCb != null) {
                    logoutCb.onFinished(22, null);
                    logoutCb = null;
                } else if (accountActionListener != null) {
                    accountActionListener.onAccountLogout();
                }
            }
        });
    }

    @Override
    public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
        Log.d("Shengshi login");
        // Stored before showLogin so that the delegate's onLoginFinish finds the callback when the
        // SDK reports back.
        loginCb = cb;
        super.login(activity, cb, accountActionListener);
        NorlaZaSdk.getInstance().showLogin();
    }

    @Override
    public void logout(Activity activity, IDispatcherCb cb) {
        Log.d("Shengshi logout");
        // Stored before the SDK logout so that onLogout can tell this request apart from a logout
        // started inside the SDK.
        logoutCb = cb;
        NorlaZaSdk.getInstance().logout();
    }

    @Override
    public void charge(Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, final IDispatcherCb cb) {

    }

    @Override
    public void buy(Activity activity, String orderId, String roleId, String roleName, String serverId, String productName, String productID, String payInfo, int productCount, int realPayMoney, String notifyUrl, IDispatcherCb cb) {
        Log.d("Shengshi buy");
        // The uid comes from the last onLoginFinish. cb gets 0 as soon as the payment screen has
        // been asked for, not when a payment result arrives.
        NorlaZaSdk.getInstance().showPayment(realPayMoney, productName, userInfo.uid, roleId, serverId, orderId, "");
        cb.onFinished(0, null);
    }

    @Override
    public void uploadUserData(Activity context, JSONObject extraData) {
        super.uploadUserData(context, extraData);
        // optInt returns 0 when "action" is missing, so such data falls to the default branch and
        // nothing is sent to the SDK.
        int action = extraData.optInt("action");
        switch (action) {
            // enter server
            case 1:
                String roleId1 = extraData.optString("roleID");
                String roleName1 = extraData.optString("roleName");
                NorlaZaSdk.getInstance().roleLogin(roleId1, roleName1);
                break;
            // create role
            case 2:
                String roleId = extraData.optString("roleID");
                String roleName = extraData.optString("roleName");
                NorlaZaSdk.getInstance().roleRegist(roleId, roleName);
                break;
            default:
                break;
        }
    }

    @Override
    public void exit(Activity activity, final IDispatcherCb cb) {
        Log.d("Shengshi exit");
        // Both exit outcomes answer cb with code 25. Only the JSON differs: "content" is 32 with
        // its message after onsuccessful and 33 after oncancel.
        NorlaZaSdk.getInstance().exit(activity, new NorlaZaExit() {
            @Override
            public void onsuccessful() {
                Log.d("Shengshi exit onsuccessful");
                try {
                    JSONObject cbJSon = new JSONObject();
                    cbJSon.put("msg", "退出游戏");
                    cbJSon.put("content", 32);
                    cbJSon.put("extra", "");
                    cb.onFinished(25, cbJSon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void oncancel() {
                Log.d("Shengshi exit oncancel");
                try {
                    JSONObject cbJSon = new JSONObject();
                    cbJSon.put("msg", "继续游戏");
                    cbJSon.put("content", 33);
                    cbJSon.put("extra", "");
                    cb.onFinished(25, cbJSon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume(Activity activity, IDispatcherCb cb) {
        Log.d("Shengshi onResume");
        // The base class handles resume first, then the SDK is told.
        super.onResume(activity, cb);
        NorlaZaSdk.getInstance().onResume();
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("Shengshi onPause");
        // The base class handles pause before the SDK, in the same order as onResume.
        super.onPause(activity);
        NorlaZaSdk.getInstance().onPause();
    }
}
