package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;

/**
 * Stand-in for HoloEverywhere's ListView, which is not served: the platform list.
 */
public class ListView extends android.widget.ListView {
	/**
	 * Only this constructor exists, so the list cannot be inflated from XML, unlike the platform
	 * ListView.
	 */
	public ListView(Context context) {
		super(context);
	}
}
