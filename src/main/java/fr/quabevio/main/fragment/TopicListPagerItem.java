/*
 * Fills a list fragment with topics fetched in the background: either a forum's topic list, the
 * favourites or the new messages. Each load method first cancels the fragment's unfinished task,
 * so the field task holds the only live fetch of this instance. A task clears the adapter, shows
 * the activity's progress spinner and raises a counter shared by every instance. When it finishes
 * it adds its result to the adapter, lowers the counter and hides the spinner once no counted task
 * remains. The first forum load starts in onActivityCreated when the host is a Norlenor.
 */
package fr.quabevio.main.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import fr.quabevio.main.DetailTopicActivity;
import fr.quabevio.main.Norlenor;
import fr.quabevio.main.adapter.TopicsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.caltetec.factory.TapatalkEngine;
import org.caltetec.model.Forum;
import org.caltetec.model.Topic;

public class TopicListPagerItem extends SherlockListFragment {

	TopicsAdapter _adapter;
	TapatalkEngine engine;
	Forum currentForum;
	/**
	 * Static, so it counts running tasks over all instances of this fragment, and one instance's
	 * checkWait waits for the others too.
	 */
	static int nbTask = 0;
	AsyncTask<Void, Void, List<Topic>> task;
	
	public String getForumMethod() {
		return forumMethod;
	}

	public void setForumMethod(String forumMethod) {
		this.forumMethod = forumMethod;
	}

	/**
	 * When set, FetchTopicsTask passes it to getListTopics; when null, the one-argument overload
	 * is used.
	 */
	String forumMethod ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist before onActivityCreated starts a load, because every task clears
		// it in onPreExecute.
		_adapter = new TopicsAdapter(getActivity());
		setListAdapter(_adapter);
		engine = TapatalkEngine.getEngine(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a Norlenor host supplies the current forum; under any other activity currentForum
		// stays null and no topic load starts.
		if (getActivity() instanceof Norlenor) {
			currentForum = ((Norlenor) getActivity()).getCurrentForum();
			loadTopic();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Topic topic = (Topic) l.getAdapter().getItem(position);
		String topicId=topic.getTopic_id();
		String forumName=topic.getForum_name();
		String topicTitle=topic.getTopic_title();
		int nbPost=topic.getReply_number()+1; // the replies and the first post
	    Intent intent = new Intent(getActivity(), DetailTopicActivity.class);
	    	intent.putExtra("title", topicTitle);
	    	intent.putExtra("topicId", topicId);
	    	intent.putExtra("nbPost", nbPost);
	    	// The forum name travels under the key forumId.
	    	intent.putExtra("forumId", forumName);
	    	startActivity(intent);
	}
	
	public void loadFavoris() {
		// Cancelling keeps the old task's result out of the adapter the new task is about to
		// clear; a cancelled task gets onCancelled instead of onPostExecute.
		if(task !=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		task = new FetchFavsTask();
		task.execute();
	}
	
	public void loadNewMessages() {
		if(task !=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		task = new FetchNewMesgsTask();
		task.execute();
	}

	public void loadTopic() {
		if(task !=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		// With no forum nothing starts, so the adapter keeps its rows and the counter is
		// unchanged.
		if (currentForum != null) {
		task = new FetchTopicsTask();
		task.execute();
		}
	}

	private synchronized void addCountTask() {
		nbTask++;
	}

	private synchronized void removeCountTask() {
		nbTask--;
	}

	public void checkWait() {
		// Hides the spinner only when the shared count is below one and the fragment is still
		// attached; it runs after a finished task, not after a cancel.
		if (nbTask < 1 && getActivity() != null) {
			((SherlockFragmentActivity) getActivity())
					.setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
		}
	}
	
	
	class FetchFavsTask extends AsyncTask<Void, Void, List<Topic>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			_adapter.clear();
			if (getActivity() != null) {
				((SherlockFragmentActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
			}
			addCountTask();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeCountTask();
		}

		@Override
		protected List<Topic> doInBackground(Void... params) {
			return engine.getFavTopics();
		}

		@Override
		protected void onPostExecute(List<Topic> result) {
			// The engine's list is iterated directly, so it must not be null.
			for (Topic topic : result) {
				_adapter.add(topic);
			}
			removeCountTask();
			checkWait();
		}
	}

	class FetchNewMesgsTask extends AsyncTask<Void, Void, List<Topic>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			_adapter.clear();
			if (getActivity() != null) {
				((SherlockFragmentActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
			}
			addCountTask();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeCountTask();
		}

		@Override
		protected List<Topic> doInBackground(Void... params) {
			return engine.getNewTopics(0);
		}

		@Override
		protected void onPostExecute(List<Topic> result) {
			for (Topic topic : result) {
				_adapter.add(topic);
			}
			removeCountTask();
			checkWait();
		}
	}
	
	class FetchTopicsTask extends AsyncTask<Void, Void, List<Topic>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			_adapter.clear();
			if (getActivity() != null) {
				((SherlockFragmentActivity) getActivity())
						.setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
			}
			addCountTask();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			removeCountTask();
		}

		@Override
		protected List<Topic> doInBackground(Void... params) {
			// Starts empty so that onPostExecute adds nothing if currentForum is null.
			List<Topic> topics = new ArrayList<Topic>();
			if (currentForum != null) {
				if (TopicListPagerItem.this.forumMethod != null)
					{topics=engine.getListTopics(currentForum, forumMethod);
					}
				else
				{topics=engine.getListTopics(currentForum); }
		
			}
			return topics;
		}

		@Override
		protected void onPostExecute(List<Topic> result) {
			for (Topic topic : result) {
				_adapter.add(topic);
			}
			removeCountTask();
			checkWait();
		}
	}

	

}
