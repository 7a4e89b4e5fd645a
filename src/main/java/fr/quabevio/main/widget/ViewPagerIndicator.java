/*
 * Shows three titles in a row, for the pages before, at and after a position, and keeps them in
 * step with a ViewPager by acting as its page listener. init must run before any page event,
 * because onPageSelected reads the provider and the page count that init stores. Taps on the three
 * titles go to a single OnClickListener, one method per title.
 */
package fr.quabevio.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the titles of the previous, current and next pages of a ViewPager; as the pager's page
 * listener, it follows swipes.
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Gives the title for a page index; when onPageSelected gets a position from 0 to count - 1,
	 * it only asks for indices in that range.
	 */
	public interface PageInfoProvider {
		String getTitle(int pos);
	}

	public interface OnClickListener {
		void onPreviousClicked(View v);

		void onCurrentClicked(View v);

		void onNextClicked(View v);
	}

	/**
	 * Built once in the constructor in this order, so they are the layout's children 0, 1 and 2.
	 */
	private final TextView previous, current, next;
	private PageInfoProvider pageInfoProvider;
	/**
	 * count bounds the right-hand title; currentPosition is the last position passed to
	 * onPageSelected.
	 */
	private int currentPosition, count;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		previous = addTitle(Gravity.LEFT);
		current = addTitle(Gravity.CENTER);
		next = addTitle(Gravity.RIGHT);
	}

	private TextView addTitle(int gravity) {
		TextView title = new TextView(getContext());
		title.setGravity(gravity | Gravity.CENTER_VERTICAL);
		title.setPadding(8, 8, 8, 8);
		// A width of 0 with weight 1 splits the row into three equal columns, whatever the length
		// of each text.
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return title;
	}

	/**
	 * Stores count and the provider before showing startPosition, since onPageSelected reads both.
	 */
	public void init(int startPosition, int count, PageInfoProvider pageInfoProvider) {
		this.count = count;
		this.pageInfoProvider = pageInfoProvider;
		onPageSelected(startPosition);
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * The current title's colour, as red, green and blue components.
	 */
	public void setFocusedTextColor(int[] rgb) {
		// Reads the first three entries; only the centre title changes colour.
		current.setTextColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
	}

	/**
	 * prev sits left of the previous title and next right of the next title; passing null leaves
	 * that side without an arrow.
	 */
	public void setArrows(Drawable prev, Drawable next) {
		previous.setCompoundDrawablesWithIntrinsicBounds(prev, null, null, null);
		this.next.setCompoundDrawablesWithIntrinsicBounds(null, null, next, null);
	}

	/**
	 * Replaces the click listeners of all three titles; a tap on an empty side title still reaches
	 * the listener.
	 */
	public void setOnClickListener(final OnClickListener listener) {
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onPreviousClicked(v);
			}
		});
		current.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onCurrentClicked(v);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onNextClicked(v);
			}
		});
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// Example with count 3: position 0 gives an empty left title and the titles of pages 0 and
		// 1; position 2 gives the titles of pages 1 and 2 and an empty right title.
		previous.setText(position > 0 ? pageInfoProvider.getTitle(position - 1) : "");
		current.setText(pageInfoProvider.getTitle(position));
		next.setText(position < count - 1 ? pageInfoProvider.getTitle(position + 1) : "");
	}

	/**
	 * Scroll progress is ignored, so the titles change only once a page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
