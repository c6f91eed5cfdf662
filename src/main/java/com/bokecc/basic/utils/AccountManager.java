package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.Account;

/**
 * Keeps the current account in SharedPreferences as JSON and answers questions about it. An
 * account that only carries the uid handed out by the server's device registration is stored too,
 * but counts as logged in only once a login has given it a token.
 */
public class AccountManager {

    private static final String PREF_NAME = "account";
    private static final String KEY_ACCOUNT = "account_json";

    private static Account account;

    private static SharedPreferences prefs() {
        return GlobalApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored account, or null when none was ever saved.
     */
    public static synchronized Account getAccount() {
        if (account == null) {
            String json = prefs().getString(KEY_ACCOUNT, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    account = Account.fromJson(json);
                } catch (Exception e) {
                    LogUtils.printException(e);
                }
            }
        }
        return account;
    }

    public static synchronized void saveAccount(Account newAccount) {
        account = newAccount;
        SharedPreferences.Editor editor = prefs().edit();
        if (newAccount == null) {
            editor.remove(KEY_ACCOUNT);
        } else {
            editor.putString(KEY_ACCOUNT, Account.toJsonString(newAccount));
        }
        editor.apply();
    }

    public static boolean isLogin() {
        Account a = getAccount();
        return a != null && !TextUtils.isEmpty(a.uid) && !TextUtils.isEmpty(a.token);
    }

    /**
     * The stored uid, "" when there is no account.
     */
    public static String getUserId() {
        Account a = getAccount();
        return a == null || a.uid == null ? "" : a.uid;
    }

    public static String getName() {
        Account a = getAccount();
        return a == null || a.name == null ? "" : a.name;
    }

    public static String getAvatar() {
        Account a = getAccount();
        return a == null || a.avatar == null ? "" : a.avatar;
    }

    public static String getSignature() {
        Account a = getAccount();
        return a == null || a.signature == null ? "" : a.signature;
    }

    public static String getLevel() {
        Account a = getAccount();
        return a == null || a.level == null ? "" : a.level;
    }

    /**
     * Days since the account joined ("糖龄").
     */
    public static String getTangling() {
        Account a = getAccount();
        return a == null || a.tangling == null ? "" : a.tangling;
    }

    public static String getDaysToUpgrade() {
        Account a = getAccount();
        return a == null || a.upgrade_days == null ? "" : a.upgrade_days;
    }

    public static String getAgeRange() {
        Account a = getAccount();
        return a == null || a.age_range == null ? "" : a.age_range;
    }

    public static String getDanceLevel() {
        Account a = getAccount();
        return a == null || a.dance_level == null ? "" : a.dance_level;
    }

    public static String getDanceRole() {
        Account a = getAccount();
        return a == null || a.dance_role == null ? "" : a.dance_role;
    }
}
