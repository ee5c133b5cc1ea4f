package com.zendanor.client.android.epub3;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.StorageFactory;

/**
 * Hands the readers their selection controller: the app's storage, which implements Controller.
 * Type 0 is asked for by EPUB3Reader and type 2 by EPUBManager.
 */
public class DBControllerFactory {

	public static Controller getDBController(int type, Context context) {
		switch (type) {
		case 0:
		case 2:
			return (Controller) StorageFactory.getInstance(context).getStorage();
		default:
			return null;
		}
	}
}
