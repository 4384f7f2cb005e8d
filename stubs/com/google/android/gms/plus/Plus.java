// Stand-in for Play services' Plus: only PlusOptions, whose list c holds the visible actions
// plus/zzc.java hands to the Plus client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.List;

public final class Plus {

    public static final class PlusOptions implements Api.ApiOptions {
        public final List<String> c = new ArrayList<>();
    }
}
