package com.WazaBe.HoloEverywhere;

import android.content.Context;

/**
 * Stand-in for HoloEverywhere's ArrayAdapter, which is not served: the platform adapter.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {
	/**
	 * Only one of the platform adapter's constructors is offered.
	 */
	public ArrayAdapter(Context context, int resource, int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}
}
