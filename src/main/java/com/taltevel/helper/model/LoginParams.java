package com.taltevel.helper.model;

public class LoginParams {
    public enum LoginType {
        COMMON, QQ, WX
    }

    private LoginType loginType;

    public LoginParams(LoginType loginType) {
        this.loginType = loginType;
    }
}
