/*
 * Shows one topic a page of posts at a time, fetching each page in the background through
 * TapatalkEngine. currentPostIdx is the shared cursor: the paging handlers move it, loadTopic
 * cancels any running FetchTopicsTask and starts a new one, and doInBackground reads the index to
 * request the page starting there. onPostExecute stores the result in currentThread, then updates
 * the page label, the reply and subscribe menu items and the fragment's post list. Menu actions
 * are chosen by item title, so the titles set in onCreateOptionsMenu and showThreadItems must
 * match the strings tested in onMenuItemSelected.
 */
package fr.quabevio.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.WazaBe.HoloEverywhere.widget.Toast;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;

import fr.quabevio.main.fragment.DetailTopicFragment;

import org.caltetec.factory.TapatalkEngine;

public class DetailTopicActivity extends SherlockFragmentActivity
{
	MenuItem menuRepItem;
	MenuItem menuSubItem;
	Button pageListe;
	FetchTopicsTask task;
	/**
	 * Posts per page; onCreate replaces it with the "nbMessage" preference, which also falls back
	 * to 15.
	 */
	int nbMessage = 15;
	/**
	 * Zero-based index of the first post to fetch; the paging handlers keep it a multiple of
	 * nbMessage, but onPostExecute may overwrite it with the position the server returns.
	 */
	int currentPostIdx = 0;
	DetailTopicFragment topicFragment = new DetailTopicFragment();
	org.caltetec.model.Thread currentThread;
	String topicId;
	String forumId;
	public static final String TOPIC_ID = "topicId";
	public static final String FORUM_NAME = "forumId";
	public static final String TOPIC_TITLE = "title";
	public static final String TOPIC_CANPOST = "canPost";
	public static final String TOPIC_NBPOST = "nbPost";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setSupportProgress(Window.PROGRESS_END);
		this.setSupportProgressBarIndeterminateVisibility(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.detailtopic);
		// The starting intent must carry extras with TOPIC_ID, TOPIC_TITLE and FORUM_NAME, and
		// TOPIC_NBPOST when "lastPage" is on, since nbPost is only unboxed in that branch.
		topicId = (String) getIntent().getExtras().get(TOPIC_ID);
		String title = (String) getIntent().getExtras().get(TOPIC_TITLE);
		String subTitle = (String) getIntent().getExtras().get(FORUM_NAME);
		Integer nbPost = (Integer) getIntent().getExtras().get(TOPIC_NBPOST);

		setTitle(title);
		getSupportActionBar().setSubtitle(subTitle);

		pageListe = (Button) findViewById(R.id.pageliste);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.nbMessage = preferences.getInt("nbMessage", 15);
		Boolean lastPage = preferences.getBoolean("lastPage", false);
		if (lastPage)
		{
			// Opens on the last page: with 40 posts and 15 per page, ceil(40/15) gives 3 pages and
			// the index is (3 - 1) * 15 = 30; with 0 posts the index would be -15, so it is
			// clamped to 0.
			int nbPages = (int) Math.ceil((double) nbPost.intValue() / this.nbMessage);
			this.currentPostIdx = (nbPages - 1) * this.nbMessage;
			if (this.currentPostIdx < 0)
				this.currentPostIdx = 0;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replaces the fragment that the manager restores after a rotation.
		ft.replace(R.id.frag_content, topicFragment);
		ft.commit();

		if (this.task != null && this.task.getStatus() != AsyncTask.Status.FINISHED)
			this.task.cancel(true);

		this.task = new FetchTopicsTask();
		this.task.execute();
	}

	public void onClickFirst(View v)
	{
		currentPostIdx = 0;
		loadTopic();
	}

	public void onClickPrevious(View v)
	{
		// Steps back one page without going below 0: index 30 becomes 15, index 10 becomes 0.
		if (currentPostIdx >= nbMessage)
			currentPostIdx -= nbMessage;
		else
			currentPostIdx = 0;
		loadTopic();
	}

	public void onClickLast(View v)
	{
		// Uses currentThread, so it does nothing until a fetch has completed.
		if (currentThread == null)
			return;
		int nbPages = (int) Math.ceil((double) currentThread.getNbPost() / nbMessage);

		currentPostIdx = (nbPages - 1) * this.nbMessage;
		if (currentPostIdx < 0)
			currentPostIdx = 0;

		loadTopic();
	}

	public void onClickNext(View v)
	{
		if (currentThread == null)
			return;
		// Advances only if the next page starts inside the thread: with 40 posts and index 30, 45
		// is not below 40, so the same page is fetched again.
		if (currentPostIdx + nbMessage < currentThread.getNbPost())
			currentPostIdx += nbMessage;
		loadTopic();
	}

	/**
	 * Cancelling first keeps a superseded task from reaching onPostExecute, which AsyncTask skips
	 * for cancelled tasks, so only the newest fetch updates the screen.
	 */
	private void loadTopic()
	{
		if (this.task != null && this.task.getStatus() != AsyncTask.Status.FINISHED)
			this.task.cancel(true);

		this.task = new FetchTopicsTask();
		this.task.execute();
	}

