// Stand-in for Play services' GoogleApiClient: only the two listener types the client builders
// in Phenotype.java and plus/zzc.java take.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
    }

    public interface OnConnectionFailedListener {
    }
}
