// Stand-in for the channel framework that loads ShengshiChannelAPI: only what the adapter uses.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
