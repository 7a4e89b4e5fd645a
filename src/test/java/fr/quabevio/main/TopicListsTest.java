/*
 * Checks two topic screens filled from the forum server: favourites, made of the logged-in user's
 * subscribed topics, and new messages, which drops a topic once it has been read. Both read
 * topicFragment's ListView, hand waitUntil the check that its adapter holds rows, and then collect
 * the titles through titles().
 */
package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.caltetec.factory.TapatalkEngine;
import org.caltetec.model.Topic;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TopicListsTest extends ForumHost {

	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((Topic) adapter.getItem(i)).getTopic_title());
		return titles;
	}

	@Test
	public void favouritesAreTheSubscribedTopicsStarred() throws Exception {
		// ForumState refuses subscribe_topic without a session, answering fault 2, so the login
		// has to come first.
		login("alice", "secret");
		TapatalkEngine.getEngine(RuntimeEnvironment.getApplication()).call("subscribe_topic", new Object[] { "16" });
		FavTopicActivity favourites = Robolectric.setupActivity(FavTopicActivity.class);
		ListView list = favourites.topicFragment.getListView();
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertTrue(titles(list.getAdapter()).contains("Engrais liquide ou sol nutritif ?"));
		// Topics start with no subscribers in ForumState, so topic 16 is the only favourite and
		// row 0 is its row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.topic_fav_img).getVisibility());
	}

	@Test
	public void newMessagesLeaveOutTopicsAlreadyRead() {
		NewTopicActivity activity = Robolectric.setupActivity(NewTopicActivity.class);
		ListView list = activity.topicFragment.getListView();
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertTrue(titles(list.getAdapter()).contains("Vos vacances"));
		// Reading topic 15 makes ForumState's get_thread store its post count as read for the
		// guest, so isNew turns false and get_new_topic leaves it out on the second load.
		TapatalkEngine.getEngine(activity).getThread("15", 0);
		activity = Robolectric.setupActivity(NewTopicActivity.class);
		ListView again = activity.topicFragment.getListView();
		waitUntil(() -> again.getAdapter().getCount() > 0);
		assertFalse(titles(again.getAdapter()).contains("Vos vacances"));
	}
}
