/*
 * Shows a centered panel with a message, one or two text fields and one button in a window of its
 * own, and returns what was typed. The hint string is split on '#'. The first part hints the first
 * field and the second part hints the second field; a field with no part is hidden. Clicking the
 * button stores the first field's text, or both texts joined by the ® divider, and then calls
 * close. getLayout builds the views through showInputDialog and then fills in the window params.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zenvania.apputils.ContextFinder;
import com.zenvania.utils.ImageLoader;

public class InputDialog extends DialogCommon {

	/**
	 * Window type that getLayout copies into params.type.
	 */
	private int mFloatViewType;
	/**
	 * Extra window flags that getLayout ORs onto FLAG_NOT_TOUCH_MODAL.
	 */
	private int mFloatViewFlags;

	// 弹出框内容
	private String m_content;
	// 按钮信息
	private String m_btnText;
	private String m_hint;
	/**
	 * Stays empty until the button is clicked, so a dialog closed any other way reports "".
	 */
	private String mInputDialogText = "";
	/**
	 * Joins the two fields' texts. Example: "Tom" and "30" give "Tom®30".
	 */
	private static final String CONFIG_PARAM_DIVIDER = "®";
	/**
	 * The margin constants are in dp and are multiplied by the screen density where they are used.
	 */
	private static final int LEFT_MARGIN = 15;
	private static final int RIGHT_MARGIN = 15;
	private static final int BOTTOM_MARGIN = 0;
	private static final int TOP_MARGIN = 10;

	public InputDialog(String content, String hint, String btntext,
			int floatViewType, int floatViewFlags) {
		m_content = content;
		m_btnText = btntext;
		m_hint = hint;

		mFloatViewType = floatViewType;
		mFloatViewFlags = floatViewFlags;
	}

	@Override
	protected View getLayout(WindowManager.LayoutParams params) {
		Context context = ContextFinder.getApplication();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		RelativeLayout mainLayout = new RelativeLayout(context) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				return super.dispatchTouchEvent(ev);
			}
		};
		// 传入
		showInputDialog(mainLayout);

		// FloatView params config
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		params.type = mFloatViewType;
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window pass to windows behind it; the
		// caller's flags are added on top.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.flags |= mFloatViewFlags;
		params.gravity = Gravity.CENTER;
		params.format = PixelFormat.RGBA_8888;
		// The full-display size lets the dim layer cover the screen.
		params.width = wm.getDefaultDisplay().getWidth();
		params.height = wm.getDefaultDisplay().getHeight();
		mainLayout.setTag(params);

		return mainLayout;
	}

	

	@Override
	public String getResult() {
		// Gives the stored text, or "" when the button was never clicked.
		return "" + mInputDialogText;
	}

	/** 弹出带输入框的弹窗
	 * @param parent
	 */
	public void showInputDialog( RelativeLayout parent) {
		Context context = ContextFinder.getApplication();
		if (context == null || m_content == null || m_hint == null
				|| m_btnText == null) {
			this.close();
			return;
		}
		if (m_hint.length() == 0) {
			this.close();
			return;
		}
		// String.split drops trailing empty parts. "Name#Age" gives two hints, "Name#" gives one,
		// and "#" gives none, which hides both fields. Parts after the second are ignored.
		final String[] hints = m_hint.split("#");
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		double density = displayMetrics.density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// 弹出框初始化
		// 根据屏幕宽度计算弹窗宽度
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
		TextView content = new TextView(context);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		content.setMinimumHeight((int) (30 * density));
		contentParams.setMargins((int) (LEFT_MARGIN * density),
				(int) (20 * density), (int) (RIGHT_MARGIN * density),
				(int) (10 * density));
		// Ids 1 to 4 chain the message, first field, second field and button through BELOW rules,
		// and the spacer sits below id 4.
		content.setId(1);
		content.setTextColor(Color.BLACK);
		content.setTextSize(16);
		content.setEllipsize(TruncateAt.END);
		content.setText(m_content);
		content.setGravity(Gravity.CENTER);
		tipLayout.addView(content, contentParams);
		// 输入框的布局设置
		LinearLayout line = new LinearLayout(context);
		LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout2.setMargins((int) (LEFT_MARGIN * density),
				(int) (TOP_MARGIN * density), (int) (RIGHT_MARGIN * density),
				(int) (BOTTOM_MARGIN * density));
		line.setId(2);
		line.setLayoutParams(layout2);
		line.setGravity(Gravity.CENTER_VERTICAL);
		line.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_editview.9"));
		final EditText mEdit = new EditText(context);
		mEdit.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		if (hints.length >= 1) {
			mEdit.setHint(hints[0]);
		}
		mEdit.setTextColor(Color.BLACK);
		mEdit.setTextSize(15f);
		// Clearing the EditText's own background lets the bg_editview.9 frame on its container act
		// as the field border.
		mEdit.setBackgroundDrawable(null);
		line.addView(mEdit);
		RelativeLayout.LayoutParams contentParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams2.setMargins((int) (TOP_MARGIN * density), 0,
				(int) (TOP_MARGIN * density), 0);
		contentParams2.addRule(RelativeLayout.BELOW, 1);
		tipLayout.addView(line, contentParams2);
		// 输入框的布局设置
		LinearLayout line2 = new LinearLayout(context);
		LinearLayout.LayoutParams layout3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layout3.setMargins((int) (LEFT_MARGIN * density),
				(int) (TOP_MARGIN * density), (int) (RIGHT_MARGIN * density),
				(int) (BOTTOM_MARGIN * density));
		line2.setId(3);
		line2.setLayoutParams(layout3);
		line2.setGravity(Gravity.CENTER_VERTICAL);
		line2.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_editview.9"));
		final EditText mEdit2 = new EditText(context);
		mEdit2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		if (hints.length >= 2) {
			mEdit2.setHint(hints[1]);
		}
		mEdit2.setTextColor(Color.BLACK);
		mEdit2.setTextSize(15f);
		mEdit2.setBackgroundDrawable(null);
		line2.addView(mEdit2);
		RelativeLayout.LayoutParams contentParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams3.setMargins((int) (TOP_MARGIN * density),
				(int) (TOP_MARGIN * density), (int) (TOP_MARGIN * density), 0);
		contentParams3.addRule(RelativeLayout.BELOW, 2);
		tipLayout.addView(line2, contentParams3);
		// A gone field's BELOW anchor is followed up the chain by RelativeLayout, so the button
		// moves up under whatever stays visible.
		if (hints.length < 2) {
			line2.setVisibility(View.GONE);
		}
		if (hints.length < 1) {
			line.setVisibility(View.GONE);
		}
		// 按钮
		TextView button1 = new TextView(context);
		button1.setId(4);
		// The button has a fixed width of half the panel and a height of 40 dp.
		LayoutParams btnParams1 = new RelativeLayout.LayoutParams(
				(int) (dialogWidth * 0.5), (int) (40 * density));
		btnParams1.setMargins(0, (int) (10 * density), 0, (int) (0 * density));
		btnParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btnParams1.addRule(RelativeLayout.BELOW, 3);
		button1.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		button1.setText("" + m_btnText);
		button1.setTextColor(Color.WHITE);
		button1.setTextSize(16);
		button1.setGravity(Gravity.CENTER);
		button1.setEllipsize(TruncateAt.END);
		tipLayout.addView(button1, btnParams1);
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two or more hints read both fields and one hint reads only the first. With none,
				// neither branch runs and the result stays "".
				if (hints.length >= 2) {
					mInputDialogText = mEdit.getText().toString()
							+ CONFIG_PARAM_DIVIDER
							+ mEdit2.getText().toString();
				}
				if (hints.length == 1) {
					mInputDialogText =  mEdit.getText().toString() ;
				}
				close();
			}
		});
		// An empty 10 dp spacer below the button leaves a margin at the panel's bottom.
		TextView textView = new TextView(context);
		LayoutParams tvp = new LayoutParams((int) (dialogWidth * 0.5),
				(int) (10 * density));
		tvp.addRule(RelativeLayout.BELOW, 4);
		tipLayout.addView(textView, tvp);
	}

}
