/*
 * Checks how posts and images are shown: PostsAdapter turning BBCode tags into spans with an image
 * that takes its size once downloaded, ForumImageGetter handing out a placeholder first and a
 * cached bitmap afterwards, and CacheCleaner removing old and empty files while keeping .nomedia.
 * Images come from the server under IMAGES and are stored as files in ForumImageGetter.CACHE_DIR,
 * where the tests look for them.
 */
package fr.quabevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.caltetec.model.Post;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fr.quabevio.main.ForumHost;
import fr.quabevio.main.R;
import fr.quabevio.main.adapter.PostsAdapter;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends ForumHost {

	/**
	 * Port and path match ForumServer, which serves files under /images/ from its resources.
	 */
	static final String IMAGES = "http://localhost:8780/images/";

	@Test
	public void postTextIsStyledAndItsImageCached() {
		Post post = new Post();
		post.setPost_author_name("alice");
		post.setPost_time(new GregorianCalendar(2026, Calendar.NOVEMBER, 1, 13, 5).getTime());
		// One tag of each kind, bold, link, quote and image, with a query string on the image URL
		// so the name of the cache file can be checked.
		post.setPost_content("[b]Gras[/b] et [url=http://localhost/fiche]la fiche[/url]\n[quote]Cité[/quote][img]"
				+ IMAGES + "photo.png?post=1[/img]");
		PostsAdapter adapter = new PostsAdapter(RuntimeEnvironment.getApplication());
		adapter.add(post);
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.post_content)).getText();
		StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
		assertEquals(Typeface.BOLD, bold.getStyle());
		assertEquals("Gras", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
		URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
		assertEquals("http://localhost/fiche", link.getURL());
		assertEquals("la fiche", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
		assertEquals(1, text.getSpans(0, text.length(), QuoteSpan.class).length);
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// Before the download the ImageSpan's drawable has empty bounds, so it takes no room in
		// the text.
		assertTrue(images[0].getDrawable().getBounds().isEmpty());
		// The cache file name comes from the URL's last part: photo.png?post=1 becomes
		// photo_png_post_1.png, with the dot, question mark and equals sign turned into
		// underscores and .png added.
		File cached = new File(ForumImageGetter.CACHE_DIR + "photo_png_post_1.png");
		waitUntil(cached::exists);
		// once downloaded, the text's holder takes the image's size
		waitUntil(() -> !images[0].getDrawable().getBounds().isEmpty());
		// Only the time is checked, so the locale's date format does not matter; the 13:05 set on
		// the post shows as 13:05:00.
		assertTrue(((TextView) row.findViewById(R.id.post_date)).getText().toString().endsWith(" 13:05:00"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageShownOnceDownloadedThenTakenFromTheCache() {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ForumImageGetter getter = new ForumImageGetter(view);
		Drawable holder = getter.getDrawable(IMAGES + "logo.png?forum=test");
		assertTrue(holder instanceof URLDrawable);
		// until the image is there, the holder shows a plain shape
		holder.setBounds(0, 0, 4, 4);
		Bitmap shown = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		holder.draw(new Canvas(shown));
		// The pixel must be an opaque grey.
		assertEquals(0xFF808080, shown.getPixel(2, 2));
		// The getter was built around this ImageView, and waitUntil is given the check that a
		// drawable has been set on the view once the download ends.
		waitUntil(() -> view.getDrawable() != null);
		Drawable cached = getter.getDrawable(IMAGES + "logo.png?forum=test");
		// A second request for the same URL must give a plain BitmapDrawable rather than the
		// URLDrawable placeholder, showing it was read from the cache; its width of 40 has to come
		// from the stored image.
		assertTrue(cached instanceof BitmapDrawable && !(cached instanceof URLDrawable));
		assertEquals(40, cached.getBounds().width());
		// bytes that are no image leave no file in the cache
		assertEquals(null, getter.getDrawableAsync(RuntimeEnvironment.getApplication().getString(R.string.url_news)));
		assertFalse(new File(ForumImageGetter.CACHE_DIR + "rss_xml.png").exists());
	}

	@Test
	public void cacheCleanerDropsOldAndEmptyFiles() throws Exception {
		// Without this first run the cache directory may not exist yet, and the writes below would
		// fail.
		clean();
		File dir = new File(CacheCleaner.CACHE_DIR);
		File old = new File(dir, "old.png"), empty = new File(dir, "empty.png"), fresh = new File(dir, "fresh.png");
		for (File file : new File[] { old, fresh })
			java.nio.file.Files.write(file.toPath(), new byte[] { 1 });
		empty.createNewFile();
		// Six days back makes old.png old enough to be dropped, while fresh.png, just written, is
		// kept, so the cutoff lies between the two.
		old.setLastModified(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
		clean();
		assertFalse(old.exists());
		assertFalse(empty.exists());
		assertTrue(fresh.exists());
		assertTrue(new File(dir, ".nomedia").exists());
	}

	private static void clean() throws InterruptedException {
		CacheCleaner cleaner = new CacheCleaner();
		cleaner.call("test");
		// join waits for the cleaner's work to end, so the checks see the finished result.
		cleaner.join();
	}
}
