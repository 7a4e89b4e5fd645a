package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;

/**
 * Stand-in for HoloEverywhere's Toast, which is not served: the platform toast, whose makeText it
 * inherits.
 */
public class Toast extends android.widget.Toast {
	public Toast(Context context) {
		super(context);
	}
}
