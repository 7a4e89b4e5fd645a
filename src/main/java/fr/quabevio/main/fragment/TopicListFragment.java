/*
 * Shows topic lists on three swipeable pages (general, pinned and announcements), with a
 * ViewPagerIndicator for titles and arrow navigation. onCreate chooses the layout. onCreateView
 * lets the base fragment build the view, and initPager then wires the adapter, pager and indicator
 * together. onResume goes back to the first page each time. Each page is a TopicListPagerItem
 * given its own method string. The indicator follows page changes, and its clicks move the pager
 * within the valid range.
 */
package fr.quabevio.main.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.quabevio.main.R;
import fr.quabevio.main.widget.ViewPagerIndicator;

public class TopicListFragment extends BasePagerFragment {
	ViewPager mViewPager;
	MyPagerAdapter mPagerAdapter;
	ViewPagerIndicator mIndicator;
	TopicListPagerItem generalPagerItem;
	TopicListPagerItem topPagerItem;
	TopicListPagerItem annPagerItem;
	int currentMethod = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set here, before onCreateView asks the base fragment for the view in
		// which initPager finds the pager and the indicator.
		setLayoutRes(R.layout.topic_list_view);
	}
	@Override
	public void onResume() {
		super.onResume();
		// mViewPager is set by initPager from onCreateView, which runs before onResume, so the
		// pager always opens on its first page.
		mViewPager.setCurrentItem(0);
	}
	
	class MyPagerAdapter extends FragmentStatePagerAdapter implements ViewPagerIndicator.PageInfoProvider {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Titles for the indicator, by page position; any position above 2 gets an empty title.
		 */
		@Override
		public String getTitle(int pos) {
			String title;
			switch (pos) {
				case 0: title = "Général"; break;
				case 1: title = "Epinglés"; break;
				case 2: title = "Annonces"; break;
				default: title = "";
			}
			return title;
		}

		@Override
		public int getCount() {
			// The count is fixed at three pages; the indicator's init and the next-arrow clamp
			// both read it.
			return 3;	
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment result =null;
			// The pages are built anew on every getItem call: each time this fragment is attached
			// its pager is new, and the pages it adds read the forum that is current then.
			generalPagerItem = new TopicListPagerItem();
			generalPagerItem.setForumMethod("general");
			topPagerItem = new TopicListPagerItem();
			topPagerItem.setForumMethod("TOP");
			annPagerItem = new TopicListPagerItem();
			annPagerItem.setForumMethod("ANN");
			
			
			// Three new pages are built, but only the one for pos is returned, so each page the
			// pager asks for is a new instance.
			switch (pos) {
				case 0: result = generalPagerItem; break;
				case 1: result = topPagerItem; break;
				case 2: result = annPagerItem; break;
				case 3: result = new VoidFragment();break;
				
			}
			return result;
		}
	}

	class OnIndicatorClickListener implements ViewPagerIndicator.OnClickListener {
		@Override
		public void onCurrentClicked(View v) {
			// Tapping the current title selects again the page the indicator already shows.
			mViewPager.setCurrentItem(mIndicator.getCurrentPosition());
		}

		@Override
		public void onNextClicked(View v) {
			// Next is clamped to the last page: from page 2, min(2, 3) keeps the pager on 2.
			mViewPager.setCurrentItem(Math.min(mPagerAdapter.getCount() - 1, mIndicator.getCurrentPosition() + 1));
		}

		@Override
		public void onPreviousClicked(View v) {
			// Previous is clamped to the first page: from page 0, max(0, -1) keeps the pager on 0.
			mViewPager.setCurrentItem(Math.max(0, mIndicator.getCurrentPosition() - 1));
		}
	}
	
	private void initPager(View view) {
		// getFragmentManager() is the manager that holds this fragment, so the pages are added
		// next to it rather than as its children.
		mPagerAdapter = new MyPagerAdapter(getFragmentManager());
		
		mViewPager = (ViewPager)view.findViewById(R.id.pager);
		mViewPager.setCurrentItem(0);
		mIndicator = (ViewPagerIndicator)view.findViewById(R.id.indicator);
		// The indicator receives page changes so that its titles follow swipes; it is then started
		// at page 0, with the adapter supplying titles.
		mViewPager.setOnPageChangeListener(mIndicator);

		mIndicator.init(0, mPagerAdapter.getCount(), mPagerAdapter);

		Resources res = getResources();
		Drawable prev = res.getDrawable(R.drawable.indicator_prev_arrow);
		Drawable next = res.getDrawable(R.drawable.indicator_next_arrow);
		// The focused title colour is given as an RGB triple, here full red.
		mIndicator.setFocusedTextColor(new int[] { 0xFF, 0, 0 });
		mIndicator.setArrows(prev, next);

		
		mIndicator.setOnClickListener(new OnIndicatorClickListener());

		// The pager adapter is passed to the base fragment only after the indicator is fully set
		// up.
		setAdapter(mPagerAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initPager(view);
	
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	
	
	
}
