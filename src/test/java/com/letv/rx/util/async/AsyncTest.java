package com.letv.rx.util.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.functions.Func0;

@RunWith(RobolectricTestRunner.class)
public class AsyncTest {

	@Test
	public void startCallsOnceOffTheCallingThread() {
		final Thread caller = Thread.currentThread();
		final int[] calls = new int[1];
		Thread ran = Async.start(new Func0<Thread>() {
			@Override
			public Thread call() {
				calls[0]++;
				return Thread.currentThread();
			}
		}).toBlocking().single();

		assertNotSame(caller, ran);
		assertEquals(1, calls[0]);
	}
}
