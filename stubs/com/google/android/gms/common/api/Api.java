// Stand-in for Play services' Api (com.google.android.gms.common.api), in the obfuscated names
// Phenotype.java and plus/zzc.java use: zza builds a client (zze) for a client key (zzf).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.zzr;

public final class Api<O> {
    public <C extends zze> Api(String name, zza<C, O> clientBuilder, zzf<C> clientKey) {
    }

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
        }
    }

    // A client built by zza.
    public interface zze {
    }

    // The key a client is registered under.
    public static final class zzf<C extends zze> {
    }

    // The client builder: a() is its priority.
    public abstract static class zza<T extends zze, O> {
        public int a() {
            return Integer.MAX_VALUE;
        }

        public abstract T a(Context context, Looper looper, zzr settings, O options,
                GoogleApiClient.ConnectionCallbacks callbacks,
                GoogleApiClient.OnConnectionFailedListener listener);
    }
}
