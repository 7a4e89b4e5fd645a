/*
 * Lists the user's favourite topics in a TopicListPagerItem and asks it to reload them each time
 * the activity resumes. The fragment is created and added only on first creation; after recreation
 * the instance stored under "topics" by onSaveInstanceState is taken back, so both places must use
 * that key.
 */
package fr.quabevio.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import fr.quabevio.main.fragment.TopicListPagerItem;

import java.text.SimpleDateFormat;

public class FavTopicActivity extends SherlockFragmentActivity
{
	TopicListPagerItem topicFragment;

	Button pageListe;
	org.caltetec.model.Thread currentThread;
	Handler handler = new Handler();

	static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setSupportProgress(Window.PROGRESS_END);
		this.setSupportProgressBarIndeterminateVisibility(true);
		setContentView(R.layout.fav_list_view);
		setTitle("Mes favoris");
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null)
			topicFragment = new TopicListPagerItem();
		else
		{
			topicFragment = (TopicListPagerItem) getSupportFragmentManager().getFragment(savedInstanceState, "topics");
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// On recreation the fragment manager has already restored the fragment, so adding it again
		// would put a second copy in the container.
		if (savedInstanceState == null)
			ft.add(R.id.frag_content, topicFragment);
		ft.commit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		topicFragment.loadFavoris();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "topics", topicFragment);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Compared ignoring case with the "Mes favoris" title set in onCreate, so the home item
		// closes the screen.
		if (item.getTitle().toString().equalsIgnoreCase("Mes Favoris"))
			this.finish();
		return super.onMenuItemSelected(featureId, item);
	}

}
