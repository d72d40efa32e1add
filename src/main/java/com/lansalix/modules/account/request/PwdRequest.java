package com.lansalix.modules.account.request;

/**
 * Body of a password change: type 0 changes it with the old password, type 1 resets it with a
 * verification code (sent beside it).
 */
public class PwdRequest {
    public String account;
    public String oldPwd;
    public String newPwd;
    public int type;
}
