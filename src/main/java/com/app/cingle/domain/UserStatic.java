/*
 * Holds the shots key, which User uses in its datas list and in getShots.
 */
package com.app.cingle.domain;

public class UserStatic {
	public static final String shots = "shots";
}
