/*
 * Runs the launcher SplashScreen under Robolectric and checks what it leaves behind: the board
 * read into BoardFactory, the forum list saved in the default SharedPreferences under saveForum,
 * the status text on screen, and a login when the authentication preferences are set. Each test
 * goes through start(), which builds the activity and hands waitUntil the check that a next
 * activity has been started, so the asserts run after the splash has moved on.
 */
package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextSwitcher;
import android.widget.TextView;

import org.caltetec.factory.BoardFactory;
import org.caltetec.factory.TapatalkEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.norlenor.main.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends ForumHost {

	private static SplashScreen start() {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// peekNextStartedActivity leaves the intent queued, so next(...) in a test can still take
		// it afterwards.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return splash;
	}

	private static String shown(SplashScreen splash) {
		TextSwitcher switcher = (TextSwitcher) splash.findViewById(R.id.textsplash);
		// Only the switcher's current child counts, because a TextSwitcher's other child may still
		// hold an earlier text.
		return ((TextView) switcher.getCurrentView()).getText().toString();
	}

	@Test
	public void startReadsTheForumAndOpensAccueil() {
		SplashScreen splash = start();
		Accueil accueil = next(splash, Accueil.class);
		assertTrue(splash.isFinishing());
		assertEquals("Le forum des aquariophiles", BoardFactory.getInstance(accueil).getName());
		assertEquals(2, BoardFactory.getInstance(accueil).getCategories().size());
		assertEquals("Initialisation terminée", shown(splash));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getString("saveForum", "").contains("Poissons"));
	}

	@Test
	public void cachedForumListFirstThenRefreshed() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A cached list that differs from the server's lets the test tell the two apart: the
		// cached name is seen first, then waitUntil is given the check that saveForum has been
		// overwritten by a fetched list containing Poissons.
		prefs.edit().putString("saveForum", "{\"name\":\"Forum en cache\",\"forums\":[]}").commit();
		SplashScreen splash = start();
		assertEquals("Forum en cache", BoardFactory.getInstance(splash).getName());
		waitUntil(() -> prefs.getString("saveForum", "").contains("Poissons"));
	}

	@Test
	public void logsInWhenAuthenticationIsSet() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("useAuthentication", true).putString("login", "alice").putString("password", "secret").commit();
		SplashScreen splash = start();
		// In ForumState, get_thread answers can_reply true only when the request carries a
		// logged-in session cookie, so reply rights on topic 11 show that the login took effect.
		assertTrue(TapatalkEngine.getEngine(splash).isAuth);
		assertTrue(TapatalkEngine.getEngine(splash).getThread("11", 0).isCan_reply());
	}
}
