// Stand-in for Play services' Phenotype API object (internal.zzcvy), created by Phenotype.java.
package com.google.android.gms.internal;

public class zzcvy {
}
