/*
 * Decides whether an AccountInfo belongs to the device's first Google account. It does this by
 * comparing the info's account type with that account's name, a slash and the info's suffix.
 */
package com.belvivik.belvivik.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountChecker {
    private Context context;

    public AccountChecker(Context context) {
        this.context = context;
    }

    public static Account getFirstGoogleAccount(AccountManager manager) {
        Account[] accounts;
        // Returns null when the device has no "com.google" account.
        return (accounts = manager.getAccountsByType("com.google")).length > 0?accounts[0]:null;
    }

    public boolean isMatchingAccount(AccountInfo info) {
        // Returns false when no Google account exists. Otherwise, name n with suffix s matches
        // only the account type "n/s".
        return getFirstGoogleAccount(AccountManager.get(this.context)) != null && info.getAccountType().equals(getFirstGoogleAccount(AccountManager.get(this.context)).name + "/" + info.getSuffix());
    }
}
