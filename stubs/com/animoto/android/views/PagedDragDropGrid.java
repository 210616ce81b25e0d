/*
 * Stand-in for the paged drag-and-drop grid of the library (com.animoto.android.views) that the app
 * was built with. Written from the app's calls (AreaEditActivity, DeviceEditActivity): one page of
 * the adapter is shown at a time, in rows of cells.
 *
 * Messages to the handler given to setHandle:
 *   1003, obj Integer: an item was tapped; its position across all pages (items of the earlier
 *         pages counted first). The click listener's onClick(itemView) follows.
 *   1001, obj SparseIntArray: items of the shown page were reordered. One key per item of the page:
 *         key = new position in the page, value = the position it had before the move.
 *   1004 / 1005, obj ConstData.MoveGridItemData: an item was dropped on the left / right edge and
 *         moved to the end of the previous / next page. nMoveItem = its position in the page it left;
 *         mSparseIntArray = the order of that page at the drop, as in 1001 (key = new position,
 *         value = old position, one key per item); a drag here reorders nothing before the drop, so
 *         every key maps to itself.
 *         The grid turns to the new page (OnPageChangedListener) only after the handler has had the
 *         message, so the receiver still reads the page the item left.
 *
 * Touch (ordinary MotionEvents on the grid, x and y in the grid's coordinates):
 *   tap:   DOWN on an item, UP without moving more than the touch slop.
 *   swipe: DOWN, MOVE more than the touch slop mostly sideways before the long-press timeout (or
 *          starting off the items), UP: right to left = next page, left to right = previous page.
 *   drag:  DOWN on an item, MOVE beyond the touch slop with eventTime - downTime at least
 *          ViewConfiguration.getLongPressTimeout(), UP on the drop point. A drop with x under a tenth
 *          of the width from the left / right border goes to the previous / next page when there is
 *          one; any other drop puts the item in the cell under the point (past the last item = last).
 * Test hooks (the same logic without touch): clickItem, moveItem, moveItemToPage, scrollToPage,
 * getCurrentPage.
 */
package com.animoto.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.bratetor.data.ConstData;

import java.util.ArrayList;

public class PagedDragDropGrid extends ViewGroup {

	private Handler mHandler;
	private ExamplePagedDragDropGridAdapter mAdapter;
	private View.OnClickListener mClickListener;
	private OnPageChangedListener mPageChangedListener;
	private int mCurrentPage = 0;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private long mDownTime;
	private int mDownItem = -1;
	private boolean mMoved = false;
	private boolean mDragging = false;

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void setAdapter(ExamplePagedDragDropGridAdapter adapter) {
		mAdapter = adapter;
		mCurrentPage = 0;
		fillPage();
	}

	public void setClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		mPageChangedListener = listener;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void scrollToPage(int nPage) {
		if (mAdapter == null || nPage < 0 || nPage >= mAdapter.pageCount() || nPage == mCurrentPage) {
			return;
		}
		// The new page's views replace the old ones at once, whereas the library scrolls its
		// horizontal strip of pages there with an animated smoothScrollTo.
		mCurrentPage = nPage;
		fillPage();
		if (mPageChangedListener != null) {
			mPageChangedListener.onPageChanged(this, nPage);
		}
	}

	// nItem: position in the shown page.
	public void clickItem(int nItem) {
		sendGridMessage(1003, Integer.valueOf(mAdapter.itemsBefore(mCurrentPage) + nItem));
		if (mClickListener != null) {
			mClickListener.onClick(getChildAt(nItem));
		}
	}

	public void moveItem(int nFrom, int nTo) {
		if (nFrom != nTo) {
			SparseIntArray nOrder = orderAfterMove(nFrom, nTo);
			mAdapter.moveItem(mCurrentPage, nFrom, nTo);
			sendGridMessage(1001, nOrder);
		}
		fillPage();
	}

