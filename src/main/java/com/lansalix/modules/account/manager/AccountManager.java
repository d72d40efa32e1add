package com.lansalix.modules.account.manager;

/**
 * Start-up of the account part: brings back the user signed in on an earlier run.
 */
public class AccountManager {

    public static void init() {
        UserManager.load();
    }
}
