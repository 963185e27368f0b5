// Stand-in for the channel framework that loads ShengshiChannelAPI: only what the adapter uses.
package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String session, String channel,
                                               boolean isGuest, String others) {
        try {
            return new JSONObject().put("uid", uid).put("name", name).put("token", session)
                    .put("channel", channel).put("guest", isGuest).put("others", others);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
