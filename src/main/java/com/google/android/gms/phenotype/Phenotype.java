/*
 * Static holder that builds the Phenotype Api object once in its static initializer from a key and
 * a client builder. It also has a helper that turns a string into a content URI under the
 * phenotype provider.
 */
package com.google.android.gms.phenotype;

import android.net.Uri;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.zzcvy;
import com.google.android.gms.internal.zzcvz;

@KeepForSdk
public final class Phenotype {
    private static final Api.zzf<zzcvz> a;
    private static final Api.zza<zzcvz, Api.ApiOptions.NoOptions> b;

    @KeepForSdk
    public static Uri a(String str) {
        // str is URI-encoded and appended to the prefix, so "x y" becomes prefix + "x%20y"; an
        // empty str yields the prefix alone.
        String prefix = "content://com.google.android.gms.phenotype/";
        String encoded = String.valueOf(Uri.encode(str));
        return Uri.parse(encoded.length() != 0 ? prefix.concat(encoded) : new String(prefix));
    }

    private Phenotype() {
    }

    static {
        a = new Api.zzf<>();
        b = new zzl();
        new Api<>("Phenotype.API", b, a);
        new zzcvy();
    }
}
