package com.zenvania.appui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs work on the main looper, either posted or waited for.
 */
public class UILooperBridge {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	/**
	 * Returns only after the runnable has run on the main looper; at once when already there.
	 */
	public void waitForFinish(final Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		final CountDownLatch latch = new CountDownLatch(1);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					runnable.run();
				} finally {
					latch.countDown();
				}
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
