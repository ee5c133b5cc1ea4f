/*
 * Static helpers for book storage paths, random content IDs, USB device detection and account-type
 * checks on shelf items.
 */
package com.zendanor.ioffline.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Utility {

	/**
	 * Built once when the class loads, as the external storage path followed by a book folder.
	 * Every path helper below starts from it.
	 */
	private static String DEFUALT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separatorChar + "book";

	public static String generateRandomUUIDForBookContent() {
		final long mSbits = UUID.randomUUID().getMostSignificantBits();

		final String randomUUid = Long.toHexString(mSbits);

		return randomUUid;
	}

	@SuppressLint("NewApi")
	public static boolean checkUsbConnectedToDevice(Context context) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		// The method returns true when UsbManager lists at least one attached USB device.
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		if (deviceList != null && deviceList.isEmpty() != true) {
			return true;
		}
		return false;
	}

	public static String getExtractedBookPath(ShelfItem item) {
		return Utility.getDefaultDownloadPath() + File.separator + item.getId();
	}

	public static String getBooksPathForAccount(String accountId) {
		// The account ID is not used, so every account gets the same folder.
		return Utility.getDefaultDownloadPath();
	}

	public static String getDefaultDownloadPath() {

		return DEFUALT_DOWNLOAD_PATH;

	}

	public static boolean isCPBook(ShelfItem item) {
		// Trims the account ID and compares it with "0", so " 0 " is true and "00" is false.
		return item.getAccountId().trim().equals(Integer.toString(0));
	}

	public static boolean isRetailUserBook(ShelfItem item) {
		return true;

	}

}
