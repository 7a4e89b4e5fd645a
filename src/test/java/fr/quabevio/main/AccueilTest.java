/*
 * Robolectric tests of the Accueil home screen. One test checks that each button starts its
 * screen. The other checks that the options screen stores its choices and that coming back from it
 * logs in or out.
 */
package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.view.ViewGroup;

import org.caltetec.factory.TapatalkEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.norlenor.main.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest extends ForumHost {

	/**
	 * The expected screens, in the order of the home layout's children: button i must open
	 * OPENED[i].
	 */
	private static final Class<?>[] OPENED = { FavTopicActivity.class, Norlenor.class, NewTopicActivity.class,
			OptionActivity.class };

	@Test
	public void buttonsOpenTheirScreens() {
		Accueil accueil = Robolectric.setupActivity(Accueil.class);
		ViewGroup buttons = (ViewGroup) accueil.findViewById(android.R.id.content);
		// The content frame's first child is the layout root that holds the buttons.
		buttons = (ViewGroup) buttons.getChildAt(0);
		for (int i = 0; i < OPENED.length; i++) {
			buttons.getChildAt(i).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start.
			assertEquals(OPENED[i].getName(), shadowOf(accueil).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void optionsAreStoredAndTheLoginAnswerShownOnReturn() {
		Accueil accueil = Robolectric.setupActivity(Accueil.class);
		accueil.openPrefs(null);
		OptionActivity options = next(accueil, OptionActivity.class);
		ListPreference nbMessage = (ListPreference) options.findPreference("nbMessage");
		// Calls the change listener as a real tap would, and stores the value only if the listener
		// accepts it.
		if (nbMessage.getOnPreferenceChangeListener().onPreferenceChange(nbMessage, "20"))
			nbMessage.setValue("20");
		SharedPreferences prefs = options.getPreferenceManager().getSharedPreferences();
		// The list gives a string, but the value is read back as an int, so the listener must
		// store it as one; 15 is only the fallback when nothing is stored.
		assertEquals(20, prefs.getInt("nbMessage", 15));
		// Wrong credentials, so the login that follows the return must fail.
		prefs.edit().putBoolean("useAuthentication", true).putString("login", "alice").putString("password", "faux").commit();
		returnFromOptions(accueil);
		waitUntil(() -> "Identifiant ou mot de passe incorrect".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TapatalkEngine.getEngine(accueil).isAuth);
		// With no session, the forum screen starts SplashScreen and finishes.
		Norlenor forums = Robolectric.setupActivity(Norlenor.class);
		assertEquals(SplashScreen.class.getName(), shadowOf(forums).getNextStartedActivity().getComponent().getClassName());
		assertTrue(forums.isFinishing());

		accueil.openPrefs(null);
		prefs.edit().putBoolean("useAuthentication", false).commit();
		returnFromOptions(accueil);
		waitUntil(() -> "Aucune session".equals(ShadowToast.getTextOfLatestToast()));
		// the list shows the stored choice when the screen opens again
		assertEquals("20", ((ListPreference) next(accueil, OptionActivity.class).findPreference("nbMessage")).getValue());
	}

	/**
	 * Delivers a cancelled result for the intent that Accueil started for result, as when the user
	 * leaves the options screen.
	 */
	private static void returnFromOptions(Accueil accueil) {
		shadowOf(accueil).receiveResult(shadowOf(accueil).peekNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
	}
}
