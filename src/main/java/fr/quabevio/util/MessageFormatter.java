package fr.quabevio.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Turns a post's BBCode into styled text; its images are loaded by a ForumImageGetter bound to the
 * post's text view.
 */
public class MessageFormatter {

	/**
	 * BBCode patterns and the HTML that Html.fromHtml reads for each.
	 */
	private static final String[][] BBCODES = {
		{ "(?i)\\[(/?)([biu])\\]", "<$1$2>" },
		{ "(?i)\\[color=([^\\]]+)\\]", "<font color=\"$1\">" },
		{ "(?i)\\[/color\\]", "</font>" },
		{ "(?is)\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>" },
		{ "(?is)\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>" },
		{ "(?i)\\[quote(=[^\\]]*)?\\]", "<blockquote>" },
		{ "(?i)\\[/quote\\]", "</blockquote>" },
		{ "(?is)\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\"/>" },
		{ "\r?\n", "<br/>" },
	};

	public static Spanned format(Context context, String postContent, TextView contentView) {
		// Escaping first makes any markup the user typed show as text, so the tags come only from
		// the table below.
		String html = TextUtils.htmlEncode(postContent);
		for (String[] bbcode : BBCODES) {
			// Patterns run in table order over the whole text; newlines become <br/> last, so a
			// tag pair split across lines still matches under (?s).
			html = html.replaceAll(bbcode[0], bbcode[1]);
		}
		return Html.fromHtml(html, new ForumImageGetter(contentView), null);
	}
}