	// nToPage must be the page before or after the shown one.
	public void moveItemToPage(int nItem, final int nToPage) {
		ConstData.MoveGridItemData nMoveData = new ConstData.MoveGridItemData();
		nMoveData.nMoveItem = nItem;
		nMoveData.mSparseIntArray = orderAfterMove(nItem, nItem);
		mAdapter.moveItemToPage(mCurrentPage, nItem, nToPage);
		fillPage();
		sendGridMessage(nToPage < mCurrentPage ? 1004 : 1005, nMoveData);
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				public void run() {
					scrollToPage(nToPage);
				}
			});
		} else {
			scrollToPage(nToPage);
		}
	}

	// Old positions of the shown page's items after nFrom moves to nTo.
	private SparseIntArray orderAfterMove(int nFrom, int nTo) {
		ArrayList<Integer> nOld = new ArrayList<Integer>();
		for (int i = 0; i < mAdapter.itemCount(mCurrentPage); i++) {
			nOld.add(i);
		}
		nOld.add(nTo, nOld.remove(nFrom));
		SparseIntArray nOrder = new SparseIntArray();
		for (int i = 0; i < nOld.size(); i++) {
			nOrder.put(i, nOld.get(i));
		}
		return nOrder;
	}

	private void sendGridMessage(int nWhat, Object nObj) {
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(nWhat, nObj));
		}
	}

	private void fillPage() {
		removeAllViews();
		if (mAdapter != null && mCurrentPage < mAdapter.pageCount()) {
			for (int i = 0; i < mAdapter.itemCount(mCurrentPage); i++) {
				addView(mAdapter.getItemView(mCurrentPage, i));
			}
		}
	}

	private int cellWidth() {
		return mAdapter == null ? 1 : Math.max(1, mAdapter.mImageWidth);
	}

	private int cellHeight() {
		return mAdapter == null ? 1 : Math.max(1, mAdapter.mImageHeight + mAdapter.mTextHeight);
	}

	private int columns(int nWidth) {
		return Math.max(1, nWidth / cellWidth());
	}

	// Cell index under the point (may be past the last item); -1 above or left of the grid.
	private int cellAt(float nX, float nY) {
		if (nX < 0 || nY < 0) {
			return -1;
		}
		int nColumns = columns(getWidth());
		int nColumn = Math.min((int) nX / Math.max(1, getWidth() / nColumns), nColumns - 1);
		return ((int) nY / cellHeight()) * nColumns + nColumn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			nWidth = cellWidth() * 3;
		}
		int nColumns = columns(nWidth);
		int nRows = (getChildCount() + nColumns - 1) / nColumns;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(nWidth, resolveSize(nRows * cellHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int nColumns = columns(r - l);
		int nColumnWidth = (r - l) / nColumns;
		for (int i = 0; i < getChildCount(); i++) {
			int nLeft = (i % nColumns) * nColumnWidth + (nColumnWidth - cellWidth()) / 2;
			int nTop = (i / nColumns) * cellHeight();
			getChildAt(i).layout(nLeft, nTop, nLeft + cellWidth(), nTop + cellHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		float nX = event.getX();
		float nY = event.getY();
		float nDx = nX - mDownX;
		float nDy = nY - mDownY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = nX;
			mDownY = nY;
			mDownTime = event.getDownTime();
			int nCell = cellAt(nX, nY);
			mDownItem = nCell < getChildCount() ? nCell : -1;
			mMoved = false;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mMoved && Math.hypot(nDx, nDy) > mTouchSlop) {
				mMoved = true;
				// A drag starts here only when the finger moves after the long-press timeout, and
				// a long press held still and then released counts as a tap; the library starts
				// the drag from a long click held still.
				mDragging = mDownItem >= 0 && event.getEventTime() - mDownTime >= ViewConfiguration.getLongPressTimeout();
			}
			if (mDragging) {
				View nView = getChildAt(mDownItem);
				nView.setTranslationX(nDx);
				nView.setTranslationY(nDy);
				nView.setTranslationZ(8);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				drop(nX, nY);
			} else if (mMoved) {
				if (Math.abs(nDx) > Math.abs(nDy)) {
					scrollToPage(mCurrentPage + (nDx < 0 ? 1 : -1));
				}
			} else if (mDownItem >= 0) {
				clickItem(mDownItem);
			}
			mDragging = false;
			mDownItem = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				fillPage();
			}
			mDragging = false;
			mDownItem = -1;
			return true;
		}
		return true;
	}

	private void drop(float nX, float nY) {
		int nEdge = getWidth() / 10;
		if (nX < nEdge && mCurrentPage > 0) {
			moveItemToPage(mDownItem, mCurrentPage - 1);
		} else if (nX > getWidth() - nEdge && mCurrentPage < mAdapter.pageCount() - 1) {
			moveItemToPage(mDownItem, mCurrentPage + 1);
		} else {
			int nTo = Math.min(Math.max(cellAt(nX, nY), 0), getChildCount() - 1);
			moveItem(mDownItem, nTo);
		}
	}
}
