package com.belvivik.belvivik.account;

/**
 * What AccountChecker matches against the first Google account: "<account>/<suffix>"
 */
public interface AccountInfo {
    String getAccountType();

    String getSuffix();
}
