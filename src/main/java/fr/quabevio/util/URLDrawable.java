package fr.quabevio.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Placeholder that ForumImageGetter hands out at once; until the download has set drawable it
 * fills its own bounds with image_placeholder's grey (none in a post's text, where they are 0x0),
 * then it draws the downloaded image.
 */
public class URLDrawable extends BitmapDrawable {
	/**
	 * Null until the download sets it; draw checks it on every call.
	 */
	Drawable drawable;
	private final Paint placeholder = new Paint();

	public URLDrawable() {
		placeholder.setColor(0xFF808080);
	}

	@Override
	public void draw(Canvas canvas) {
		// Draws the image in place of the grey once it is there.
		if (drawable != null)
			drawable.draw(canvas);
		else
			canvas.drawRect(getBounds(), placeholder);
	}
}
