/*
 * Shows the posts of one topic in a list and lets the user act on a single post through a
 * contextual action bar. The host DetailTopicActivity supplies the current thread, and the posts
 * arrive through setListPosts. Tapping a row starts an action mode whose callback offers to quote
 * the post, and to edit it when the post allows that. Choosing an action opens
 * AnswerMessageActivity with extras that describe the reply or the edit. While the mode is open,
 * links in the tapped post's text are clickable; closing the mode turns them off again.
 */
package fr.quabevio.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import fr.quabevio.main.AnswerMessageActivity;
import fr.quabevio.main.DetailTopicActivity;
import fr.quabevio.main.R;
import fr.quabevio.main.adapter.PostsAdapter;

import java.util.List;

import org.caltetec.factory.TapatalkEngine;
import org.caltetec.model.Post;

public class DetailTopicFragment extends SherlockListFragment {
	PostsAdapter  _adapter;
	String topicId;
	org.caltetec.model.Thread currentThread ; 
	int nbMessage = 15; 
	int currentPostIdx = 0;
	/**
	 * Keys for the extras put on the intents sent to AnswerMessageActivity.
	 */
	protected static final String TOPIC_NBPOST = "nbPost";
	protected static final String TOPIC_ID = "topicId";
	protected static final String TOPIC_TITLE = "title";
	protected static final String TOPIC_CANPOST = "canPost";
	protected static final String FORUM_ID = "forumId";
	TapatalkEngine engine;
	String forumId;
	Integer nbPost = 0;
	Boolean canPost = false;
	Boolean isSubscribed = false;
	Boolean canSubscribe = false;
	/**
	 * The action mode started by the last row tap, kept so that onDestroy can close it if it is
	 * still open.
	 */
	ActionMode mMode;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment that is destroyed before any row was tapped.
		if (mMode!=null) {
			mMode.finish();
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created once per fragment instance and set before the list view exists;
		// the list fragment attaches it to the list when its view is made.
		_adapter = new PostsAdapter(this.getActivity());
		setListAdapter(_adapter);
		engine = TapatalkEngine.getEngine(getActivity());
	}
 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a DetailTopicActivity. The list is emptied so that
		// nothing shows until setListPosts fills it.
		currentThread = ((DetailTopicActivity)getActivity()).getCurrentThread();
		_adapter.clear();
		

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listener is set once the list view exists. Each tap starts a new action mode holding
		// the tapped row view and its post.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,long id) {
				Post post = _adapter.getItem(position);
				mMode = ((SherlockFragmentActivity)getActivity()).startActionMode(new AnActionModeOfEpicProportions(v,post));
			}
		});
	}


	/**
	 * Replaces the whole list with the given posts, in their order, and scrolls back to the top.
	 * The list view must already exist, and a null list throws in the loop after the old posts
	 * have already been cleared.
	 */
	public void setListPosts(List<Post> posts) {
		_adapter.clear();
		for (Post post : posts) {
			_adapter.add(post);
		}
		getListView().smoothScrollToPosition(0);
	}
	
	
	
	
	
	/**
	 * Callback for the contextual bar on one post. It holds the tapped row view and its post,
	 * because both the menu entries and the link handling depend on them.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
		View v;
		Post post ;
		
		public AnActionModeOfEpicProportions(View v,Post post) {
			this.v = v;
			this.post = post;
		}

	    // Called when the action mode is created; startActionMode() was called
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	        // The edit entry is added only when the post allows editing, and the quote entry
	        // always. onActionItemClicked tells them apart by title, so these titles must match
	        // the string it compares.
	        if (post.isCan_edit()){
	        	menu.add("Editer").setTitleCondensed("Edit.").setIcon(R.drawable.ic_compose).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	        }
	        menu.add("Citer").setTitleCondensed("Cit.").setIcon(R.drawable.ic_compose).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	        TextView contentView  = (TextView) v.findViewById(R.id.post_content);
	        // LinkMovementMethod makes links in the post text clickable while the mode is open;
	        // onDestroyActionMode removes it again.
	        contentView.setMovementMethod(LinkMovementMethod.getInstance());
	        return true;
	    }

	    // Called each time the action mode is shown. Always called after onCreateActionMode, but
	    // may be called multiple times if the mode is invalidated.
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	        return false; // Return false if nothing is done
	    }

	    // Called when the user selects a contextual menu item
	    @Override
	    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	    	
	    	// "Citer" replies to the topic, as its "R\u00e9pondre" does, starting from the quoted post;
	    	// "Editer" edits the post, for which only its id counts (forumId and topicId stay null).
	    	String postId = post.getPost_id();
			Intent intent = new Intent(getActivity(), AnswerMessageActivity.class);
			// Any entry not titled "Citer" is handled as an edit, which is the only other entry
			// the menu can hold.
			if (item.getTitle().toString().equals("Citer")) {
				org.caltetec.model.Thread thread = ((DetailTopicActivity)getActivity()).getCurrentThread();
				intent.putExtra(TOPIC_TITLE, thread.getTopic_title());
				intent.putExtra(FORUM_ID, thread.getForum_id());
				intent.putExtra(TOPIC_ID, thread.getTopic_id());
				// The quote wraps the author name and the raw post content in quote tags, followed
				// by a newline, to prefill the message.
				intent.putExtra(AnswerMessageActivity.MESSAGE, "[quote=" + post.getPost_author_name() + "]" + post.getPost_content() + "[/quote]\n");
				intent.putExtra("replyType", AnswerMessageActivity.RequestType.newPost);
			} else {
				intent.putExtra(TOPIC_TITLE,getActivity().getTitle());
				intent.putExtra(FORUM_ID, forumId);
				intent.putExtra(TOPIC_ID, topicId);
				intent.putExtra("postId", postId);
				intent.putExtra("replyType", AnswerMessageActivity.RequestType.editPost);
			}
			// Request code 1; the result comes back to this fragment's onActivityResult.
			startActivityForResult(intent, 1);
	    	mode.finish(); // Action picked, so close the CAB
	        return true;
	    }

	    // Called when the user exits the action mode
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	// Uses the row view stored at tap time to undo the movement method set in
	    	// onCreateActionMode.
	    	TextView contentView  = (TextView) v.findViewById(R.id.post_content);
	        contentView.setMovementMethod(null);
	    	
	    }
	}
}
