// Stand-in for Play services' Phenotype client (internal.zzcvz), built by phenotype.zzl; keeps
// what it is built with.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzr;

public class zzcvz implements Api.zze {
    private final Context context;
    private final Looper looper;
    private final zzr settings;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private final GoogleApiClient.OnConnectionFailedListener listener;

    public zzcvz(Context context, Looper looper, zzr settings,
            GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener listener) {
        this.context = context;
        this.looper = looper;
        this.settings = settings;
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

    public GoogleApiClient.ConnectionCallbacks getCallbacks() {
        return callbacks;
    }

    public GoogleApiClient.OnConnectionFailedListener getListener() {
        return listener;
    }
}
