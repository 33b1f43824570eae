/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ixberel.iloveit4kakao.androidinterface;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.ixberel.iloveit4kakao.permission.C2D_MESSAGE";
	}
}
