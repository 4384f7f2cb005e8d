// Stand-in for Play services' Phenotype client builder (phenotype.zzl), used by Phenotype.java:
// builds a zzcvz client.
package com.google.android.gms.phenotype;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.zzr;
import com.google.android.gms.internal.zzcvz;

final class zzl extends Api.zza<zzcvz, Api.ApiOptions.NoOptions> {

    @Override
    public zzcvz a(Context context, Looper looper, zzr settings, Api.ApiOptions.NoOptions options,
            GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener listener) {
        return new zzcvz();
    }
}
