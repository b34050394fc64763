/* Stand-in for a callback of the JuHe SDK (sign-in and billing SDK). */
package com.sjjh.callback;

public interface OnAppExitCallBack {
    void GameExit();
    void ChannelSDKExit();
}
