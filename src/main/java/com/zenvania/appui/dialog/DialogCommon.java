/*
 * Shared lifecycle for the floating dialogs. doModal has the subclass build its view through
 * getLayout inside UILooperBridge.waitForFinish, and adds that view to the window manager and to
 * TEngineUIManager. It then blocks the calling thread on m_lock until close runs. close can come
 * from another thread: it posts the view's removal to the main looper and sets m_isClosed under
 * the lock.
 */
package com.zenvania.appui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zenvania.appui.TEngineUIManager;
import com.zenvania.appui.UILooperBridge;
import com.zenvania.apputils.ContextFinder;

public abstract class DialogCommon implements ITEngineDialog {

	protected abstract View getLayout(android.view.WindowManager.LayoutParams params);

	/**
	 * dialog view
	 */
	private View m_rootView = null;
	/**
	 * sync lock
	 */
	private final Object m_lock = new Object();

	private boolean m_isClosed = false;
	
	@Override
	public void close() {
		// Removal is posted to the main looper rather than done on the calling thread, so the
		// timer threads can call close too.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (m_rootView == null) {
					return;
				}

				m_rootView.setVisibility(View.GONE);
				try {
					WindowManager wm = (WindowManager) ContextFinder
							.getApplication().getSystemService(
									Context.WINDOW_SERVICE);
					wm.removeView(m_rootView);
					TEngineUIManager.removeView(m_rootView);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The flag is set even when no view was added, so a later doModal returns at once.
		synchronized (m_lock) {
			m_isClosed = true;
			m_lock.notify();
		}
	}
	@Override
	public int doModal() {
		synchronized (m_lock) {
			if (m_isClosed) {
				return 0;
			}
		}

		UILooperBridge uiLooper = new UILooperBridge();
		uiLooper.waitForFinish(new Runnable() {
			public void run() {
				// A close() that came before this ran found no view to remove, so none is added.
				synchronized (m_lock) {
					if (m_isClosed) {
						return;
					}
				}
				final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

				m_rootView = getLayout(params);

				WindowManager wm = (WindowManager) ContextFinder
						.getApplication().getSystemService(
								Context.WINDOW_SERVICE);

				TEngineUIManager.addView(m_rootView);
				wm.addView(m_rootView, params);
			}
		});

		try {
			synchronized (m_lock) {
				// Checking the flag under the same lock keeps a close that already ran from
				// leaving this wait with no notify.
				if (!m_isClosed) {
					m_lock.wait();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
