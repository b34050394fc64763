/* Stand-in for the JuHe SDK's signed-in account, as the sign-in stand-in hands it to the game. */
package com.sjjh.utils;

public class JuHeUserInfo {
    private final String channelId;
    private final String channelName;
    private final String channelUserId;
    private final String code;
    private final String msg;
    private final String juheNickname;
    private final String juheToken;
    private final String juheUserId;
    private final String juheUsername;

    public JuHeUserInfo(String channelId, String channelName, String channelUserId, String code, String msg,
                        String juheNickname, String juheToken, String juheUserId, String juheUsername) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelUserId = channelUserId;
        this.code = code;
        this.msg = msg;
        this.juheNickname = juheNickname;
        this.juheToken = juheToken;
        this.juheUserId = juheUserId;
        this.juheUsername = juheUsername;
    }

    public String getChannel_id() {
        return channelId;
    }

    public String getChannel_name() {
        return channelName;
    }

    public String getChannel_userid() {
        return channelUserId;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getJuhe_nickname() {
        return juheNickname;
    }

    public String getJuhe_token() {
        return juheToken;
    }

    public String getJuhe_userid() {
        return juheUserId;
    }

    public String getJuhe_username() {
        return juheUsername;
    }
}
