/* Stand-in for a callback of the JuHe SDK (sign-in and billing SDK). */
package com.sjjh.callback;

import com.sjjh.utils.JuHeUserInfo;

public interface OnLoginCallBack {
    void onLoginSuccess(JuHeUserInfo juHeUserInfo);
    void onLoginFailed(String errorCode, String errorMsg, String s3);
    void onLogoutSuccess(String msg);
}
