/*
 * One static field, so the value last assigned is seen across the whole process rather than per
 * instance.
 */
package com.taltevel.helper.utils;

/**
 * 游戏进入时传来的区服
 */
public class User {
	public static String serverId;
}
