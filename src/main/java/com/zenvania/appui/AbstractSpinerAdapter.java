package com.zenvania.appui;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with a selected index, and the row height and text size its rows take when set.
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {
	public interface IOnItemSelectListener {
		void onItemClick(int position);
	}

	protected List<T> mObjects = new ArrayList<T>();
	protected int mSelectItem = 0;
	protected int mCustomHeight = 0;
	protected float mTextSize = 0;

	public void setCustomHeight(int px) {
		mCustomHeight = px;
	}

	public void setTextSize(float sp) {
		mTextSize = sp;
	}

	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
