// Stand-in for Play services' client settings (common.internal.zzr) as plus/zzc.java reads them:
// c() the account, f() the scopes.
package com.google.android.gms.common.internal;

import android.accounts.Account;

import java.util.Set;

public class zzr {
    private final Account account;
    private final Set<String> scopes;

    public zzr(Account account, Set<String> scopes) {
        this.account = account;
        this.scopes = scopes;
    }

    public Account c() {
        return account;
    }

    public Set<String> f() {
        return scopes;
    }
}
