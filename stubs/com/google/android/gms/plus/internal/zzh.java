// Stand-in for Play services' Plus client (plus.internal.zzh) built by plus/zzc.java; keeps its
// session (zzn).
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzr;

public class zzh implements Api.zze {
    private final zzn session;

    public zzh(Context context, Looper looper, zzr settings, zzn session,
            GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener listener) {
        this.session = session;
    }

    public zzn getSession() {
        return session;
    }
}
