package fr.quabevio.main.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import fr.quabevio.main.R;

/**
 * Fragment whose layout, chosen with setLayoutRes, holds a ViewPager with the id pager.
 */
public class BasePagerFragment extends SherlockFragment {
	private int layoutRes;
	private View view;

	/**
	 * Must be called before onCreateView, which inflates layoutRes; until then layoutRes is 0.
	 */
	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(layoutRes, container, false);
		return view;
	}

	/**
	 * Puts the adapter on the pager of the view made by onCreateView, once that view is shown:
	 * the pager adds its pages through the fragment manager at once, which must not happen inside
	 * the transaction that shows this fragment.
	 */
	public void setAdapter(final PagerAdapter adapter) {
		// Needs onCreateView to have run first, since view is set only there.
		final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.post(new Runnable() {
			public void run() {
				pager.setAdapter(adapter);
			}
		});
	}
}
