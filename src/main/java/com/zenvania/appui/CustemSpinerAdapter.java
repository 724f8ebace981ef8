/*
 * Builds each row as a single-line black TextView and reuses convertView only when it already is
 * one. The height is the custom pixel height, or else 40 dp scaled by the display density. The
 * text size is the set size, or else 16 sp. The row at the selected index is shaded grey and every
 * other row is white.
 */
package com.zenvania.appui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * One text row per item; the selected item's row is shaded.
 */
public class CustemSpinerAdapter extends AbstractSpinerAdapter<String> {
	/** Row height in dp when no custom height was set. */
	public static final int DEFAULT_ROW_HEIGHT = 40;

	private final Context mContext;

	public CustemSpinerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		float density = mContext.getResources().getDisplayMetrics().density;
		// With density 2.0 and no custom height, (int) (40 * 2.0) gives rows 80 px tall; a custom
		// height is taken as pixels and is not scaled.
		int height = mCustomHeight != 0 ? mCustomHeight : (int) (DEFAULT_ROW_HEIGHT * density);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
		row.setSingleLine(true);
		row.setTextColor(Color.BLACK);
		row.setTextSize(mTextSize != 0 ? mTextSize : 16);
		row.setBackgroundColor(position == mSelectItem ? 0xFFDDDDDD : Color.WHITE);
		row.setText(mObjects.get(position));
		return row;
	}
}
