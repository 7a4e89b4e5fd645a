package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.caltetec.factory.TapatalkEngine;
import org.caltetec.model.Post;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTopicTest extends ForumHost {

	/** Opens a topic as TopicListPagerItem does. */
	static DetailTopicActivity open(String topicId, String title, int nbPost) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTopicActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("topicId", topicId);
		intent.putExtra("nbPost", nbPost);
		intent.putExtra("forumId", "Poissons");
		// as on the phone, the first frame, which makes the action bar's menu, comes before the
		// forum's answer
		CountDownLatch network = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await();
			} catch (InterruptedException e) {
			}
		});
		DetailTopicActivity activity = Robolectric.buildActivity(DetailTopicActivity.class, intent).setup().get();
		shadowMainLooper().idleFor(Duration.ofMillis(100));
		network.countDown();
		waitUntil(() -> activity.getCurrentThread() != null);
		return activity;
	}

	private static String label(DetailTopicActivity activity) {
		return ((TextView) activity.findViewById(R.id.pageliste)).getText().toString();
	}

	/** A tap on a button of the page bar, then the page it loads. */
	private static void click(DetailTopicActivity activity, int button) {
		org.caltetec.model.Thread before = activity.getCurrentThread();
		activity.findViewById(button).performClick();
		waitUntil(() -> activity.getCurrentThread() != before);
	}

	private static int posts(DetailTopicActivity activity) {
		return activity.topicFragment.getListView().getAdapter().getCount();
	}

	private static void select(DetailTopicActivity activity, com.actionbarsherlock.view.MenuItem item) {
		org.caltetec.model.Thread before = activity.getCurrentThread();
		activity.onMenuItemSelected(0, item);
		waitUntil(() -> activity.getCurrentThread() != before);
	}

	private static List<Post> thread(String topicId) {
		return TapatalkEngine.getEngine(RuntimeEnvironment.getApplication()).getThread(topicId, 0).getPosts();
	}

	@Test
	public void pagesOfPosts() {
		DetailTopicActivity activity = open("10", "Mes néons perdent leurs couleurs", 17);
		assertEquals("1 / 2", label(activity));
		assertEquals(15, posts(activity));
		click(activity, R.id.next);
		assertEquals("2 / 2", label(activity));
		assertEquals(3, posts(activity));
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
		assertFalse(activity.menuRepItem.isVisible());
	}

	@Test
	public void lastPageOptionOpensTheLastPage() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("lastPage", true).putInt("nbMessage", 10).commit();
		DetailTopicActivity activity = open("10", "Mes néons perdent leurs couleurs", 17);
		assertEquals("2 / 2", label(activity));
		assertEquals(8, posts(activity));
	}

	@Test
	public void subscribeAndUnsubscribe() throws Exception {
		login("alice", "secret");
		DetailTopicActivity activity = open("13", "Concours photo de décembre", 0);
		assertTrue(activity.menuSubItem.isVisible());
		assertEquals("S'abonner", activity.menuSubItem.getTitle().toString());
		select(activity, activity.menuSubItem);
		assertEquals("Se désabonner", activity.menuSubItem.getTitle().toString());
		select(activity, activity.menuSubItem);
		assertEquals("S'abonner", activity.menuSubItem.getTitle().toString());
	}

	@Test
	public void replyWithSignature() throws Exception {
		login("alice", "secret");
		DetailTopicActivity activity = open("11", "Quel poisson pour un 60 litres ?", 1);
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
		String sent = posts.get(posts.size() - 1).getPost_content();
		assertTrue(sent, sent.startsWith("Des guppys, tout simplement."));
		assertTrue(sent, sent.contains("Message envoyé avec l'application Forum"));
	}

	@Test
	public void editOwnPost() throws Exception {
		login("bruno", "poisson");
		DetailTopicActivity activity = open("14", "Bonjour à tous", 0);
		ListView list = activity.topicFragment.getListView();
		shadowOf(list).performItemClick(0);
		waitUntil(() -> true);
		// the mode's items stand in its overflow menu, a popup window of their own
		find(activity.getWindow().getDecorView(), OVERFLOW).performClick();
		waitUntil(() -> true);
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		ListView popup = (ListView) find(windows.getRootView(names[names.length - 1]), LIST);
		assertEquals("Editer", ((MenuItem) popup.getAdapter().getItem(0)).getTitle().toString());
		shadowOf(popup).performItemClick(0);
		AnswerMessageActivity answer = next(activity, AnswerMessageActivity.class);
		assertEquals("Bonjour à tous", ((EditText) answer.findViewById(R.id.titleTopic)).getText().toString());
		EditText text = (EditText) answer.findViewById(R.id.answer);
		waitUntil(() -> text.getText().toString().equals("Bruno, 34 ans, un bac de 200 l planté."));
		text.setText("Bruno, 35 ans, deux bacs.");
		answer.findViewById(R.id.submitAnswer).performClick();
		waitUntil(answer::isFinishing);
		assertEquals("Bruno, 35 ans, deux bacs.", thread("14").get(0).getPost_content());
	}

	private static final Predicate<View> OVERFLOW = v -> v.getClass().getSimpleName().equals("OverflowMenuButton");
	private static final Predicate<View> LIST = v -> v instanceof ListView;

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
