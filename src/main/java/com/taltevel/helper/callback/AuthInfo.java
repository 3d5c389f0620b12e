package com.taltevel.helper.callback;

public class AuthInfo {
    private String channelUserId;
    private String userId;
    private String token;

    public AuthInfo(String channelUserId, String userId, String token) {
        this.channelUserId = channelUserId;
        this.userId = userId;
        this.token = token;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "AuthInfo{channelUserId='" + channelUserId + "', userId='" + userId + "', token='" + token + "'}";
    }
}