	public org.caltetec.model.Thread getCurrentThread()
	{
		return currentThread;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// All three actions sit in one overflow submenu; their titles are what onMenuItemSelected
		// matches on.
		SubMenu subMenu1 = menu.addSubMenu("Action Item");
		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menuRepItem = subMenu1.add("R\u00e9pondre");
		// Hidden until showThreadItems finds a loaded thread that allows replies.
		menuRepItem.setTitleCondensed("R\u00e9p.").setVisible(false).setIcon(R.drawable.ic_compose)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menuSubItem = subMenu1.add("S'abonner");
		menuSubItem.setTitleCondensed("S'Abo.").setVisible(false)
				.setIcon(R.drawable.btn_rating_star_off_normal_holo_dark)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		subMenu1.add("Refresh").setIcon(R.drawable.ic_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		showThreadItems();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the reply and subscribe items as the loaded thread allows. The items are created in
	 * onCreateOptionsMenu, which may run after the first fetch, so it calls this too.
	 */
	private void showThreadItems()
	{
		if (menuRepItem == null)
			return;
		if (currentThread != null && currentThread.isCan_reply())
			menuRepItem.setVisible(true);
		else
			menuRepItem.setVisible(false);

		if (currentThread != null && currentThread.isCanSubscribe())
		{
			if (currentThread.isSubscribed())
			{
				menuSubItem.setTitle("Se d\u00e9sabonner").setTitleCondensed("Se d\u00e9sabo.");
			}
			else
			{
				menuSubItem.setTitle("S'abonner").setTitleCondensed("S'Abo.");
			}
			menuSubItem.setVisible(true);
		}
		else
			menuSubItem.setVisible(false);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// An item whose title equals the action bar title is taken as the home item and closes the
		// screen.
		if (item.getTitle().toString().equalsIgnoreCase(this.getSupportActionBar().getTitle().toString()))
		{
			this.finish();
		}
		else if (item.getTitle().toString().equalsIgnoreCase("R\u00e9pondre"))
		{
			Intent i = new Intent(this, AnswerMessageActivity.class);

			// Reads currentThread, which is set whenever this item is visible, since only a loaded
			// thread allowing replies shows it.
			i.putExtra("title", currentThread.getTopic_title());
			i.putExtra("forumId", currentThread.getForum_id());
			i.putExtra("topicId", topicId);
			i.putExtra("replyType", AnswerMessageActivity.RequestType.newPost);

			startActivityForResult(i, 1);
		}
		else if (item.getTitle().toString().equalsIgnoreCase("refresh"))
		{
			loadTopic();
		}
		else if (item.getTitle().toString().equalsIgnoreCase("S'abonner"))
		{
			// Both subscription titles lead to subscribe, which picks the remote method from the
			// thread's current state.
			subscribe();
		}
		else if (item.getTitle().toString().equalsIgnoreCase("Se d\u00e9sabonner"))
		{
			subscribe();
		}

		return super.onMenuItemSelected(featureId, item);
	}

	class FetchTopicsTask extends AsyncTask<Void, Void, org.caltetec.model.Thread>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			DetailTopicActivity.this.setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(org.caltetec.model.Thread result)
		{
			currentThread = result;
			// Leaves the label unchanged when the thread has no posts or nbMessage is 0. Example:
			// position 30, 40 posts, 15 per page gives ceil(31/15) = 3 and ceil(40/15) = 3, so "3
			// / 3".
			if (currentThread.getNbPost() > 0 && nbMessage > 0)
			{
				// A position sent by the server overrides the index that was requested.
				if (currentThread.getPosition() != null)
					currentPostIdx = currentThread.getPosition();

				int nbPages = (int) Math.ceil((double) currentThread.getNbPost() / nbMessage);
				int currentPage = (int) Math.ceil((double) (currentPostIdx + 1) / nbMessage);
				pageListe.setText(currentPage + " / " + nbPages);
			}
			showThreadItems();
			// A failed fetch gives a thread without posts.
			if (currentThread.getPosts() != null)
				topicFragment.setListPosts(currentThread.getPosts());
			DetailTopicActivity.this.setSupportProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected org.caltetec.model.Thread doInBackground(Void... params)
		{
			TapatalkEngine engine = TapatalkEngine.getEngine(DetailTopicActivity.this);
			// Reads topicId and currentPostIdx when the task runs, so the index set just before
			// execute is the one requested.
			return engine.getThread(topicId, currentPostIdx);
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A task cancelled here reports isCancelled, which onResume checks to fetch again.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Starts again the fetch that onPause cancelled.
		if (task != null && task.isCancelled())
			loadTopic();
	}

	private void subscribe()
	{
		TapatalkEngine engine = TapatalkEngine.getEngine(this);
		Object[] params = { topicId };
		TapatalkEngine.XMLRPCMethodCallback callback = new TapatalkEngine.XMLRPCMethodCallback()
		{
			@Override
			public void callFinished(Object result)
			{
				// Refetching refreshes isSubscribed and, through showThreadItems, the subscribe
				// item's title.
				loadTopic();
			}

			@Override
			public void callError(String errorMessage)
			{
				Toast.makeText(DetailTopicActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		};
		// The choice rests on the last fetched state, so currentThread must be loaded; the
		// subscribe item is only visible once it is.
		String method = currentThread.isSubscribed() ? "unsubscribe_topic" : "subscribe_topic";
		engine.callAsync(method, params, callback);
	}
}
