package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.caltetec.factory.BoardFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.norlenor.main.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends ForumHost {

	@Test
	public void startReadsTheForumAndOpensAccueil() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Accueil.class.getName(), next.getComponent().getClassName());
		assertEquals("Le forum des aquariophiles", BoardFactory.getInstance(splash).getName());
		assertEquals(2, BoardFactory.getInstance(splash).getCategories().size());
		TextSwitcher switcher = (TextSwitcher) splash.findViewById(R.id.textsplash);
		assertEquals("Initialisation terminée", ((TextView) switcher.getCurrentView()).getText().toString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getString("saveForum", "").contains("Poissons"));
	}
}
