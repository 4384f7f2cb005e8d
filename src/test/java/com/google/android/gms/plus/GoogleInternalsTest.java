/*
 * Runs under Robolectric and checks two Play services internals: the Phenotype config URI built
 * from a name, and the Plus client that the builder zzc makes from client settings and options,
 * whose zzn session should carry the account, scopes, actions and package names.
 */
package com.google.android.gms.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.zzr;
import com.google.android.gms.phenotype.Phenotype;
import com.google.android.gms.plus.internal.zzh;
import com.google.android.gms.plus.internal.zzn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Google internals: the Phenotype config URI and the Plus client built from the client settings. */
@RunWith(RobolectricTestRunner.class)
public class GoogleInternalsTest {

    @Test
    public void phenotypeBuildsTheConfigUri() {
        // The space becomes %20 and the slash %2F, so the whole name stays one encoded path
        // segment.
        assertEquals("content://com.google.android.gms.phenotype/com.belvivik.belvivik%20maps%2Fv1",
                Phenotype.a("com.belvivik.belvivik maps/v1").toString());
    }

    @Test
    public void plusClientIsBuiltFromTheClientSettings() {
        Context context = RuntimeEnvironment.getApplication();
        zzr settings = new zzr(new Account("surfer@gmail.com", "com.google"), Collections.singleton("plus.login"));
        Plus.PlusOptions options = new Plus.PlusOptions();
        options.c.add("AddActivity");

        // Both listener arguments are null.
        zzh client = (zzh) new zzc().a(context, Looper.getMainLooper(), settings, options, null, null);
        zzn session = client.getSession();
        assertEquals("surfer@gmail.com", session.getAccountName());
        assertArrayEquals(new String[]{"plus.login"}, session.getScopes());
        assertArrayEquals(new String[]{"AddActivity"}, session.getActions());
        // Both package names come from the given context.
        assertEquals(context.getPackageName(), session.getPackageName());
        assertEquals(context.getPackageName(), session.getCallingPackageName());

        // Null options give an empty actions array, not null.
        assertArrayEquals(new String[0], ((zzh) new zzc().a(context, Looper.getMainLooper(), settings, null, null, null)).getSession().getActions());
    }
}
