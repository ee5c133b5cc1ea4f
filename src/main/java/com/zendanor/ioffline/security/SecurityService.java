/*
 * IntentService that handles each intent on its worker thread. It takes security module 1 from
 * SecurityProvider, and if that module reports root access, it reads the logged-in accounts first,
 * then deletes device data, logs each account out and ends the app's process.
 */
package com.zendanor.ioffline.security;

import android.app.IntentService;
import android.content.Intent;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bsa.provider.Account;

import java.util.List;

public class SecurityService extends IntentService {

	private Security mSecurity;

	public SecurityService() {
		super("SecurityService");
	}

	/**
	 * The name argument is ignored, and the worker is always named SecurityService.
	 */
	public SecurityService(String name) {
		super("SecurityService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mSecurity = SecurityProvider.getSecurityModule(getApplicationContext(), 1);

		boolean result = mSecurity.isRootAccessGiven();
		if (result) {

			List<Account> account = mSecurity.whichAccountsLoggedIn();
			mSecurity.deleteDeviceData(result);
			doBackgroundLogout(account);

			// If the module cannot kill the package's process, the service kills its own process
			// by PID.
			if (!mSecurity.killProcess(getApplicationContext().getPackageName()))
				android.os.Process.killProcess(android.os.Process.myPid());

		} else {
			Logger.debug(this.getClass(), "result is false on handleIntent");
		}

		Logger.debug(this.getClass(), "Called on handleIntent");
	}

	private void doBackgroundLogout(List<Account> accounts) {
		for (int i = 0; accounts != null && i < accounts.size(); i++) {
			mSecurity.backGroundLogout(accounts.get(i));
		}
	}
}
