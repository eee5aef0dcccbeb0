/*
 * Checks that an entry whose threshold is set to 2000 is returned right away and is gone after a
 * 2500 ms sleep.
 */
package com.letv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeCacheManagerTest {

	@Test
	public void entryExpiresAfterItsThreshold() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LeCacheManager.getInstance().saveCache(context, "k", "v");
		LeCacheManager.getInstance().setTimeThresHold(context, "k", 2000);
		assertEquals("v", LeCacheManager.getInstance().getCache(context, "k"));
		Thread.sleep(2500);
		assertNull(LeCacheManager.getInstance().getCache(context, "k"));
	}
}
