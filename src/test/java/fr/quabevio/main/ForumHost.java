package fr.quabevio.main;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.caltetec.factory.BoardFactory;
import org.caltetec.factory.TapatalkEngine;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import forumstub.ForumServer;

/**
 * Base of the tests: the forum stand-in runs, and the app's process-wide engine and board start
 * anew, as in a new process.
 */
public abstract class ForumHost {

	@Before
	public void newProcess() throws Exception {
		ForumServer.start();
		reset(TapatalkEngine.class, "engine");
		reset(BoardFactory.class, "board");
	}

	private static void reset(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, as the phone would between two looks. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.shadowMainLooper().idle();
			if (condition.getAsBoolean()) {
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
