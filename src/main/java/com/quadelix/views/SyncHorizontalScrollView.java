/*
 * Shows or hides a left and a right arrow image so they match whether the horizontal scroller can
 * still move that way. initialize must run first: it stores the content view, the arrows, the
 * activity and the screen width, and both other methods use mContext without a null check.
 * showAndHideArrow decides from this view's measured width and current scroll. onScrollChanged
 * decides from the content view's width and the new left offset. Both hide both arrows when the
 * content fits within the screen.
 */
package com.quadelix.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {

    private Activity mContext;
    private View view;

    private ImageView leftImageView,rightImageView;
    private int windowWidth = 0;
    
    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the screen width only once, so a later rotation or resize is not reflected in
     * windowWidth.
     */
    public void initialize(View view, ImageView leftImageView,
			ImageView rightImageView, Activity context) {
    	mContext = context;
        this.view = view;
        this.leftImageView = leftImageView;
        this.rightImageView = rightImageView;
        
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowWidth = dm.widthPixels;
	}
    
    public void showAndHideArrow() {
    	if (mContext.isFinishing()) return;
    	if (view == null) return;
    	// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the full content width
    	// rather than the width visible on screen.
    	this.measure(0, 0);
    	if (windowWidth >= this.getMeasuredWidth()) {
        	leftImageView.setVisibility(View.GONE);
        	rightImageView.setVisibility(View.GONE);
        } else if (getScrollX() == 0) {
    		leftImageView.setVisibility(View.GONE);
    		rightImageView.setVisibility(View.VISIBLE);
    	} else if (getScrollX() == (this.getMeasuredWidth() - windowWidth)) {
    		leftImageView.setVisibility(View.VISIBLE);
    		rightImageView.setVisibility(View.GONE);
    	} else {
    		leftImageView.setVisibility(View.VISIBLE);
    		rightImageView.setVisibility(View.VISIBLE);
    	}
	}
    
    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (mContext.isFinishing()) return;
		
		if (view ==null || rightImageView == null || leftImageView == null) return;
		
		// Uses the content view's laid-out width. For example, with width 1500 on a 1080 screen, l
		// of 0 shows only the right arrow, l of 420 shows only the left arrow, and any value in
		// between shows both.
		if (view.getWidth() <= windowWidth) {
			leftImageView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.GONE);
		} else if (l == 0) {
			leftImageView.setVisibility(View.GONE);
			rightImageView.setVisibility(View.VISIBLE);
		} else if (view.getWidth() - l == windowWidth) {
			leftImageView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.GONE);
		} else {
			leftImageView.setVisibility(View.VISIBLE);
			rightImageView.setVisibility(View.VISIBLE);
		}
	}
    
}
