/*
 * Describes a mall entry whose snake_case JSON keys map onto camelCase fields. mallRebate is kept
 * as a string, not a number.
 */
package com.quadelix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mall extends BaseModel {
	@Expose
	public int id;
	@Expose
	@SerializedName("mall_logo_pic")
	public String mallLogoPic;
	@Expose
	@SerializedName("mall_name")
	public String mallName;
	@Expose
	@SerializedName("mall_rebate")
	public String mallRebate;
	@Expose
	@SerializedName("shop_id")
	public int shopId;
}
