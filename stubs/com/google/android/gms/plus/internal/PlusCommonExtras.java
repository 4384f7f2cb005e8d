// Stand-in for Play services' PlusCommonExtras, handed to zzn by plus/zzc.java.
package com.google.android.gms.plus.internal;

public class PlusCommonExtras {
}
