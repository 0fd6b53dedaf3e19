/*
 * Gives subclasses a toString that writes only their @Expose fields as JSON, keeping null values
 * and leaving HTML characters unescaped.
 */
package com.quadelix.models;

import com.google.gson.GsonBuilder;

public class BaseModel {
	
	@Override
	public String toString() {
		return new GsonBuilder().serializeNulls().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create()
				.toJson(this);
	}
}
