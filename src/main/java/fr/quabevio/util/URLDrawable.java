package fr.quabevio.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder that ForumImageGetter hands out at once; it draws the downloaded image once the
 * download has set drawable.
 */
public class URLDrawable extends BitmapDrawable {
	Drawable drawable;

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null)
			drawable.draw(canvas);
	}
}
