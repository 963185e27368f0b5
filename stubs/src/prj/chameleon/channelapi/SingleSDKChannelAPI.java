// Stand-in for the channel framework that loads ShengshiChannelAPI: only what the adapter uses.
package prj.chameleon.channelapi;

import android.app.Activity;

import org.json.JSONObject;

public class SingleSDKChannelAPI {

    public static class Config {
        public String appID;
        public String appKey;
    }

    public abstract static class SingleSDK {
        public Config config = new Config();
        public UserInfo userInfo;
        public String mChannelId;
        protected IAccountActionListener accountActionListener;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                    String currencyName, String payInfo, int rate, int realPayMoney,
                                    boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                 String productName, String productID, String payInfo, int productCount,
                                 int realPayMoney, String notifyUrl, IDispatcherCb cb);

        public void uploadUserData(Activity context, JSONObject extraData) {
        }

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void onResume(Activity activity, IDispatcherCb cb) {
        }

        public void onPause(Activity activity) {
        }
    }
}
