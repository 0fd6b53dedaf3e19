/*
 * Holds one item read by Gson; clickUrl takes its value from the JSON key click_url.
 */
package com.quadelix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CjfItem {
	@Expose
	public String title;
	@Expose
	public String picture;
	@Expose
	public double price;
	@Expose
	public double discount;
	@Expose
	public double commission;
	@Expose
	@SerializedName("click_url")
	public String clickUrl;
}
