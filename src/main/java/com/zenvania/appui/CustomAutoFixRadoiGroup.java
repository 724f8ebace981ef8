package com.zenvania.appui;

import android.content.Context;

/**
 * The wrapping group held at the custom-style rect height; 0 wraps the content.
 */
public class CustomAutoFixRadoiGroup extends AutoFixRadoiGroup {
	private int mCustomHeight = 0;

	public CustomAutoFixRadoiGroup(Context context) {
		super(context);
	}

	public void setCustomHeight(int px) {
		mCustomHeight = px;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mCustomHeight > 0) {
			setMeasuredDimension(getMeasuredWidth(), mCustomHeight);
		}
	}
}
