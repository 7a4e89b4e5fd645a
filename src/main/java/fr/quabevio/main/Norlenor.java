/*
 * Browses the forum tree with a ForumListFragment and a TopicListFragment that share one container
 * and are attached or detached by alignTabs and onTabSelected. currentForum drives the layout:
 * setCurrentForum stores it and calls alignTabs, which picks the forum list, the topic list, or
 * two tabs whose selection swaps the fragments. The back key and the home item walk up to the
 * parent forum or the root list, and the options menu starts a new topic in the current forum.
 */
package fr.quabevio.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import fr.quabevio.main.fragment.ForumListFragment;
import fr.quabevio.main.fragment.TopicListFragment;

import org.caltetec.model.Forum;

public class Norlenor extends SherlockFragmentActivity implements ActionBar.TabListener
{

	ForumListFragment forumFragment;
	TopicListFragment topicFragment;

	/**
	 * Null means the root forum list is shown; setCurrentForum is the only place that assigns it.
	 */
	private Forum currentForum;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setSupportProgress(Window.PROGRESS_END);
		setSupportProgressBarIndeterminateVisibility(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.forum_list_view);

		if (savedInstanceState == null)
		{
			forumFragment = new ForumListFragment();
			topicFragment = new TopicListFragment();
		}
		else
		{
			forumFragment = (ForumListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "forums");
			topicFragment = (TopicListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "topics");
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (savedInstanceState == null)
			ft.add(R.id.frag_content, topicFragment).add(R.id.frag_content, forumFragment);
		ft.commit();

		alignTabs();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "forums", forumFragment);
		getSupportFragmentManager().putFragment(outState, "topics", topicFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back steps up one forum level; super.onKeyDown runs only with no forum set, or for a
			// parentless forum whose parent id is neither "0" nor "-1".
			if (currentForum == null)
				res = super.onKeyDown(keyCode, event);
			else
			{
				if (currentForum.getParent() != null)
				{
					Forum f = currentForum.getParent();
					forumFragment.loadForum(f);
				}
				else
				{
					// top-level forums go back to the root forum list
					if (currentForum.getParentId().equals("0") || currentForum.getParentId().equals("-1"))
					{
						forumFragment.initForumList();
						alignTabs();
					}
					else
						res = super.onKeyDown(keyCode, event);

				}
			}
		}
		else
			res = super.onKeyDown(keyCode, event);

		return res;
	}

	@SuppressWarnings("deprecation")
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		setSupportProgressBarIndeterminateVisibility(true);
		int pos = tab.getPosition();
		// Both tabs carry the current forum as tag; a tab without one changes nothing.
		Forum forum = (Forum) tab.getTag();
		if (forum == null)
		{
			setSupportProgressBarIndeterminateVisibility(false);
			return;
		}

		// Tab 0 shows the subforums and tab 1 the topics; any other position leaves the fragments
		// as they are.
		if (pos == 0)
		{
			ft.attach(forumFragment);
			ft.detach(topicFragment);
		}
		else
		{
			if (pos == 1)
			{
				ft.attach(topicFragment);
				ft.detach(forumFragment);
			}
		}
		setSupportProgressBarIndeterminateVisibility(false);

	}

	public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft)
	{
	}

	public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft)
	{
	}

	/**
	 * Rebuilds title, subtitle and tabs from currentForum: with no forum or a forum whose
	 * getSubOnly is true, the forum list is shown; a forum with no subforums shows only the topic
	 * list with the subtitle "Sujets"; otherwise both are offered as tabs.
	 */
	private void alignTabs()
	{
		setSupportProgressBarIndeterminateVisibility(true);
		if (currentForum == null)
			setTitle(R.string.app_name);
		else
			setTitle(currentForum.getName());

		ActionBar ab = getSupportActionBar();
		ab.setSubtitle(null);
		// Old tabs are cleared first, so each call starts from an empty bar in standard mode.
		ab.removeAllTabs();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		if (currentForum == null || currentForum.getSubOnly())
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Attaches or detaches only when the state differs, so repeated calls leave the
			// fragments as they are.
			if (!topicFragment.isDetached())
				ft.detach(topicFragment);
			if (forumFragment.isDetached())
				ft.attach(forumFragment);
			ft.commit();
			setSupportProgressBarIndeterminateVisibility(false);

		}
		else
		{
			if (currentForum.getForums().isEmpty())
			{
				ab.setSubtitle("Sujets");
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.detach(forumFragment);
				ft.attach(topicFragment);
				ft.commit();
				setSupportProgressBarIndeterminateVisibility(false);

			}
			else
			{
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				ActionBar.Tab tab = ab.newTab();
				tab.setText("Forums");
				tab.setTag(currentForum);
				tab.setTabListener(this);
				// Adding with selection on fires onTabSelected for the forums tab, which attaches
				// the forum list.
				ab.addTab(tab, 0, true);
				tab = ab.newTab();

				tab.setText("Sujets");

				tab.setTag(currentForum);
				tab.setTabListener(this);
				ab.addTab(tab, 1);
				setSupportProgressBarIndeterminateVisibility(false);
			}
		}

	}

	public Forum getCurrentForum()
	{
		return currentForum;
	}

	public void setCurrentForum(Forum forum)
	{
		// Each forum change rebuilds the title and tabs.
		this.currentForum = forum;
		alignTabs();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// "Nouveau sujet" opens AnswerMessageActivity for a new topic in the current forum.
		menu.add("Nouveau sujet").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{

		// The home item mirrors the back key, except that a parentless forum with another parent
		// id does nothing instead of closing the screen.
		if (item.getTitle().toString().equalsIgnoreCase(this.getSupportActionBar().getTitle().toString()))
		{
			if (currentForum == null)
			{
				this.finish();
				return super.onMenuItemSelected(featureId, item);
			}
			else
			{
				if (currentForum.getParent() != null)
				{
					Forum f = currentForum.getParent();
					forumFragment.loadForum(f);
				}
				else
				{
					// top-level forums go back to the root forum list
					if (currentForum.getParentId().equals("0") || currentForum.getParentId().equals("-1"))
					{
						forumFragment.initForumList();
						alignTabs();
					}

				}
			}
		}
		else if (currentForum != null && item.getTitle().toString().equals("Nouveau sujet"))
		{
			Intent i = new Intent(this, AnswerMessageActivity.class);
			i.putExtra("forumId", currentForum.getId());
			i.putExtra("title", "");
			i.putExtra("replyType", AnswerMessageActivity.RequestType.newTopic);
			startActivity(i);
		}
		return super.onMenuItemSelected(featureId, item);
	}

}
