/* Stand-in for a callback of the JuHe SDK (sign-in and billing SDK). */
package com.sjjh.callback;

public interface JuHeWebResult {
    void result(String s);
}
