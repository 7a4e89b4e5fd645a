/*
 * Robolectric tests of the Norlenor forum screen. The forum tree is walked down by taps and back
 * up with the back key and the home item. Topic pages are browsed through ViewPagerIndicator and
 * the pager, and a new topic is posted from the menu. Counts and names in the assertions follow
 * the data of the forum server that ForumHost starts.
 */
package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import fr.quabevio.main.widget.ViewPagerIndicator;

@RunWith(RobolectricTestRunner.class)
public class NorlenorTest extends ForumHost {

	private static void tap(Norlenor activity, int position) {
		ListView forums = (ListView) activity.findViewById(android.R.id.list);
		// Taps a row, then runs the looper so that the screen shows the chosen forum.
		shadowOf(forums).performItemClick(position);
		waitUntil(() -> true);
	}

	private static String title(Norlenor activity) {
		return activity.getSupportActionBar().getTitle().toString();
	}

	/** Up, as the action bar's home item carries the bar's title. */
	private static void up(Norlenor activity) {
		// Builds the home item by hand and wraps it in the menu item type of the action bar
		// library.
		activity.onMenuItemSelected(0, wrap(new RoboMenuItem(android.R.id.home).setTitle(title(activity))));
		waitUntil(() -> true);
	}

	private static MenuItem wrap(android.view.MenuItem item) {
		return new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(item);
	}

	/** The list of the pager's current page once it has topics. */
	private static ListView topics(Norlenor activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// BasePagerFragment sets the adapter in a posted runnable, so this waits both for the
		// adapter and for the page's list to fill.
		waitUntil(() -> page(pager) != null && page(pager).getAdapter().getCount() > 0);
		return page(pager);
	}

	private static ListView page(ViewPager pager) {
		if (pager.getAdapter() == null)
			return null;
		// Asks the adapter for the page at the current position, which must be a list fragment.
		Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return ((SherlockListFragment) page).getListView();
	}

	private static String topicTitle(ListView topics, int position) {
		// Builds the row without a view to recycle, only to read its title.
		View row = topics.getAdapter().getView(position, null, topics);
		return ((TextView) row.findViewById(R.id.txt_topic)).getText().toString();
	}

	@Test
	public void forumTreeWalksDownAndUp() {
		Norlenor activity = Robolectric.setupActivity(Norlenor.class);
		ListView forums = (ListView) activity.findViewById(android.R.id.list);
		assertEquals(2, forums.getAdapter().getCount());
		tap(activity, 0);
		assertEquals("Général", title(activity));
		assertEquals(0, activity.getSupportActionBar().getTabCount());
		tap(activity, 1);
		assertEquals("Discussions", title(activity));
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		assertEquals("Hors sujet", ((org.caltetec.model.Forum) forums.getAdapter().getItem(0)).getName());
		// Back climbs one level instead of closing the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> true);
		assertEquals("Général", title(activity));
		// Up from the first level goes to the root, titled with the app name; up at the root
		// finishes the screen.
		up(activity);
		assertEquals(activity.getString(R.string.app_name), title(activity));
		assertEquals(2, forums.getAdapter().getCount());
		up(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void topicPagesFollowTheIndicatorAndTheForum() {
		Norlenor activity = Robolectric.setupActivity(Norlenor.class);
		// Opens the second root forum, then its first child.
		tap(activity, 1);
		tap(activity, 0);
		assertEquals("Poissons", title(activity));
		ListView general = topics(activity);
		assertEquals(2, general.getAdapter().getCount());
		ViewPagerIndicator indicator = (ViewPagerIndicator) activity.findViewById(R.id.indicator);
		// Child 2 is the next title, since the indicator adds the previous, current and next
		// titles in that order.
		TextView next = (TextView) indicator.getChildAt(2);
		assertEquals("Epinglés", next.getText().toString());
		// Only onPageSelected sets the indicator's position, so position 1 shows that the pager
		// moved and told the indicator.
		next.performClick();
		assertEquals(1, indicator.getCurrentPosition());
		assertEquals("À lire avant de poster", topicTitle(topics(activity), 0));
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("Annonces", ((TextView) indicator.getChildAt(1)).getText().toString());
		assertEquals("Concours photo de décembre", topicTitle(topics(activity), 0));

		// Back to the parent forum, whose second child is then opened.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> true);
		tap(activity, 1);
		assertEquals("Plantes", title(activity));
		ListView plants = topics(activity);
		assertEquals("Engrais liquide ou sol nutritif ?", topicTitle(plants, 0));
		// The topic row starts DetailTopicActivity with the topic's id and post count as extras.
		shadowOf(plants).performItemClick(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailTopicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("16", intent.getStringExtra("topicId"));
		assertEquals(1, intent.getIntExtra("nbPost", -1));
	}

	@Test
	public void newTopicFromTheMenu() throws Exception {
		// The session is opened before the screen is built, so the new topic is posted as that
		// user.
		login("bruno", "poisson");
		Norlenor activity = Robolectric.setupActivity(Norlenor.class);
		tap(activity, 0);
		tap(activity, 1);
		tap(activity, 0);
		assertEquals("Hors sujet", title(activity));
		// A bare menu item with the Nouveau sujet title is selected.
		activity.onMenuItemSelected(0, wrap(new RoboMenuItem(0).setTitle("Nouveau sujet")));
		AnswerMessageActivity answer = next(activity, AnswerMessageActivity.class);
		((EditText) answer.findViewById(R.id.titleTopic)).setText("Mousse de Java");
		((EditText) answer.findViewById(R.id.answer)).setText("Elle pousse bien sur une racine.");
		answer.findViewById(R.id.submitAnswer).performClick();
		waitUntil(answer::isFinishing);
		assertEquals("Envoi effectué", ShadowToast.getTextOfLatestToast());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitUntil(() -> true);
		tap(activity, 0);
		// After going back and reopening the forum, the new topic comes first in its list.
		assertEquals("Mousse de Java", topicTitle(topics(activity), 0));
	}
}
