/*
 * Holds the signed-in user's account, token and profile in static fields guarded by the class
 * lock, and mirrors them in the private preferences file "course_account". load fills the fields
 * from the file, login replaces all three and writes them, saveUserInfo rewrites only the profile,
 * and logout nulls the fields and empties the file.
 */
package com.lansalix.modules.account.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansalix.SpeechApp;
import com.lansalix.model.UserInfoModel;
import com.lansalix.support.util.JsonHelper;

/**
 * The signed-in user: account, login token and profile, kept in the app's preferences. All null
 * while nobody is signed in.
 */
public class UserManager {

    private static final String PREFS = "course_account";

    private static String account;
    private static String token;
    private static UserInfoModel userInfo;

    private static SharedPreferences prefs() {
        return SpeechApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static synchronized void load() {
        SharedPreferences p = prefs();
        account = p.getString("account", null);
        token = p.getString("token", null);
        // The profile is stored as JSON text and turned back into a UserInfoModel here.
        userInfo = JsonHelper.getInstance().fromJson(p.getString("userInfo", null), UserInfoModel.class);
    }

    public static synchronized String getAccount() {
        return account;
    }

    public static synchronized String getToken() {
        return token;
    }

    public static synchronized UserInfoModel getUserInfo() {
        return userInfo;
    }

    public static synchronized boolean isLogin() {
        // Only the token decides: a token with no profile still counts as signed in.
        return token != null;
    }

    public static synchronized void login(String account, String token, UserInfoModel info) {
        UserManager.account = account;
        UserManager.token = token;
        UserManager.userInfo = info;
        // apply writes in the background, so the fields are current at once while the file
        // follows.
        prefs().edit().putString("account", account).putString("token", token)
                .putString("userInfo", JsonHelper.getInstance().toJson(info)).apply();
    }

    /**
     * Keeps a changed profile (nickname, avatar) of the signed-in user.
     */
    public static synchronized void saveUserInfo() {
        // Stores whatever the in-memory profile holds, so edits made to the object from
        // getUserInfo are kept by calling this.
        prefs().edit().putString("userInfo", JsonHelper.getInstance().toJson(userInfo)).apply();
    }

    public static synchronized void logout() {
        account = null;
        token = null;
        userInfo = null;
        // clear removes every key in the file, not only the three written here.
        prefs().edit().clear().apply();
    }
}
