/*
 * Feeds a list of Mall records to an AdapterView, one row per mall showing its rebate text and a
 * logo image. Rows are recycled through a ViewHolder kept in each row's tag, and the logo is
 * fetched by the shared ImageLoader with the options built in the constructor.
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
import com.quadelix.models.Mall;

import java.util.ArrayList;
import java.util.List;

public class MallFanliAdapter extends BaseAdapter {
	List<Mall> mData = new ArrayList<Mall>();
	
	DisplayImageOptions mOptions;

	LayoutInflater mInflater;

	
	public MallFanliAdapter(Context _context) {
		mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows the holder drawable while a logo loads and keeps fetched logos in memory; every
		// row shares these options.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.holder)
				.cacheInMemory(true)
				.build();
	}

	public void addItem(final Mall item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void setData(List<Mall> _data) {
		// Keeps the caller's list itself rather than a copy, so a later addItem appends into that
		// same list.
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final View row;

		if (convertView == null) {
			row = mInflater.inflate(R.layout.fanli_mall_info, null);
			holder = new ViewHolder();
			holder.commission = (TextView) row.findViewById(R.id.commission);
			holder.logo = (ImageView) row.findViewById(R.id.mallLogo);
			
			// Stores the holder so a recycled row skips the findViewById lookups in the branch
			// below.
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		Mall m = mData.get(position);
		holder.commission.setText(m.mallRebate);
		ImageLoader.getInstance().displayImage(m.mallLogoPic, holder.logo, mOptions);
		
		
		return row;
	}

	class ViewHolder {
		ImageView logo;
		TextView commission;
		
	}

}
