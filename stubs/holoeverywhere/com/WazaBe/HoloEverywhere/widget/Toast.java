package com.WazaBe.HoloEverywhere.widget;

import android.content.Context;

/**
 * Stand-in for HoloEverywhere's Toast, which is not served: makeText_2 makes a platform toast.
 */
public class Toast extends android.widget.Toast {
	public Toast(Context context) {
		super(context);
	}

	public static android.widget.Toast makeText_2(Context context, CharSequence text, int duration) {
		return makeText(context, text, duration);
	}
}
