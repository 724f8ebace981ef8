/*
 * Shows, updates and removes floating, non-interactive text overlays in the window manager, each
 * keyed by a caller-chosen id. Every public method posts its work as a Runnable through
 * UILooperBridge and returns at once, so the map of ids is read and changed only inside those
 * runnables. Each view added to the window is first registered with TEngineUIManager, and each
 * removal unregisters it there before calling wm.removeView, which keeps both lists in step. Views
 * are held weakly, so a collected view counts as absent and is rebuilt on the next show.
 */
package com.zenvania.appui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvania.apputils.ContextFinder;
import com.zenvania.apputils.DisplayUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HUDManager {

	/**
	 * Weak references keep the map from holding a view alive; the window manager holds it while it
	 * is attached.
	 */
	private HashMap<Long, WeakReference<TextView>> m_huds = new HashMap<Long, WeakReference<TextView>>();
	/**
	 * Window type and extra flags used in every overlay's LayoutParams; the flags are OR'd onto
	 * the fixed not-focusable and not-touchable flags.
	 */
	private int mFloatViewType;
	private int mFloatViewFlags;

	public HUDManager(int floatViewType, int floatViewFlags) {
		mFloatViewType = floatViewType;
		mFloatViewFlags = floatViewFlags;
	}
	
	public void clear(){
		new UILooperBridge().post(new Runnable() {
			@Override
			public void run() {
				WindowManager wm = (WindowManager)ContextFinder.getApplication().getSystemService(Context.WINDOW_SERVICE);
				Iterator<Map.Entry<Long, WeakReference<TextView> > > iterator = m_huds.entrySet().iterator();
				while (iterator.hasNext()) {
                    Map.Entry<Long, WeakReference<TextView> > next = iterator.next();
                    TextView huder = next.getValue().get();
                    // A view that TEngineUIManager.removeHideAllViews took out of the window has
                    // no parent and is only dropped.
                    if ( huder != null && huder.getParent() != null ){
                    	huder.setVisibility(View.GONE);
                    	// Unregister first, so a later hideAllViews or showAllViews never touches
                    	// a view that is being taken off screen.
                    	TEngineUIManager.removeView(huder);
                    	wm.removeView(huder);
                    }
				}
				// Runs after the loop, so entries whose view was collected or already detached are
				// dropped as well.
				m_huds.clear();
			}
		});
	}
	
	/**
	 * Always returns 0 before the removal has run. An unknown id, a collected view or one already
	 * out of the window does nothing beyond dropping the entry.
	 */
	public int hideHUD(final long id){
		new UILooperBridge().post(new Runnable() {
			@Override
			public void run() {
				WindowManager wm = (WindowManager)ContextFinder.getApplication().getSystemService(Context.WINDOW_SERVICE);
				WeakReference<TextView> removeObj = m_huds.remove(id);
				if (removeObj != null && removeObj.get() != null && removeObj.get().getParent() != null ){
					final View topView = removeObj.get();
					topView.setVisibility(View.GONE);
                	TEngineUIManager.removeView(topView);
                	wm.removeView(topView);
				}
			}
		});
		return 0;
	}

	/**
	 * Calling again with a live id changes the existing view's text, background and layout in
	 * place instead of adding a second overlay. textSize goes through DisplayUtils.px2sp before
	 * setTextSize.
	 */
	public int showHUD(final long id, String text, int textSize, int textColor, String base64, int bgColor, int pos, final int x,
			final int y, final int w, final int h) {
		new UILooperBridge().post(new Runnable() {
			@Override
			public void run() {
				Context app = ContextFinder.getApplication();
				WindowManager wm = (WindowManager)app.getSystemService(Context.WINDOW_SERVICE);
				boolean isNeedUpdate = false;
				TextView topView = null;
				if (m_huds.containsKey(id)) {
					WeakReference<TextView> wv = m_huds.get(id);
					if ( wv.get() != null && wv.get().getParent() != null ){
						topView = wv.get();
						isNeedUpdate = true;
					}
					else{
						// The view was collected, or taken out of the window, so a fresh one is
						// built below and added rather than updated.
						m_huds.remove(id);
					}
				} 		
				if ( topView == null ) {
					topView = new TextView(app);
					topView.setGravity(Gravity.CENTER);
					// The tag carries the id on the view itself.
					topView.setTag(id);
					// Registered in the map before the view is attached, so a following hideHUD
					// for the same id finds it.
					m_huds.put(id, new WeakReference<TextView>(topView));
				}
				topView.setText(text);
				topView.setTextSize(DisplayUtils.px2sp(app, textSize));
				topView.setTextColor(textColor);
				// An empty string means a plain colour. Otherwise the decoded image is stretched
				// over the whole view; data that decodes to no image sets no background.
				if (!base64.equals("")) {
					byte[] buf = Base64.decode(base64, Base64.DEFAULT);
					ByteArrayInputStream bais = new ByteArrayInputStream(buf);
					BitmapDrawable bitmapDrawable = (BitmapDrawable) BitmapDrawable
							.createFromStream(bais, null);
					if (bitmapDrawable != null) {
						bitmapDrawable.setGravity(Gravity.FILL);
						topView.setBackground(bitmapDrawable);
					}
				} else {
					topView.setBackgroundColor(bgColor);
				}
				int gravity = Gravity.CENTER;
				// Any pos other than 0, 2 or 3 centres the overlay. For example, pos 7 falls to
				// the default and gives Gravity.CENTER.
				switch (pos) {
				case 0:
					gravity = Gravity.TOP | Gravity.LEFT;
					break;
				case 1:
					gravity = Gravity.CENTER;
					break;
				case 2:
					gravity = Gravity.TOP | Gravity.CENTER;
					break;
				case 3:
					gravity = Gravity.LEFT | Gravity.CENTER;
					break;
				default:
					gravity = Gravity.CENTER;
					break;
				}

				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.width = w;
				params.height = h;
				// The overlay never takes focus or touches, so input passes through to whatever
				// lies beneath; mFloatViewFlags can only add flags to these, not clear them.
				params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				params.type = mFloatViewType;
				params.flags |= mFloatViewFlags;
				params.format = PixelFormat.RGBA_8888;
				params.gravity = gravity;
				// x and y are offsets measured from the edge or centre that the gravity chooses.
				params.x = x;
				params.y = y;

				// An update keeps the view's existing window entry and its TEngineUIManager
				// registration; only a new view is registered and added.
				if (isNeedUpdate) {
					wm.updateViewLayout(topView, params);
				} else {
					TEngineUIManager.addView(topView);
					wm.addView(topView, params);
				}
			}
		});
		return 0;
	}

}
