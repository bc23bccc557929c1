/*
 * Plain public-field holder for a logged-in user's identifier, session value, signature and login
 * time.
 */
package com.drarotia.sdk.listener;

public class LoginResult {
    /**用户ID【用户标识】**/
    public String username;

    /** 用户登录成功时的SESSION **/
    public String memkey;
    /** 用户登录成功时的签名 **/
    public String sign;
    /** 登录时间 **/
    public long  logintime;
}
