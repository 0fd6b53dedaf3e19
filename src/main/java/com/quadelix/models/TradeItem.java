/*
 * Holds one trade entry; the int field state is read from the JSON key status.
 */
package com.quadelix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TradeItem extends BaseModel {
	@Expose
	public String title;
	@Expose
	public String date;
	@Expose
	@SerializedName("status")
	public int state;
}
