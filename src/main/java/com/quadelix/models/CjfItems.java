/*
 * Wraps a list response: total, code and message, with the array under the JSON key data read into
 * cjfItems.
 */
package com.quadelix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CjfItems {
	@Expose
	public int total;
	@Expose
	public int code;
	@Expose
	public String message;
	@Expose
	@SerializedName("data")
	public List<CjfItem> cjfItems;
}
