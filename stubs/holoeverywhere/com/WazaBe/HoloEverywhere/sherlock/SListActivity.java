package com.WazaBe.HoloEverywhere.sherlock;

import android.view.View;
import android.widget.AdapterView;

import com.WazaBe.HoloEverywhere.widget.ListView;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Stand-in for HoloEverywhere's SListActivity, which is not served: an ActionBarSherlock activity
 * whose content is one list; a tap on a row calls onListItemClick.
 */
public class SListActivity extends SherlockActivity {
	private ListView listView;

	public ListView getListView() {
		if (listView == null) {
			listView = new ListView(this);
			listView.setId(android.R.id.list);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					onListItemClick(listView, v, position, id);
				}
			});
			setContentView(listView);
		}
		return listView;
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
