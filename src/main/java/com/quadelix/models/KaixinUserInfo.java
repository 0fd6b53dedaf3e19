/*
 * Holds the user profile. NetworkApi stores it as JSON through BaseModel.toString and reads it
 * back with getGson, and both skip fields without @Expose. A field added without @Expose is
 * therefore lost when the user is saved and loaded again.
 */
package com.quadelix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KaixinUserInfo extends BaseModel {
	
	@Expose
	public int uid;
	@Expose
	public String mobile;
	@Expose
	public String email;
	@Expose
	public int jifenbao;
	@Expose
	public float point;
	@Expose
	public float cash;
	@Expose
	public String address;
	@Expose
	public String avatar;
	@Expose
	@SerializedName("realname")
	public String realName;
	@Expose
	@SerializedName("kaixin_nick")
	public String kaixinNick;
	@Expose
	@SerializedName("visitor_nick")
	public String visitorNick;
	@Expose
	@SerializedName("alipay_name")
	public String alipayName;
	@Expose
	@SerializedName("alipay_email")
	public String alipayEmail;
}
