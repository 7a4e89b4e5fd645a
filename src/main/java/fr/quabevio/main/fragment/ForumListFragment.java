/*
 * Lists the forums of a board as a tree: the board's categories at the top, and below them the
 * sub-forums of whichever forum was tapped. The selected forum is kept both here and in the host
 * Norlenor activity, and init reads it back so the list reopens at the same level. If the board
 * has no categories, or authentication is required but not done, the user is sent to SplashScreen
 * and the current activity is finished.
 */
package fr.quabevio.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import fr.norlenor.main.SplashScreen;
import fr.quabevio.main.Norlenor;
import fr.quabevio.main.adapter.ForumsAdapter;

import java.util.Collection;

import org.caltetec.factory.BoardFactory;
import org.caltetec.factory.TapatalkEngine;
import org.caltetec.model.Board;
import org.caltetec.model.Forum;

public class ForumListFragment extends SherlockListFragment {
	ForumsAdapter _adapter ;
	Forum currentForum;
	
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		_adapter = new ForumsAdapter(getActivity());
		setListAdapter(_adapter);
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
			
		super.onActivityCreated(savedInstanceState);
		init();
		
	}
    
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		
	}
	
	private void init(){
		
		// The activity's current forum decides the starting level: a forum reopens its sub-forums,
		// and null shows the top-level categories.
		currentForum = ((Norlenor)getActivity()).getCurrentForum();
		
		if (currentForum != null) {
			
			loadForum(currentForum);
		}else{
			initForumList();
		}
	}


	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping a row descends into that forum; a forum with no sub-forums gives an empty list.
		Forum forum = (Forum) l.getAdapter().getItem(position);
		loadForum(forum);
		
	}
	
	public void loadForum(Forum forum){
		
		_adapter.clear();
		// getForums() must not be null here, or the loop throws after the adapter has already been
		// cleared.
		Collection<Forum> forums = forum.getForums();
		for (Forum subForum : forums) {
			_adapter.add(subForum);
		}
		setCurrentForum(forum);
	}


	public void initForumList(){
		_adapter.clear();
		Board board = BoardFactory.getInstance(getActivity()); 
		Collection<Forum> forums = board.getCategories();
		boolean useAuth = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("useAuthentication", false);
		// The useAuthentication preference defaults to false. When it is true and the engine's
		// isAuth is false, the board counts as not ready, exactly as an empty category list does.
		if (forums == null || forums.size()<1 ||(useAuth && !TapatalkEngine.getEngine(getActivity()).isAuth)) {
			Intent intent = new Intent(getActivity(), SplashScreen.class);
		    startActivity(intent);
		    getActivity().finish();
		} else {
			for (Forum forum : forums) {
				_adapter.add(forum);
			}
		}
		// The top level has no current forum, so null is stored, also in the redirect case.
		setCurrentForum(null);
	}
	
	
	/**
	 * Keeps the field and the activity in step; the cast requires the host to be a Norlenor
	 * activity.
	 */
	public void setCurrentForum(Forum forum){
		this.currentForum = forum;
		((Norlenor)getActivity()).setCurrentForum(forum);
		
		
	}
}
