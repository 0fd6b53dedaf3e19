/*
 * Builds one clickable title per page of a ViewPager's adapter, inside a strip that scrolls
 * sideways. setViewPager creates the titles and installs a page-change listener. markSelected then
 * recolors the titles and scrolls to the selected one, whether the page changed by a tap or a
 * swipe.
 */
package com.quadelix.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of a ViewPager's page titles. A tap on a title selects that page, and the selected
 * page's title is marked.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private static final int SELECTED_COLOR = 0xFFE04030;
	private static final int NORMAL_COLOR = 0xFF333333;

	private final LinearLayout mTabStrip;
	private ViewPager mViewPager;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabStrip = new LinearLayout(context);
		// The strip wraps its content, so it can grow wider than this view and be scrolled.
		addView(mTabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	public void setViewPager(ViewPager viewPager) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager == null) {
			return;
		}
		// The pager must already have its adapter. The titles are built once from its count, so a
		// later change in page count needs another setViewPager call.
		PagerAdapter adapter = viewPager.getAdapter();
		// 12 density-independent pixels, for example 24 pixels at density 2.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView title = new TextView(getContext());
			title.setText(adapter.getPageTitle(i));
			title.setGravity(Gravity.CENTER);
			title.setPadding(padding, padding, padding, padding);
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(title);
		}
		// This setter holds a single listener, replacing any set on the pager before.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markSelected(position);
			}
		});
		markSelected(viewPager.getCurrentItem());
	}

	private void markSelected(int position) {
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			((TextView) mTabStrip.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		// getChildAt returns null for a position with no tab, so an empty strip is not scrolled.
		View selected = mTabStrip.getChildAt(position);
		if (selected != null) {
			// Brings the selected title's left edge to the strip's left edge, as far as the scroll
			// range allows.
			smoothScrollTo(selected.getLeft(), 0);
		}
	}
}
