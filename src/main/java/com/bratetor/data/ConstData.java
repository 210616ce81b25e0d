/*
 * Holds small data types passed between parts of the app; its one nested type carries a drag
 * grid's edge-drop report to the page that handles it.
 */
package com.bratetor.data;

import android.util.SparseIntArray;

public class ConstData {

	/**
	 * What a drag grid reports (messages 1004 and 1005) when an item is dropped on the left or
	 * right edge of its page: the page's reorder before the drop (key = new position, value = old
	 * position; may be empty) and the old position of the dropped item.
	 */
	public static class MoveGridItemData {

		public SparseIntArray mSparseIntArray;

		public int nMoveItem;
	}
}
