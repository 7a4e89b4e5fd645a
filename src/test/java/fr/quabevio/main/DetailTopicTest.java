package fr.quabevio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTopicTest extends ForumHost {

	/** As TopicListPagerItem opens a topic. */
	static DetailTopicActivity open(String topicId, String title, int nbPost) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailTopicActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("topicId", topicId);
		intent.putExtra("nbPost", nbPost);
		intent.putExtra("forumId", "Poissons");
		// the first frame, which makes the action bar's menu, comes before the forum's answer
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

	@Test
	public void pagesOfPosts() {
		DetailTopicActivity activity = open("10", "Mes néons perdent leurs couleurs", 17);
		Button label = (Button) activity.findViewById(R.id.pageliste);
		ListView posts = activity.topicFragment.getListView();
		System.out.println(label.getText() + " " + posts.getAdapter().getCount() + " " + activity.menuRepItem);
		activity.onClickNext(null);
		waitUntil(() -> label.getText().toString().equals("2 / 2"));
		assertEquals(3, posts.getAdapter().getCount());
	}
}
