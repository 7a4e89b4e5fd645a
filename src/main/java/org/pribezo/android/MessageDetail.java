/*
 * Shows one feed message: a WebView with JavaScript disabled becomes the content view, the title
 * comes from the TITRE extra, and the DATA extra is loaded as UTF-8 HTML.
 */
package org.pribezo.android;

import android.os.Bundle;
import android.webkit.WebView;

import com.WazaBe.HoloEverywhere.sherlock.SActivity;

public class MessageDetail  extends SActivity {
	public static final String DATA = "data";
	public static final String URL = "url";
	public static final String TITRE = "titre";

	String url = "";
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final WebView browser = new WebView(this);
		browser.getSettings().setJavaScriptEnabled(false);
		// MessageList puts the three extras in the intent; a missing DATA reaches
		// loadDataWithBaseURL as null.
		String data = (String)getIntent().getExtras().get(DATA);
		this.url = (String)getIntent().getExtras().get(URL);
		String titre = (String)getIntent().getExtras().get(TITRE);
		setTitle(titre);
		setContentView(browser);
		// With a null base URL, the WebView uses about:blank as the page's base.
		browser.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}
}
