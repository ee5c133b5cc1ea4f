/*
 * The private constructor blocks outside instantiation; getInstance hands out a Controller from
 * within the package.
 */
package com.zendanor.client.android.epub3;

import android.content.Context;

public class BSAController {
    private static BSAController mBsaDBController;

    private BSAController(Context context) {
	}
	
	static final Controller getInstance(Context context) {
		
		// Returns null for every context, so callers must check the result.
		return null;
	}
}
