/*
 * Takes SplashScreen up to its first started intent, builds Accueil from that intent, and for each
 * screen print lists the visible non-empty texts while show renders the decor view into a 480 by
 * 800 PNG.
 */
package fr.quabevio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import fr.norlenor.main.SplashScreen;

/**
 * The app's start (README): the launcher SplashScreen runs until it opens Accueil, then Accueil
 * starts; each screen's text is printed and its picture saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ForumHost {

	@Test
	public void start() throws Exception {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		System.out.println("SplashScreen:");
		show(splash, "splash");
		// getNextStartedActivity takes the intent the splash queued, so Accueil starts with
		// whatever extras the splash put in it.
		Activity accueil = Robolectric.buildActivity(Accueil.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		System.out.println("Accueil:");
		show(accueil, "accueil");
	}

	private static void show(Activity activity, String name) throws Exception {
		print(activity.getWindow().getDecorView(), "  ");
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap's size before draw, so the
		// drawing fills the 480 by 800 picture.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory; if target/ does not exist there,
		// FileOutputStream throws and the test fails.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  picture: target/" + name + ".png");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE stops the walk for its whole subtree, so texts inside a
		// hidden parent are never printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
