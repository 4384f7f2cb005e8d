/*
 * Client builder for the Plus API that turns connection settings and optional Plus.PlusOptions
 * into a zzh client. The zzh client is wired with the caller's connection callbacks and failure
 * listener.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzr;
import com.google.android.gms.common.util.zzv;
import com.google.android.gms.plus.internal.PlusCommonExtras;
import com.google.android.gms.plus.internal.zzh;
import com.google.android.gms.plus.internal.zzn;

final class zzc extends Api.zza {

    @Override
    public final int a() {
        return 2;
    }

    @Override
    public final Api.zze a(Context context, Looper looper, zzr settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener listener) {
        Plus.PlusOptions plusOptions = (Plus.PlusOptions)options;
        // Null options are replaced by a default PlusOptions so that plusOptions.c can still be
        // read.
        if(plusOptions == null) {
            plusOptions = new Plus.PlusOptions();
        }

        // The zzn record takes the account name from settings.c(), plusOptions.c as an array, an
        // empty array, the package name twice and a fresh PlusCommonExtras.
        return new zzh(context, looper, settings, new zzn(settings.c().name, zzv.a(settings.f()), plusOptions.c.toArray(new String[0]), new String[0], context.getPackageName(), context.getPackageName(), null, new PlusCommonExtras()), callbacks, listener);
    }
}
