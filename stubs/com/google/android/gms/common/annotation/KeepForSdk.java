// Stand-in for Play services' KeepForSdk marker annotation, used by Phenotype.java.
package com.google.android.gms.common.annotation;

public @interface KeepForSdk {
}
