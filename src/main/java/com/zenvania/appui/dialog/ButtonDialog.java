/*
 * Shows a centered panel with a message and up to three stacked buttons in a window of its own,
 * and records which button ended it. DialogCommon calls getLayout when showing the dialog.
 * getLayout builds the views through showButtonDialog and then fills in the window params. Each
 * button stores its index in mButtonDialogChoice and calls close. When m_time is positive, a timer
 * thread stores -1 and calls close after m_time seconds. getResult turns the stored index into
 * text once the dialog has closed.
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

import com.zenvania.apputils.ContextFinder;
import com.zenvania.utils.ImageLoader;

public class ButtonDialog extends DialogCommon {
	// 弹出框内容
	private String m_content;
	// 按钮1
	private String m_button1;
	// 按钮3
	private String m_button3;
	// 按钮2
	private String m_button2;
	// 弹框时间
	private int m_time;
	// 选中的按钮序号，超时为 -1
	private int mButtonDialogChoice = 0;

	/**
	 * Window type for the dialog window; getLayout copies it into params.type.
	 */
	private int mFloatViewType;
	/**
	 * Extra window flags; getLayout ORs them onto FLAG_NOT_TOUCH_MODAL.
	 */
	private int mFloatViewFlags;

	// 构造方法
	public ButtonDialog(String content, String button1, String button2,
			String button3, int time, int floatViewType, int floatViewFlags) {
		// Nothing is checked here. showButtonDialog catches null labels later and closes the
		// dialog instead of drawing it.
		m_content = content;
		m_time = time;
		m_button1 = button1;
		m_button2 = button2;
		m_button3 = button3;

		mFloatViewType = floatViewType;
		mFloatViewFlags = floatViewFlags;
	}

	@Override
	protected View getLayout(WindowManager.LayoutParams params) {
		// getLayout expects the application context to be present; only showButtonDialog checks it
		// for null.
		Context context = ContextFinder.getApplication();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		RelativeLayout mainLayout = new RelativeLayout(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return super.dispatchTouchEvent(ev);
			}
		};
		// 调用方法
		showButtonDialog(mainLayout);

		// FloatView params config
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		params.type = mFloatViewType;
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach windows behind it. The
		// caller's flags are added on top of it and do not replace it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.flags |= mFloatViewFlags;
		params.gravity = Gravity.CENTER;
		params.format = PixelFormat.RGBA_8888;
		// The window covers the whole display, so the dim layer fills the screen and the panel
		// sits centered inside it.
		params.width = wm.getDefaultDisplay().getWidth();
		params.height = wm.getDefaultDisplay().getHeight(); 
		// Keeps the window params reachable from the view through getTag.
		mainLayout.setTag(params);

		return mainLayout;
	}

	@Override
	public  String getResult() {
		// Gives "0", "1" or "2" for the clicked button, and "-1" after a timeout.
		return "" + mButtonDialogChoice;
	}

	/**
	 * Fills parent with a dimmed full-size layer that holds the panel, before the window is added.
	 * All three labels must be non-null, or the dialog closes with nothing drawn. An empty label
	 * only hides that button.
	 */
	public void showButtonDialog(RelativeLayout parent) {
		Context context = ContextFinder.getApplication();
		if (context == null || m_button1 == null
				|| m_button2 == null || m_button3 == null) {
			this.close();
			return;
		}
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		double density = displayMetrics.density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// 根据屏幕宽度计算弹窗宽度
		int dialogWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.7);
		// Example: a 1440 px screen at density 2 gives 1008, which is above 560, so the panel is
		// 560 px wide. A 1080 px screen at density 3 gives 756, which is below 840, so 756 is
		// kept.
		if (dialogWidth > (280 * density)) { // 超过原设定宽度，则取最大值
			dialogWidth = (int) (280 * density);
		}

		RelativeLayout bgLayout = new RelativeLayout(context);
		// The 0x99 alpha dims what lies behind the window while leaving it visible.
		bgLayout.setBackgroundColor(0x99000000);
		RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(-1,
				-1);
		parent.addView(bgLayout, bgLp);

		RelativeLayout tipLayout = new RelativeLayout(context);
		// Opaque light grey panel drawn over the dim layer.
		tipLayout.setBackgroundColor(0xffF2F2F2);
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
				dialogWidth, LayoutParams.WRAP_CONTENT);
		layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bgLayout.addView(tipLayout, layoutparams);

		// 弹窗内容
		TextView content = new TextView(context);

		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.setMinimumHeight((int) (30 * density));
		contentParams.setMargins((int) (15 * density), (int) (20 * density),
				(int) (15 * density), (int) (10 * density));
		// Ids 1 to 4 chain the views from top to bottom. Each button is placed BELOW the id before
		// it, and the bottom spacer sits below id 4.
		content.setId(1);
		content.setTextColor(Color.BLACK);
		content.setTextSize(16);
		content.setEllipsize(TruncateAt.END);
		content.setText("" + m_content);
		content.setGravity(Gravity.CENTER);
		tipLayout.addView(content, contentParams);

		// 弹窗按钮1
		TextView button1 = new TextView(context);
		button1.setId(2);
		// A button grows with its label but is never narrower than half the panel.
		button1.setMinimumWidth((int) (dialogWidth * 0.5));
		LayoutParams btnParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (40 * density));
		btnParams1.setMargins(0, (int) (10 * density), 0, (int) (0 * density));
		btnParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnParams1.addRule(RelativeLayout.BELOW, 1);
		button1.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		button1.setText(m_button1);
		button1.setTextColor(Color.WHITE);
		button1.setTextSize(16);
		button1.setGravity(Gravity.CENTER);
		button1.setEllipsize(TruncateAt.END);
		tipLayout.addView(button1, btnParams1);
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mButtonDialogChoice = 0;
				close();
			}
		});

		// 弹窗按钮2
		TextView button2 = new TextView(context);
		button2.setId(3);
		button2.setMinimumWidth((int) (dialogWidth * 0.5));
		LayoutParams btnParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (40 * density));
		btnParams2.setMargins(0, (int) (10 * density), 0, (int) (0 * density));
		btnParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnParams2.addRule(RelativeLayout.BELOW, 2);
		button2.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		button2.setText(m_button2);
		button2.setTextColor(Color.WHITE);
		button2.setTextSize(16);
		button2.setGravity(Gravity.CENTER);
		button2.setEllipsize(TruncateAt.END);
		tipLayout.addView(button2, btnParams2);
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mButtonDialogChoice = 1;
				close();
			}
		});

		// 弹窗按钮3
		TextView button3 = new TextView(context);
		button3.setId(4);
		button3.setMinimumWidth((int) (dialogWidth * 0.5));
		LayoutParams btnParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (40 * density));
		btnParams3.setMargins(0, (int) (10 * density), 0, (int) (0 * density));
		btnParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnParams3.addRule(RelativeLayout.BELOW, 3);
		button3.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		button3.setText(m_button3);
		button3.setTextColor(Color.WHITE);
		button3.setTextSize(16);
		button3.setGravity(Gravity.CENTER);
		button3.setEllipsize(TruncateAt.END);
		tipLayout.addView(button3, btnParams3);
		button3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mButtonDialogChoice = 2;
				close();
			}
		});
		// 判断按钮名称是否为空，空不再显示

		if (m_button1.length() == 0) {
			// RelativeLayout follows a gone anchor's own BELOW rule, so hiding a button moves the
			// buttons under it up into its place.
			button1.setVisibility(View.GONE);
		}
		if (m_button2.length() == 0) {
			button2.setVisibility(View.GONE);
		}
		if (m_button3.length() == 0) {
			button3.setVisibility(View.GONE);
		}
		// 启动子线程进行自动关闭操作
		Thread tipTimeThread = new Thread() {

			@Override
			public void run() {
				// m_time is in seconds. Zero or less starts the thread but never closes the
				// dialog. The millisecond product is an int, so it fits only up to 2147483
				// seconds.
				if (m_time > 0) {
					try {
						sleep(m_time * 1000);
					} catch (InterruptedException e) {
						// An interrupted sleep still falls through to the timeout result and
						// close.
						e.printStackTrace();
					}
					mButtonDialogChoice = -1;
					close();
				}
			}
		};
		tipTimeThread.start();
		// An empty 10 dp spacer below id 4 leaves a margin under the last visible button.
		TextView textView = new TextView(context);

		LayoutParams tvp = new LayoutParams((int) (dialogWidth * 0.5),
				(int) (10 * density));
		tvp.addRule(RelativeLayout.BELOW, 4);
		tipLayout.addView(textView, tvp);
	}

}
