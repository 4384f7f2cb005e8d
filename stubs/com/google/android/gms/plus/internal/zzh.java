// Stand-in for Play services' Plus client (plus.internal.zzh) built by plus/zzc.java; keeps
// what it is built with, its session (zzn) included.
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzr;

public class zzh implements Api.zze {
    private final Context context;
    private final Looper looper;
    private final zzr settings;
    private final zzn session;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private final GoogleApiClient.OnConnectionFailedListener listener;

    public zzh(Context context, Looper looper, zzr settings, zzn session,
            GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener listener) {
        this.context = context;
        this.looper = looper;
        this.settings = settings;
        this.session = session;
        this.callbacks = callbacks;
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public Looper getLooper() {
        return looper;
    }

    public zzr getSettings() {
        return settings;
    }

    public zzn getSession() {
        return session;
    }

    public GoogleApiClient.ConnectionCallbacks getCallbacks() {
        return callbacks;
    }

    public GoogleApiClient.OnConnectionFailedListener getListener() {
        return listener;
    }
}
