/*
 * Stand-in for the page listener of the paged drag-and-drop grid library (com.animoto.android.views)
 * that the app was built with. newPageNumber is 0-based.
 */
package com.animoto.android.views;

public interface OnPageChangedListener {

	void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
