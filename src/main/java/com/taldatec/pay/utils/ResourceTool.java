/*
 * Does the same name lookup as RTools, with the type argument first; it returns 0 when nothing
 * matches.
 */
package com.taldatec.pay.utils;

import android.content.Context;

/**
 * 按类型和名称查找资源ID
 */
public class ResourceTool {
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
