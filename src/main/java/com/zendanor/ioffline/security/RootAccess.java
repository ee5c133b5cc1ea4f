/*
 * Security implementation that acts on a rooted device. It deletes the download folder through a
 * shell rm, kills a process through CheckRootAccess and logs out the bookstore client. Its other
 * methods return false or null or do nothing, so isRootAccessGiven here always reports false.
 */
package com.zendanor.ioffline.security;

import android.content.Context;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Account;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RootAccess implements Security {

	Context context;

	public RootAccess(Context context) {
		Logger.debug(getClass(), "RootAccess:: implementation called");
		this.context = context;
	}

	@Override
	public boolean deleteDeviceData(boolean rootAccess) {
		// The rootAccess argument is not read. The method returns false when the folder does not
		// exist, when exec fails with IOException, or when the wait is interrupted.
		String downloadPath = Utility.getDefaultDownloadPath();
		File downloadFile = new File(downloadPath);
		boolean deleted = false;

		if (downloadFile.exists()) {
			String deleteCmd = "rm -r " + downloadPath;
			Runtime runtime = Runtime.getRuntime();
			try {
				// Returns true only when rm finishes with exit status 0. exec splits the
				// command on whitespace, so a path with spaces becomes several arguments.
				Process process = runtime.exec(deleteCmd);
				try {
					// Closing the child's stdin before waitFor leaves rm no input to wait on.
					process.getOutputStream().close();
					deleted = process.waitFor() == 0;
				} catch (InterruptedException e) {
					// Restores the interrupt flag so callers further up can still see it, and
					// deleted stays false.
					Thread.currentThread().interrupt();
				} finally {
					// Closing both output streams in finally releases the child's pipes on every
					// path once exec has succeeded.
					process.getInputStream().close();
					process.getErrorStream().close();
				}
			} catch (IOException e) {
			}
		}
		return deleted;

	}

	@Override
	public boolean killProcess(String packageName) {
		// Delegates to the package-private CheckRootAccess.killProcess, which calls
		// RootTools.killProcess.
		return CheckRootAccess.killProcess(packageName);
	}

	@Override
	public boolean isRootAccessGiven() {
		return false;
	}

	@Override
	public String getAndroidId() {
		return null;
	}

	@Override
	public String getMasterKey() {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent() {
		return null;
	}

	@Override
	public String generateRandomUUIDForBookContent(String message) {
		return null;
	}

	@Override
	public List<Account> whichAccountsLoggedIn() {
		return null;
	}

	/**
	 * The account argument is not used, because one logout covers the client. It returns false
	 * when logout throws.
	 */
	@Override
	public boolean backGroundLogout(Account account) {
		try {
			BookstoreClient.getInstance(context).logout();
		} catch (BookstoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	public String generateRandomUUIDForBookContent(ShelfItem mSelectedShelfItem) {
		return null;
	}

	@Override
	public void createMasterKey() {

	}

	@Override
	public String encryptRandomKey(String randomKey) {
		return null;
	}

	@Override
	public String decryptRandomKey(String encryptedKey) {
		return null;
	}

	@Override
	public String encryptUserId(String encryptUserId) {
		return null;
	}

	@Override
	public String decryptUserId(String decryptUserId) {
		return null;
	}
}
