// Stand-in for the channel framework that loads ShengshiChannelAPI: only what the adapter uses.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
