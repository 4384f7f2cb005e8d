package com.belvivik.belvivik.util;

import android.content.Context;

import java.util.concurrent.Semaphore;

/**
 * Blocks callers until one of a fixed number of permits (at least one) is free, capping concurrent
 * work.
 */
public class PermitLimiter {

	private Semaphore semaphore;

	public PermitLimiter ( Context context, int numPermits ) {

		// A count of 0 (few frames on a slow network) would block the first caller for good.
		semaphore = new Semaphore ( Math.max ( numPermits, 1 ) );

	}

	public boolean acquire ( ) {

		try {
			// Blocks with no timeout; each true return must be paired with a release call.
			semaphore.acquire ( );

			return true;
		}
		catch(InterruptedException e) {
			// An interrupted wait takes no permit, so the caller must not call release.
			return false;
		}
	}
	public void release( ){
		semaphore.release ( );
	}
}
