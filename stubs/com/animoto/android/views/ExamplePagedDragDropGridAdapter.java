/*
 * Stand-in for the example adapter of the paged drag-and-drop grid library
 * (com.animoto.android.views) that the app was built with. Written from the app's calls: it keeps
 * the pages in order and builds each item's view (the icon above the name).
 */
package com.animoto.android.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExamplePagedDragDropGridAdapter {

	private Context mContext;
	private List<Page> mPages = new ArrayList<Page>();
	// Sizes in pixels, text size in sp; setItemParam replaces them.
	int mImageWidth = 96;
	int mTextHeight = 40;
	int mImageHeight = 96;
	int mTextSize = 14;

	public ExamplePagedDragDropGridAdapter(Context context, PagedDragDropGrid grid) {
		mContext = context;
	}

	/**
	 * One cell is nImageWidth wide and nImageHeight + nTextHeight high: the icon on top, the name
	 * (nTextSize sp) below it.
	 */
	public void setItemParam(int nImageWidth, int nTextHeight, int nImageHeight, int nTextSize) {
		mImageWidth = nImageWidth;
		mTextHeight = nTextHeight;
		mImageHeight = nImageHeight;
		mTextSize = nTextSize;
	}

	// The grid then has this one page only.
	public void SetPageView(Page page) {
		mPages.clear();
		mPages.add(page);
	}

	public void addPageView(Page page) {
		mPages.add(page);
	}

	int pageCount() {
		return mPages.size();
	}

	int itemCount(int nPage) {
		return mPages.get(nPage).mItems.size();
	}

	// Number of items on the pages before nPage.
	int itemsBefore(int nPage) {
		int nCount = 0;
		for (int i = 0; i < nPage; i++) {
			nCount += itemCount(i);
		}
		return nCount;
	}

	void moveItem(int nPage, int nFrom, int nTo) {
		List<Item> nItems = mPages.get(nPage).mItems;
		nItems.add(nTo, nItems.remove(nFrom));
	}

	// The item leaves nPage and goes to the end of nToPage.
	void moveItemToPage(int nPage, int nItem, int nToPage) {
		mPages.get(nToPage).mItems.add(mPages.get(nPage).mItems.remove(nItem));
	}

	View getItemView(int nPage, int nItem) {
		Item nData = mPages.get(nPage).mItems.get(nItem);
		LinearLayout nCell = new LinearLayout(mContext);
		nCell.setOrientation(LinearLayout.VERTICAL);
		nCell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView nImage = new ImageView(mContext);
		nImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		nImage.setImageResource(nData.mDrawable);
		nCell.addView(nImage, new LinearLayout.LayoutParams(mImageWidth, mImageHeight));
		TextView nName = new TextView(mContext);
		nName.setText(nData.mName);
		nName.setTextSize(mTextSize);
		nName.setGravity(Gravity.CENTER_HORIZONTAL);
		nCell.addView(nName, new LinearLayout.LayoutParams(mImageWidth, mTextHeight));
		return nCell;
	}
}
