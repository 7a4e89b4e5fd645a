package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.caltetec.factory.BoardFactory;
import org.caltetec.factory.TapatalkEngine;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import forumstub.ForumServer;

/**
 * Base of the tests: the forum stand-in runs, and the app's process-wide engine and board start
 * anew, as in a new process.
 */
public abstract class ForumHost {

	@Before
	public void newProcess() throws Exception {
		// Started before every test.
		ForumServer.start();
		// Clearing these static fields gives each test a new engine and board, with no session or
		// forums kept from the test before.
		reset(TapatalkEngine.class, "engine");
		reset(BoardFactory.class, "board");
	}

	private static void reset(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// Static fields, so no instance is given.
		field.set(null, null);
	}

	/** Logs in as the splash screen does, with the options that the app reads. */
	public static void login(String user, String password) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("useAuthentication", true)
				.putString("login", user).putString("password", password).commit();
		TapatalkEngine engine = TapatalkEngine.getEngine(context);
		// Name and password go as byte arrays in UTF-8, which XML-RPC sends as base64.
		Object[] params = { user.getBytes("UTF-8"), password.getBytes("UTF-8") };
		// The answer is a struct, read as a Map; its result flag becomes the engine's login state.
		engine.isAuth = (Boolean) ((Map<?, ?>) engine.call("login", params)).get("result");
	}

	/** The activity that from started last, started in its turn. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Removes that intent, so a second call gets the one started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper, its clock going with real time, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		// Ten seconds in all; each round runs 20 ms of looper time, then sleeps 20 ms of real time
		// so background calls can answer.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				// One more idle runs what was posted as the condition came true.
				ShadowLooper.shadowMainLooper().idle();
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
