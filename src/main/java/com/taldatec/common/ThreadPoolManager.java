/*
 * One shared cached pool: idle threads are reused, and a new thread is made for a task when none
 * is free, with no upper limit.
 */
package com.taldatec.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
	/** 网络与数据库等耗时操作的线程池 */
	public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
}
