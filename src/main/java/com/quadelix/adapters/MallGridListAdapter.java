/*
 * Binds a list of deal items to grid cells inflated from the cjf_grid_item layout. getView
 * inflates a cell only when it is given no recycled cell. It keeps that cell's five child views in
 * a ViewHolder stored as the cell's tag, then fills them for the item at that position. Pictures
 * come through the shared ImageLoader, so it must be initialized before the first cell is bound.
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
import com.quadelix.models.CjfItem;

import java.util.List;

/**
 * Deal cells: picture, title, price, discount and commission.
 */
public class MallGridListAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; getCount and getView read it directly.
	 */
	List<CjfItem> mData;

	/**
	 * Shows the holder drawable while a picture loads and keeps loaded pictures in memory.
	 */
	DisplayImageOptions mOptions;

	LayoutInflater mInflater;

	public MallGridListAdapter(Context _context, List<CjfItem> _data) {
		mInflater = LayoutInflater.from(_context);
		mData = _data;
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.holder)
				.cacheInMemory(true)
				.build();
	}

	/**
	 * Replaces the list and makes the attached view rebind every visible cell.
	 */
	public void setData(List<CjfItem> _data) {
		mData = _data;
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
		// The position doubles as the id, so an id names a different item after setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;
		// A null convertView means there is nothing to recycle; a reused cell gets its holder back
		// from the tag instead of searching the view tree again.
		if (row == null) {
			row = mInflater.inflate(R.layout.cjf_grid_item, parent, false);
			holder = new ViewHolder();
			holder.picture = (ImageView) row.findViewById(R.id.picture);
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.price = (TextView) row.findViewById(R.id.price);
			holder.discount = (TextView) row.findViewById(R.id.discount);
			holder.commission = (TextView) row.findViewById(R.id.commission);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		CjfItem item = mData.get(position);
		holder.title.setText(item.title);
		// Two decimals after the currency sign, so a price of 12.8 shows as ￥12.80; the discount
		// below keeps one decimal, so 8.5 shows as 8.5折.
		holder.price.setText(String.format("￥%.2f", item.price));
		holder.discount.setText(String.format("%.1f折", item.discount));
		holder.commission.setText(String.format("返￥%.2f", item.commission));
		ImageLoader.getInstance().displayImage(item.picture, holder.picture, mOptions);
		return row;
	}

	class ViewHolder {
		ImageView picture;
		TextView title;
		TextView price;
		TextView discount;
		TextView commission;
	}
}
