/*
 * Opens the news list MessageList, which is filled from the forum's RSS feed, and checks that each
 * row shows an item's title. It then taps the first row and checks that MessageDetail opens with
 * that item's content loaded in a WebView.
 */
package org.pribezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.quabevio.main.ForumHost;

@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends ForumHost {

	@Test
	public void feedItemsListedByTitleAndShownWhenTapped() {
		MessageList news = Robolectric.setupActivity(MessageList.class);
		ListView list = news.getListView();
		waitUntil(() -> list.getAdapter().getCount() > 0);
		Message first = (Message) list.getAdapter().getItem(0);
		assertTrue(first.getTitle().length() > 0);
		assertEquals(first.getTitle(), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		shadowOf(list).performItemClick(0);
		MessageDetail detail = next(news, MessageDetail.class);
		// The WebView is taken as the first child of android.R.id.content, so it has to be the
		// view MessageDetail sets as its content.
		WebView shown = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(first.getContent(), shadowOf(shown).getLastLoadDataWithBaseURL().data);
		// ForumState's feed wraps each post's escaped text in p tags and escapes the result again
		// inside content:encoded, so after XML parsing the content starts with <p>.
		assertTrue(first.getContent().startsWith("<p>"));
	}
}
