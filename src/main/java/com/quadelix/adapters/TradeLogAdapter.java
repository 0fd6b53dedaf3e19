/*
 * Shows trade records as rows inflated from trade_list_item, each filled with a title, a date and
 * a state label. Rows are recycled, but their text views are looked up again on every bind.
 * stateText turns the numeric state into a string resource id.
 */
package com.quadelix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadelix.kaixinfanli.R;
import com.quadelix.models.TradeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Trade rows: title, date, and the state as text (0 waiting, 1 paid back, 2 not paid back).
 */
public class TradeLogAdapter extends BaseAdapter {
	List<TradeItem> mData = new ArrayList<TradeItem>();

	LayoutInflater mInflater;

	public TradeLogAdapter(Context _context) {
		mInflater = LayoutInflater.from(_context);
	}

	/**
	 * Keeps the given list itself, not a copy, and redraws.
	 */
	public void setTradeData(List<TradeItem> _data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = mInflater.inflate(R.layout.trade_list_item, parent, false);
		}
		TradeItem item = mData.get(position);
		((TextView) row.findViewById(R.id.title)).setText(item.title);
		((TextView) row.findViewById(R.id.payDate)).setText(item.date);
		((TextView) row.findViewById(R.id.state)).setText(stateText(item.state));
		return row;
	}

	/**
	 * Any value other than 0, 1 or 2, such as 3 or -1, falls to the unknown label, so a row always
	 * gets some text. The result is a resource id, which setText looks up rather than printing the
	 * number.
	 */
	static int stateText(int state) {
		switch (state) {
		case 0:
			return R.string.trade_state_wait;
		case 1:
			return R.string.trade_state_yes;
		case 2:
			return R.string.trade_state_no;
		default:
			return R.string.trade_state_unknow;
		}
	}
}
