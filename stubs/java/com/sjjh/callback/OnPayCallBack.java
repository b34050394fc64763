/* Stand-in for a callback of the JuHe SDK (sign-in and billing SDK). */
package com.sjjh.callback;

public interface OnPayCallBack {
    void onPaySuccess(String msg);
    void onPayFailed(String errorCode, String errorMsg, String s2);
}
