package com.zendanor.ioffline.security;

import android.content.Context;

/**
 * Hands out the security modules by number: 0 the key module (SecureUUID: master key, per-book
 * keys), 1 the root check (RootAccess). Any other number has no module and gives null.
 */
public class SecurityProvider {

	public static final int SECURE_UUID = 0;
	public static final int ROOT_ACCESS = 1;

	public static Security getSecurityModule(Context context, int module) {
		switch (module) {
		case SECURE_UUID:
			return new SecureUUID(context);
		case ROOT_ACCESS:
			return new RootAccess(context);
		default:
			return null;
		}
	}
}
