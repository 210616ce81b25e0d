/*
 * Stand-in for the Item class of the paged drag-and-drop grid library (com.animoto.android.views)
 * that the app was built with. Written from the app's calls: new Item(id, name, drawableRes).
 */
package com.animoto.android.views;

public class Item {

	long mId;
	String mName;
	int mDrawable;

	public Item(long id, String name, int drawable) {
		mId = id;
		mName = name;
		mDrawable = drawable;
	}
}
