// Stand-in for Play services' Phenotype client (internal.zzcvz), built by phenotype.zzl.
package com.google.android.gms.internal;

import com.google.android.gms.common.api.Api;

public class zzcvz implements Api.zze {
}
