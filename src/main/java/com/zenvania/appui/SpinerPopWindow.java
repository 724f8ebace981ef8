package com.zenvania.appui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A pop-up list of the adapter's rows. A tapped row calls the listener with its position and
 * dismisses the window.
 */
public class SpinerPopWindow extends PopupWindow {
	private final Context mContext;
	private final ListView mListView;
	private AbstractSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		mContext = context;
		mListView = new ListView(context);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mItemSelectListener != null) {
					mItemSelectListener.onItemClick(position);
				}
				dismiss();
			}
		});
		setContentView(mListView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setAdatper(AbstractSpinerAdapter adapter) {
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	/**
	 * The window's height with the default row height.
	 */
	public int getPopWindowHeight() {
		float density = mContext.getResources().getDisplayMetrics().density;
		return getPopWindowHeight((int) (CustemSpinerAdapter.DEFAULT_ROW_HEIGHT * density));
	}

	/**
	 * The window's height with rows of the given height.
	 */
	public int getPopWindowHeight(int rowHeight) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		return count * (rowHeight + mListView.getDividerHeight());
	}
}
