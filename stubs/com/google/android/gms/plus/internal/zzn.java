// Stand-in for Play services' Plus session (plus.internal.zzn) built by plus/zzc.java: holds the
// account name, scopes, actions and package names.
package com.google.android.gms.plus.internal;

/**
 * Keeps account name, scopes, actions and both package names; ignores the features, application
 * name and extras arguments.
 */
public class zzn {
    private final String accountName;
    private final String[] scopes;
    private final String[] actions;
    private final String packageName;
    private final String callingPackageName;

    public zzn(String accountName, String[] scopes, String[] actions, String[] features,
            String packageName, String callingPackageName, String applicationName,
            PlusCommonExtras extras) {
        this.accountName = accountName;
        this.scopes = scopes;
        this.actions = actions;
        this.packageName = packageName;
        this.callingPackageName = callingPackageName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String[] getScopes() {
        return scopes;
    }

    public String[] getActions() {
        return actions;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCallingPackageName() {
        return callingPackageName;
    }
}
