/*
 * Holds one custom permission name as a public string constant.
 */
package com.quadelix.kaixinfanli;

public final class Manifest {
	public static final class permission {
		public static final String kaixinfanli = "getui.permission.GetuiService.com.sparks.kaixinfanli";
	};
}
