/*
 * Holds one search result. price is kept as text while numId and volume are longs, and keys such
 * as num_iid and pic_url map onto renamed fields.
 */
package com.quadelix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchItem extends BaseModel {
	@Expose
	@SerializedName("pic_url")
	public String pictureUrl;
	@Expose
	public String title;
	@Expose
	public String price;
	@Expose
	@SerializedName("num_iid")
	public long numId;
	@Expose
	@SerializedName("item_url")
	public String itemUrl;
	@Expose
	public String nick;
	@Expose
	public long volume;
}
