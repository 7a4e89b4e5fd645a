/*
 * Calls the forum API directly through TapatalkEngine and checks the board BoardFactory builds:
 * first from the live get_forum answer, then again from the JSON string that alignContentBoard
 * returned, as when the board is read from the cache. A second test checks that a server fault
 * reaches callError with the server's message unchanged.
 */
package org.caltetec.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.caltetec.model.Forum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.quabevio.main.ForumHost;

@RunWith(RobolectricTestRunner.class)
public class ForumApiTest extends ForumHost {

	private static List<Forum> list(Collection<Forum> forums) {
		return new ArrayList<Forum>(forums);
	}

	@Test
	public void boardTreeKeepsItsNestingSkipsLinksAndSurvivesTheCache() throws Exception {
		TapatalkEngine engine = TapatalkEngine.getEngine(RuntimeEnvironment.getApplication());
		BoardFactory.createBoard(engine.call("get_config", new Object[0]));
		// alignContentBoard both fills the board and returns it as JSON, which is kept here so the
		// cached path can be replayed below.
		String json = BoardFactory.alignContentBoard(engine.call("get_forum", new Object[0]));
		List<Forum> categories = list(BoardFactory.getInstance(null).getCategories());
		assertEquals("Général", categories.get(0).getName());
		assertTrue(categories.get(0).getSubOnly());
		// In ForumState's get_forum each child carries its parent's forum_id as its parent_id, and
		// the second forum of the first category is the one that has a child.
		Forum discussions = list(categories.get(0).getForums()).get(1);
		Forum offTopic = list(discussions.getForums()).get(0);
		assertEquals("Hors sujet", offTopic.getName());
		assertSame(discussions, offTopic.getParent());
		// Going by the test's name, this count is taken after link forums, those that come with a
		// url in get_forum, have been left out.
		assertEquals(2, categories.get(1).getForums().size());

		// Rebuilt from JSON, the tree keeps parent ids but not parent objects: getParent is null
		// while getParentId still gives 3, and top-level categories keep -1, the parent_id that
		// ForumState gives the top level.
		BoardFactory.alignContentBoard(json);
		categories = list(BoardFactory.getInstance(null).getCategories());
		assertEquals("Le forum des aquariophiles", BoardFactory.getInstance(null).getName());
		offTopic = list(list(list(categories.get(0).getForums()).get(1).getForums())).get(0);
		assertEquals("Hors sujet", offTopic.getName());
		assertEquals("3", offTopic.getParentId());
		assertNull(offTopic.getParent());
		assertEquals("-1", categories.get(1).getParentId());
	}

	@Test
	public void faultReachesCallErrorWithTheServersText() {
		// A one-slot array lets the anonymous callback store the message, because an inner class
		// can only capture effectively final locals.
		String[] error = new String[1];
		// ForumState has no topic 999 and answers with fault 5 and the text Sujet inconnu : 999,
		// which callError must receive as it is.
		TapatalkEngine.getEngine(RuntimeEnvironment.getApplication()).callAsync("get_thread",
				new Object[] { "999", 0, 14 }, new TapatalkEngine.XMLRPCMethodCallback() {
					public void callFinished(Object result) {
					}

					public void callError(String message) {
						error[0] = message;
					}
				});
		waitUntil(() -> error[0] != null);
		assertEquals("Sujet inconnu : 999", error[0]);
	}
}
