/*
 * Robolectric tests of the topic screen against the forum server that ForumHost starts. They cover
 * paging through posts, taps and pauses around a fetch, rotation, the last-page option,
 * subscribing, and replying, editing and quoting through AnswerMessageActivity. Each screen gets
 * the same intent extras that the topic list sends. Each step that loads waits, by identity, until
 * the screen's current thread object changes.
 */
package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.function.Predicate;

import org.caltetec.factory.TapatalkEngine;
import org.caltetec.model.Post;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTopicTest extends ForumHost {

	/** The intent that TopicListPagerItem opens a topic with. */
	static Intent topic(String topicId, String title, int nbPost) {
		// forumId is the same for every test; only topic, title and post count vary.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTopicActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("topicId", topicId);
		intent.putExtra("nbPost", nbPost);
		intent.putExtra("forumId", "Poissons");
		return intent;
	}

	static DetailTopicActivity open(String topicId, String title, int nbPost) {
		// setup runs the whole lifecycle up to visible before the wait.
		DetailTopicActivity activity = Robolectric.buildActivity(DetailTopicActivity.class, topic(topicId, title, nbPost)).setup().get();
		// Waits for both the first page and the options menu, since the tests read the menu items.
		waitUntil(() -> activity.getCurrentThread() != null && activity.menuRepItem != null);
		return activity;
	}

	private static String label(DetailTopicActivity activity) {
		// The page bar label gives current and total pages, such as 1 / 2.
		return ((TextView) activity.findViewById(R.id.pageliste)).getText().toString();
	}

	/** A tap on a button of the page bar, then the page it loads. */
	private static void click(DetailTopicActivity activity, int button) {
		org.caltetec.model.Thread before = activity.getCurrentThread();
		activity.findViewById(button).performClick();
		// Each tap must bring a new thread object, even on an edge page, or the wait fails after
		// ten seconds.
		waitUntil(() -> activity.getCurrentThread() != before);
	}

	private static int posts(DetailTopicActivity activity) {
		// Counts the rows that the topic fragment's list holds for the current page.
		return activity.topicFragment.getListView().getAdapter().getCount();
	}

	private static void select(DetailTopicActivity activity, com.actionbarsherlock.view.MenuItem item) {
		org.caltetec.model.Thread before = activity.getCurrentThread();
		activity.onMenuItemSelected(0, item);
		waitUntil(() -> activity.getCurrentThread() != before);
	}

	private static List<Post> thread(String topicId) {
		// Reads the topic straight from the engine, not through the screen, to check what the
		// server now holds.
		return TapatalkEngine.getEngine(RuntimeEnvironment.getApplication()).getThread(topicId, 0).getPosts();
	}

	@Test
	public void pagesOfPosts() {
		// 21 posts at 15 per page make 2 pages, the second holding 21 - 15 = 6 posts.
		DetailTopicActivity activity = open("10", "Mes néons perdent leurs couleurs", 21);
		assertEquals("1 / 2", label(activity));
		assertEquals(15, posts(activity));
		click(activity, R.id.next);
		assertEquals("2 / 2", label(activity));
		assertEquals(6, posts(activity));
		// next on the last page and previous on the first page still load a new thread, but the
		// page stays the same.
		click(activity, R.id.next);
		assertEquals("2 / 2", label(activity));
		click(activity, R.id.previous);
		assertEquals("1 / 2", label(activity));
		click(activity, R.id.previous);
		assertEquals("1 / 2", label(activity));
		click(activity, R.id.last);
		assertEquals("2 / 2", label(activity));
		click(activity, R.id.first);
		assertEquals("1 / 2", label(activity));
		// No session was opened in this test, and the reply item stays hidden.
		assertFalse(activity.menuRepItem.isVisible());
	}

	@Test
	public void pageBarBeforeAndAcrossAFetch() {
		ActivityController<DetailTopicActivity> controller = Robolectric.buildActivity(DetailTopicActivity.class,
				topic("10", "Mes néons perdent leurs couleurs", 21)).create();
		DetailTopicActivity activity = controller.get();
		// taps before the first page is there do nothing
		activity.findViewById(R.id.next).performClick();
		activity.findViewById(R.id.last).performClick();
		// The rest of the lifecycle runs by hand, after the early taps.
		controller.start().postCreate(null).resume().visible();
		waitUntil(() -> activity.getCurrentThread() != null);
		assertEquals("1 / 2", label(activity));
		// a page asked for just before a pause loads once the screen is back
		activity.findViewById(R.id.next).performClick();
		// No looper step runs between the tap and the pause, so the fetched page cannot be shown
		// before the pause.
		controller.pause().resume();
		waitUntil(() -> "2 / 2".equals(label(activity)));
		// after a rotation the topic's posts stand once in the screen
		DetailTopicActivity rotated = controller.recreate().get();
		waitUntil(() -> rotated.getCurrentThread() != null);
		// A single child in frag_content means the recreated activity added no second topic
		// fragment beside the restored one.
		assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.frag_content)).getChildCount());
		assertEquals(15, posts(rotated));
		// a topic that the forum no longer has shows no post
		DetailTopicActivity gone = open("99", "Sujet supprimé", 3);
		assertEquals(0, posts(gone));
	}

	@Test
	public void lastPageOptionOpensTheLastPage() {
		// At 10 per page, 21 posts span three pages: 10, 10 and 21 - 20 = 1.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("lastPage", true).putInt("nbMessage", 10).commit();
		DetailTopicActivity activity = open("10", "Mes néons perdent leurs couleurs", 21);
		assertEquals("3 / 3", label(activity));
		assertEquals(1, posts(activity));
	}

	@Test
	public void subscribeAndUnsubscribe() throws Exception {
		// The session is opened before the screen is built, so the screen finds it from the start.
		login("alice", "secret");
		DetailTopicActivity activity = open("13", "Concours photo de décembre", 1);
		assertTrue(activity.menuSubItem.isVisible());
		assertEquals("S'abonner", activity.menuSubItem.getTitle().toString());
		// select waits for a new thread, so each title is checked after the screen has reloaded.
		select(activity, activity.menuSubItem);
		assertEquals("Se désabonner", activity.menuSubItem.getTitle().toString());
		select(activity, activity.menuSubItem);
		assertEquals("S'abonner", activity.menuSubItem.getTitle().toString());
	}

	@Test
	public void replyWithSignature() throws Exception {
		login("alice", "secret");
		// A count of 2 posts fits on one page.
		DetailTopicActivity activity = open("11", "Quel poisson pour un 60 litres ?", 2);
		assertTrue(activity.menuRepItem.isVisible());
		activity.onMenuItemSelected(0, activity.menuRepItem);
		AnswerMessageActivity answer = next(activity, AnswerMessageActivity.class);
		assertEquals("Quel poisson pour un 60 litres ?",
				((EditText) answer.findViewById(R.id.titleTopic)).getText().toString());
		((EditText) answer.findViewById(R.id.answer)).setText("Des guppys, tout simplement.");
		answer.findViewById(R.id.submitAnswer).performClick();
		waitUntil(answer::isFinishing);
		assertEquals("Envoi effectué", ShadowToast.getTextOfLatestToast());
		List<Post> posts = thread("11");
		// The reply is the topic's last post; the signature follows the typed text, so the start
		// and the signature are checked separately.
		String sent = posts.get(posts.size() - 1).getPost_content();
		assertTrue(sent, sent.startsWith("Des guppys, tout simplement."));
		assertTrue(sent, sent.contains("Message envoyé avec l'application Forum"));
	}

	@Test
	public void editOwnPost() throws Exception {
		// Logs in as the user whose name heads the quote in quoteAnotherMembersPost, the author of
		// this topic's first post.
		login("bruno", "poisson");
		DetailTopicActivity activity = open("14", "Bonjour à tous", 1);
		AnswerMessageActivity answer = choose(activity, "Editer");
		assertEquals("Bonjour à tous", ((EditText) answer.findViewById(R.id.titleTopic)).getText().toString());
		EditText text = (EditText) answer.findViewById(R.id.answer);
		// The edit box fills only once the post's text has been fetched, so the test waits for it
		// instead of reading it at once.
		waitUntil(() -> text.getText().toString().equals("Bruno, 34 ans, un bac de 200 l planté."));
		text.setText("Bruno, 35 ans, deux bacs.");
		answer.findViewById(R.id.submitAnswer).performClick();
		waitUntil(answer::isFinishing);
		assertEquals("Bruno, 35 ans, deux bacs.", thread("14").get(0).getPost_content());
	}

	@Test
	public void quoteAnotherMembersPost() throws Exception {
		login("alice", "secret");
		// The expected quote is built from what the server holds before the screen opens, so it
		// must match the stored content exactly.
		String quote = "[quote=bruno]" + thread("14").get(0).getPost_content() + "[/quote]\n";
		DetailTopicActivity activity = open("14", "Bonjour à tous", 1);
		AnswerMessageActivity answer = choose(activity, "Citer");
		assertEquals("Bonjour à tous", ((EditText) answer.findViewById(R.id.titleTopic)).getText().toString());
		EditText text = (EditText) answer.findViewById(R.id.answer);
		assertEquals(quote, text.getText().toString());
		text.append("Bienvenue !");
		answer.findViewById(R.id.submitAnswer).performClick();
		waitUntil(answer::isFinishing);
		assertEquals("Envoi effectué", ShadowToast.getTextOfLatestToast());
		List<Post> posts = thread("14");
		String sent = posts.get(posts.size() - 1).getPost_content();
		// Only the quote and the typed text at the start of the post are checked here, not the
		// signature.
		assertTrue(sent, sent.startsWith(quote + "Bienvenue !"));
	}

	/** Taps the topic's first post, then the item of its action mode with that title. */
	private static AnswerMessageActivity choose(DetailTopicActivity activity, String title) {
		// A tap on row 0 starts the action mode; waitUntil(() -> true) only lets the looper run
		// its pending work.
		shadowOf(activity.topicFragment.getListView()).performItemClick(0);
		waitUntil(() -> true);
		// the mode's items stand in its overflow menu, a popup window of their own
		find(activity.getWindow().getDecorView(), OVERFLOW).performClick();
		waitUntil(() -> true);
		// The overflow popup is the window added last, so the last root name is used.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		ListView popup = (ListView) find(windows.getRootView(names[names.length - 1]), LIST);
		// Every item with a matching title is clicked; next then checks that an
		// AnswerMessageActivity was started.
		for (int i = 0; i < popup.getAdapter().getCount(); i++)
			if (((MenuItem) popup.getAdapter().getItem(i)).getTitle().toString().equals(title))
				shadowOf(popup).performItemClick(i);
		return next(activity, AnswerMessageActivity.class);
	}

	/**
	 * Matched by the class's simple name, so any view class with that name in the tree counts.
	 */
	private static final Predicate<View> OVERFLOW = v -> v.getClass().getSimpleName().equals("OverflowMenuButton");
	private static final Predicate<View> LIST = v -> v instanceof ListView;

	/**
	 * Depth-first and pre-order: a matching group is returned before its children are searched,
	 * and null comes back when nothing matches.
	 */
	private static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), wanted);
				if (found != null)
					return found;
			}
		return null;
	}
}
