/*
 * Shows a centered panel with a scrollable message and an OK button in a window of its own. It
 * closes on the button or, when m_time is positive, after m_time seconds. getLayout builds the
 * views through showTipDialog and then fills in the window params. There is no choice to report,
 * so getResult returns an empty string.
 */
package com.zenvania.appui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenvania.appui.FixScrollView;
import com.zenvania.apputils.ContextFinder;
import com.zenvania.utils.ImageLoader;

public class TipDialog extends DialogCommon {
	// 弹出框内容
	private String m_content;
	// 弹框时间
	private int m_time;

	/**
	 * Window type that getLayout copies into params.type.
	 */
	private int mFloatViewType;
	/**
	 * Extra window flags that getLayout ORs onto FLAG_NOT_TOUCH_MODAL.
	 */
	private int mFloatViewFlags;

	public TipDialog(String content, int time, int floatViewType,
			int floatViewFlags) {
		m_content = content;
		m_time = time;

		mFloatViewType = floatViewType;
		mFloatViewFlags = floatViewFlags;
	}

	/**
	 * Fills parent with a dimmed full-size layer and the panel. The panel stacks the message
	 * scroll view, the OK button and a bottom spacer.
	 */
	private void showTipDialog(RelativeLayout parent) {
		Context context = ContextFinder.getApplication();
		// Null content closes the dialog without drawing anything.
		if (context == null || m_content == null) {
			this.close();
			return;
		}
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		double density = displayMetrics.density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int dialogWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.7);
		// Example: a 1440 px screen at density 2 gives 1008, which is capped to 560 px. A 1080 px
		// screen at density 3 keeps 756.
		if (dialogWidth > (280 * density)) { // 超过原设定宽度，则取最大值
			dialogWidth = (int) (280 * density);
		}

		// 半透明背景布局
		RelativeLayout bgLayout = new RelativeLayout(context);
		bgLayout.setBackgroundColor(0x99000000);
		RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(-1,
				-1);
		parent.addView(bgLayout, bgLp);

		RelativeLayout tipLayout = new RelativeLayout(context);
		tipLayout.setBackgroundColor(0xffF2F2F2);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				dialogWidth, LayoutParams.WRAP_CONTENT);
		layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bgLayout.addView(tipLayout, layoutparams);

		// 弹窗内容

		FixScrollView contentScrollView = new FixScrollView(context);
		// The scroll area's height is 70% of the panel width. Example: a 560 px panel gives a 392
		// px area, and longer text scrolls inside it.
		LayoutParams ccp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (dialogWidth * 0.7));
		ccp.setMargins((int) (15 * density), (int) (20 * density),
				(int) (15 * density), (int) (10 * density));
		contentScrollView.setId(1);

		TextView content = new TextView(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A minimum height equal to the scroll area lets CENTER gravity place a short message in
		// the middle of the whole area.
		content.setMinimumHeight((int) (dialogWidth * 0.7));
		contentParams.setMargins((int) (15 * density), (int) (20 * density),
				(int) (15 * density), (int) (10 * density));
		content.setTextColor(Color.BLACK);
		content.setTextSize(16);
		content.setEllipsize(TruncateAt.END);
		content.setText(m_content);
		content.setGravity(Gravity.CENTER);
		
		contentScrollView.addView(content, contentParams);
		tipLayout.addView(contentScrollView, ccp);

		// 弹窗按钮
		TextView button = new TextView(context);
		// Id 2 places the button below the scroll view, which has id 1, and the spacer below the
		// button.
		button.setId(2);
		LayoutParams btnParams = new RelativeLayout.LayoutParams(
				(int) (dialogWidth * 0.5), (int) (40 * density));
		btnParams.setMargins(0, (int) (10 * density), 0, (int) (0 * density));
		btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnParams.addRule(RelativeLayout.BELOW, 1);
		button.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		button.setText("OK");
		button.setTextColor(Color.WHITE);
		button.setTextSize(16);
		button.setGravity(Gravity.CENTER);
		button.setEllipsize(TruncateAt.END);
		tipLayout.addView(button, btnParams);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				close();
			}
		});
		Thread tipTimeThread = new Thread() {

			@Override
			public void run() {
				// m_time is in seconds, and zero or less disables the auto-close. An interrupted
				// sleep still reaches close.
				if (m_time > 0) {
					try {
						sleep(m_time * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					close();
				}
			}
		};
		tipTimeThread.start();
		// An empty 10 dp spacer below the button leaves a margin at the panel's bottom.
		TextView textView = new TextView(context);

		LayoutParams tvp = new LayoutParams((int) (dialogWidth * 0.5),
				(int) (10 * density));
		tvp.addRule(RelativeLayout.BELOW, 2);
		tipLayout.addView(textView, tvp);
	}

	@Override
	protected View getLayout(WindowManager.LayoutParams params) {
		Context context = ContextFinder.getApplication();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// 弹出框的布局
		RelativeLayout mainLayout = new RelativeLayout(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return super.dispatchTouchEvent(ev);
			}
		};
		// 调用 方法
		showTipDialog(mainLayout);

		// FloatView params config
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		params.type = mFloatViewType;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.flags |= mFloatViewFlags;
		params.gravity = Gravity.CENTER;
		params.format = PixelFormat.RGBA_8888;
		params.width = wm.getDefaultDisplay().getWidth();
		params.height = wm.getDefaultDisplay().getHeight();
		mainLayout.setTag(params);

		return mainLayout;
	}

	
	@Override
	public String getResult() {
		// A tip carries no answer, so the result is empty whichever way the dialog closed.
		return "";
	}

}
