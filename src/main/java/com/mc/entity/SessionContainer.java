/*
 * Holds one session user per thread through a static ThreadLocal, read and written by two static
 * accessors.
 */
package com.mc.entity;

/**
 * 保存当前线程的会话用户
 */

public class SessionContainer {

	private static final ThreadLocal<SessionUser> sessionUser = new ThreadLocal<SessionUser>();

	public static SessionUser getSessionUser() {
		// Returns null on a thread that never set a user.
		return sessionUser.get();
	}

	public static void setSessionUser(SessionUser user) {
		sessionUser.set(user);
	}

}
