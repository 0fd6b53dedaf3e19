/*
 * Holds a title plus item and shop links, read from the JSON keys item_url and shop_url.
 */
package com.quadelix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TDJModel extends BaseModel {
	@Expose
	public String title;
	@Expose
	@SerializedName("item_url")
	public String itemUrl;
	@Expose
	@SerializedName("shop_url")
	public String shopUrl;
}
