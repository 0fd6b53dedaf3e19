/*
 * Puts full-width header views above a GridView's cells by wrapping the grid's adapter. Each
 * header sits in a FullWidthLayout, which measures as wide as the grid's content area.
 * HeaderAdapter reserves one row of cells per header: the row's first cell shows the header and
 * the rest show invisible fillers, so the header covers the row. Item positions are shifted past
 * those cells before the caller's adapter is asked, and its change notifications are passed on.
 * Headers can be added before or after setAdapter.
 */
package com.quadelix.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose header views stand in full-width rows above its items. The adapter that
 * getAdapter returns counts the header rows' cells first, then the items.
 */
public class HeaderGridView extends GridView {
	private final List<FullWidthLayout> mHeaders = new ArrayList<FullWidthLayout>();
	/**
	 * The caller's adapter, kept unwrapped so it can be wrapped again when a header is added.
	 */
	private ListAdapter mItemAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		FullWidthLayout row = new FullWidthLayout(getContext());
		row.addView(view);
		mHeaders.add(row);
		// With an adapter already set, a new wrapper is built so the count includes the new
		// header.
		if (mItemAdapter != null) {
			setAdapter(mItemAdapter);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mItemAdapter = adapter;
		// Without headers no wrapper is used, and the grid behaves like a plain GridView.
		super.setAdapter(adapter == null || mHeaders.isEmpty() ? adapter : new HeaderAdapter(adapter));
	}

	private int columns() {
		// Keeps the cell arithmetic valid when getNumColumns returns zero or less, as it can
		// before the grid has laid out its columns.
		return Math.max(1, getNumColumns());
	}

	/** Measures itself as wide as the grid's content, whatever the cell's width. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// For a grid 720 pixels wide with 16 pixels of padding on each side, the header is
			// measured exactly 688 wide. Before the grid has a width, the given spec is used
			// unchanged.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mItems;

		HeaderAdapter(ListAdapter items) {
			mItems = items;
			// Passing on the item adapter's notifications makes the grid refresh when, for
			// example, the items' setData calls notifyDataSetChanged.
			mItems.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerCells() {
			// One full row per header: two headers in three columns take 6 cells, so position 6 is
			// item 0.
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCells() + mItems.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : mItems.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : mItems.getItemId(position - headerCells());
		}

		@Override
		public boolean isEnabled(int position) {
			// Header cells are disabled so they can't be clicked or selected; areAllItemsEnabled
			// returning false makes the grid ask here.
			return position >= headerCells() && mItems.isEnabled(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return mItems.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// The ignored view type keeps header and filler views out of recycling, so the item
			// adapter never receives one as convertView.
			return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_IGNORE
					: mItems.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return mItems.getView(position - headerCells(), convertView, parent);
			}
			// With three columns, positions 0 and 3 return headers 0 and 1, while positions 1, 2,
			// 4 and 5 get fillers.
			if (position % columns() == 0) {
				return mHeaders.get(position / columns());
			}
			// The other cells of a header row stay empty under the full-width header.
			View filler = new View(parent.getContext());
			// Invisible rather than gone, so the filler still takes its place in the row.
			filler.setVisibility(View.INVISIBLE);
			return filler;
		}
	}
}
