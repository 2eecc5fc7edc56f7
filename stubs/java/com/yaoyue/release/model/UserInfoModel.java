/*
 * Stand-in for the gamefan channel SDK (com.yaoyue.release): the channel account a login gives.
 */
package com.yaoyue.release.model;

public class UserInfoModel {
    public String sessionId;
    public String pid;
    public String appId;
}
