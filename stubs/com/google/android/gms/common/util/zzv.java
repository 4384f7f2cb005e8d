// Stand-in for Play services' scope helper (common.util.zzv): a(scopes) gives the scopes as an array.
package com.google.android.gms.common.util;

import java.util.Collection;

public final class zzv {
    public static String[] a(Collection<String> scopes) {
        return scopes.toArray(new String[0]);
    }
}
