/*
 * Stand-in for the cocos2d-x Lua-Java bridge. There is no Lua state here: a call to a Lua
 * function is logged with its handle and value.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d("Cocos2dxLuaJavaBridge", "callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
        return 0;
    }
}
