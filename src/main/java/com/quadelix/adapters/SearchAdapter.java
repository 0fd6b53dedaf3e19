/*
 * Binds search results to rows inflated from search_item_view, with a ViewHolder in each row's tag
 * so a recycled row skips the view lookups. setData copies the given results into a new private
 * list, and addData appends to that same list. Pages loaded one after another therefore pile up in
 * order. Both calls notify the list to rebind, and thumbnails load through the shared ImageLoader
 * with a placeholder meanwhile.
 */
package com.quadelix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelix.kaixinfanli.R;
import com.quadelix.models.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result rows. setData replaces the rows, addData appends the next page.
 */
public class SearchAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is zero before the first setData.
	 */
	List<SearchItem> mData = new ArrayList<SearchItem>();

	DisplayImageOptions mOptions;

	LayoutInflater mInflater;

	public SearchAdapter(Context _context) {
		mInflater = LayoutInflater.from(_context);
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.holder)
				.cacheInMemory(true)
				.build();
	}

	public void setData(List<SearchItem> _data) {
		// Because of the copy, a later addData grows this adapter's list and never the list the
		// caller passed.
		mData = new ArrayList<SearchItem>(_data);
		notifyDataSetChanged();
	}

	public void addData(List<SearchItem> _data) {
		// Appends after the rows already shown: a first page of 20 and a second of 20 give 40
		// rows, the second page at positions 20 to 39.
		mData.addAll(_data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(R.layout.search_item_view, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) row.findViewById(R.id.item_image);
			holder.title = (TextView) row.findViewById(R.id.item_title);
			holder.price = (TextView) row.findViewById(R.id.price);
			holder.sales = (TextView) row.findViewById(R.id.sales);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		SearchItem item = mData.get(position);
		holder.title.setText(item.title);
		// The price is appended as Java's string concatenation renders it, with no fixed number of
		// decimals.
		holder.price.setText("￥" + item.price);
		holder.sales.setText("已售" + item.volume + "件");
		ImageLoader.getInstance().displayImage(item.pictureUrl, holder.image, mOptions);
		return row;
	}

	class ViewHolder {
		ImageView image;
		TextView title;
		TextView price;
		TextView sales;
	}
}
