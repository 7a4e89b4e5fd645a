/*
 * Lists news feed entries and opens one in MessageDetail when it is tapped. onCreate starts a
 * DownloadFilesTask, which parses the url_news feed off the main thread, stores the parsed list in
 * messages and then refills the adapter. Clicks read from messages by position, which matches the
 * adapter because both hold the same list in the same order.
 */
package org.pribezo.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.WazaBe.HoloEverywhere.sherlock.SListActivity;

import fr.quabevio.main.R;

import java.util.ArrayList;
import java.util.List;

public class MessageList extends SListActivity {
	private ListView mListView;
	private List<Message> messages;
	ArrayAdapter<Message> adapter;
	/**
	 * Set true from onPreExecute until onPostExecute, and checked in onCreate together with
	 * messages to decide whether to start a download.
	 */
	private boolean isRunning = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// the adapter needs an attached context and its own backing list
		adapter = new ArrayAdapter<Message>(this, R.layout.text_view, new ArrayList<Message>());
		mListView = getListView();
		adapter.setNotifyOnChange(true);
		mListView. setAdapter(adapter);

		if (messages == null && !isRunning){
			// load news
			new DownloadFilesTask().execute();
		}
	}

	@Override
	protected void onListItemClick(com.WazaBe.HoloEverywhere.widget.ListView l,  View v,  int position,  long id) {
		super.onListItemClick(l, v, position, id);

		// Until a download succeeds, messages is null and taps do nothing.
		if (messages != null){
			Intent intent = new Intent(this, MessageDetail.class);
			intent.putExtra(MessageDetail.DATA, messages.get(position).getContent());
			intent.putExtra(MessageDetail.URL,  messages.get(position).getLink().toExternalForm());
			intent.putExtra(MessageDetail.TITRE, messages.get(position).getTitle());
			startActivity(intent); 
		}
	}

	private class DownloadFilesTask extends AsyncTask<Void, Integer, List<Message>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRunning = true;
			adapter.clear();
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			try{
				FeedParser parser = FeedParserFactory.getParser(getString(R.string.url_news));
				// messages is written on the background thread; when parsing throws, it keeps its
				// previous value, null on a first load, and the list stays empty.
				messages = parser.parse();
			}catch(Throwable t){
				Log.e("AndroidNews", t.getMessage(), t);
			}
			return messages;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(List<Message> result) {
			adapter.clear();
			isRunning = false;

			if (result != null){
				for (Message msg : result){
					adapter.add(msg);
				}
			}
		}
	}
}
