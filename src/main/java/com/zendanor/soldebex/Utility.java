/*
 * Static helpers for an Android reader: downsampled bitmap decoding from a file descriptor, book
 * storage paths under the app's external files directory, screen brightness reading and applying,
 * dialog sizing by display rotation, shelf item classification by account id, and a toast with a
 * custom layout. Two static fields hold shared state: one toast reused by every showToast
 * overload, and windowAttributes, overwritten by getDiviceOrientation, setBrightness and
 * setDialogDimention. decodeSampledBitmapFromDescriptor calls calculateInSampleSize between a
 * bounds-only decode and the real decode, and isRetailUserBook is built from the other two account
 * checks.
 */
package com.zendanor.soldebex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.UUID;

public class Utility {

	/**
	 * Created on the first showToast call and reused after that, so each later call replaces the
	 * view and duration of this same toast.
	 */
	static Toast toast;
	/**
	 * Holds whichever window's attributes were read last; only setBrightness writes them back to a
	 * window.
	 */
	static WindowManager.LayoutParams windowAttributes;

	/**
	 * Needs outWidth and outHeight already filled by a bounds-only decode. The starting factor is
	 * the rounded ratio of the shorter side to its requested size, and the loop then raises it
	 * until the sampled pixel count is at most twice the requested count.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image within the requested size on both sides keeps factor 1.
		if (height > reqHeight || width > reqWidth) {

			// Ratio of the shorter side to its requested size
			final int heightRatio;
			if (width > height) {
				heightRatio = (int) Math.round((float) height
						/ (float) reqHeight);
			} else {
				heightRatio = (int) Math.round((float) width
						/ (float) reqWidth);
			}

			inSampleSize = heightRatio;

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory. So we should be more
			// aggressive with sample down the image (=larger inSampleSize).

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;
			// Example: a 4000x1000 image with a 400x400 request starts at round(1000/400) = 3. The
			// total is 4,000,000 and the cap is 320,000, so 4,000,000/9 fails and 4,000,000/16 =
			// 250,000 stops at 4. A starting ratio of 0 gives an infinite quotient here, so the
			// loop lifts it to at least 1.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}

		}
		return inSampleSize;
	}

	/**
	 * Returns true when the USB manager lists at least one attached device, and false for a null
	 * or empty list.
	 */
	public static boolean checkUsbConnectedToDevice(Context mContext) {
		UsbManager manager = (UsbManager) mContext
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		if (deviceList != null && !deviceList.isEmpty()) {
			return true;
		}
		return false;
	}

	public static Bitmap decodeSampledBitmapFromDescriptor(
			FileDescriptor fd, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills the dimensions in options without allocating pixels, which is what
		// calculateInSampleSize reads.
		options.inJustDecodeBounds = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// inMutable exists only from Honeycomb on, so older versions skip it.
			options.inMutable = true;
		}

		// The returned bitmap is ignored because this bounds-only decode yields no pixels.
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// Reads the same descriptor again, now decoding pixels at the computed sample size since
		// inJustDecodeBounds was cleared.
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	/**
	 * Generates a random id for book content from the most significant bits
	 * of a random UUID, as a hex string.
	 *
	 * @return
	 */
	public static String generateRandomUUIDForBookContent() {
		final long uuid = UUID.randomUUID().getMostSignificantBits();
		// Leading zeros are dropped, so the id can be shorter than 16 hex digits, while a negative
		// value always gives 16.
		return Long.toHexString(uuid);
	}

	public static String getBooksPathForAccount(String accountId, Context ctx) {
		// Yields the same path as getDefaultDownloadPath, whatever accountId is passed.
		return ctx.getExternalFilesDir(null).getPath() + File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";

	}

	public static String getDefaultDownloadPath(Context ctx) {
		return ctx.getExternalFilesDir(null).getPath()
				+ File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
	}

	/**
	 * Returns the value stored in preferences when present. Otherwise it returns the system
	 * brightness scaled from 0..255 to 0..1, so 128 gives about 0.502. If the system setting is
	 * missing and nothing is stored, it returns -1.
	 */
	public static float getDeviceBrightness(Activity activity) {
		float brightnessLevel = -1;
		try {
			int brightnessint = Settings.System.getInt(
					activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			brightnessLevel = (float) brightnessint / 255f;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences prefs = activity.getSharedPreferences(
				"booknamebrightness", Context.MODE_PRIVATE);
		if (Logger.isDebugLevel()) {
			Log.i("",
					"brightnessLevel from getDeviceBrightness"
							+ prefs.getFloat("booknamebrightness level",
									brightnessLevel));
		}
		return prefs.getFloat("booknamebrightness level", brightnessLevel);
	}

	/**
	 * Returns 0 for ROTATION_0 or ROTATION_180 and 1 for the other rotations, and refreshes
	 * windowAttributes from mActivity as a side effect.
	 */
	public static int getDiviceOrientation(Context cntx, Activity mActivity) {
		int orientationType = 0;
		Display display = ((WindowManager) cntx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		windowAttributes = mActivity.getWindow().getAttributes();
		// 0 for a natural or upside-down rotation, 1 otherwise
		if (display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180) {
			orientationType = 0;
		} else {
			orientationType = 1;
		}
		if (Logger.isDebugLevel()) {
			Log.i("TestDialogWidth",
					"orientation" + display.getOrientation());
		}
		return orientationType;
	}

	/**
	 * Builds two candidate folders for the item, both ending in a separator: one under external
	 * files at book/uId/itemId, and a legacy one under the download folder.
	 */
	public static String getExtractedBookPath(CatalogItem item, Context mContext) {
		String bookpath, file, legacyBookPath;
		bookpath = mContext.getExternalFilesDir(null).getPath()
				+ File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
		GoogleVersionPreferences aGoogleAppVersion = GoogleVersionPreferences
				.getGoogleAppVersion(mContext);
		BookstoreClient aBookstoreClient = (BookstoreClient) BookstoreClient
				.getInstance(mContext);
		String islearningInterface = aBookstoreClient.getSetting().get(
				"loginlevel");
		if (islearningInterface != null) {
			islearningInterface.equals("1");
		}
		String uId = aGoogleAppVersion.getuId();
		file = mContext.getExternalFilesDir(null).getPath()
				+ File.separatorChar + "book" + File.separator + uId
				+ File.separatorChar + item.getId()
				+ File.separatorChar;
		legacyBookPath = bookpath + File.separator + uId
				+ File.separatorChar + item.getId()
				+ File.separatorChar;
		new File(file);
		// Prefer the book under the legacy download folder if it exists
		if (new File(legacyBookPath).exists()) {
			return legacyBookPath;
		}
		return file;
	}

	public static String getMigratedBookPath(ShelfItem item, Context mContext) {
		String bookpath;
		bookpath = mContext.getExternalFilesDir(null).getPath()
				+ File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
		// Unlike getExtractedBookPath, the result has no uId segment and no trailing separator.
		bookpath += File.separator + item.getId();
		return bookpath;
	}

	public static View getToastView(Activity activity, String text) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// When the activity has a toast_layout_root view, inflate attaches the layout to it and
		// returns that parent; otherwise it returns the new layout. The text view is looked up
		// inside whichever view comes back.
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) activity
				.findViewById(R.id.toast_layout_root));

		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(text);
		return layout;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean hasKitkat() {
		// True on API 19 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isCPBook(ShelfItem item) {
		if (item.getAccountId() == null) {
			return false;
		}
		// Only an account id that trims to "0" counts; a null id gives false.
		if (item.getAccountId().trim().equals(Integer.toString(0)))
			return true;
		else
			return false;
	}

	public static boolean isDropBoxBook(ShelfItem item) {
		if (item.getAccountId() == null) {
			return false;
		}
		// Only an account id that trims to "-37" counts.
		if (item.getAccountId().trim()
				.equals(Integer.toString(-37)))
			return true;
		else
			return false;
	}

	public static boolean isRetailUserBook(ShelfItem item) {
		// A null account id fails both checks, so such an item counts as retail.
		return (!isCPBook(item)) && (!isDropBoxBook(item));
	}

	/**
	 * Applies the stored brightness level, at least 0.2, to the activity
	 * window.
	 */
	public static void setBrightness(Activity activity, Intent intent) {

		// Values below 0.2, including negative ones, are raised to 0.2, so 0.05 becomes 0.2.
		float brightness = ReaderConstants.getBrightness();

		if (brightness < 0.2f) {
			brightness = 0.2f;
		}
		windowAttributes = activity.getWindow().getAttributes();
		windowAttributes.screenBrightness = brightness;

		// The change takes effect only once the modified attributes are set back on the window.
		activity.getWindow().setAttributes(windowAttributes);
	}

	/**
	 * Returns {width, height}. Width is half the display height at ROTATION_0 or ROTATION_180 and
	 * half the display width otherwise, and height is 0.33 of that width. Example: at ROTATION_0
	 * with a height of 1920, width is 960 and height is (int) 316.8 = 316.
	 */
	public static int[] setDialogDimention(Context cntxt, Activity mActivity) {
		int height = 0, width = 0;
		int[] dimentionOfDialog = new int[2];
		Display display = ((WindowManager) cntxt
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		windowAttributes = mActivity.getWindow().getAttributes();
		if (display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180) {
			width = display.getHeight();
		} else {
			width = display.getWidth();
		}
		width = (int) (width * 0.5);
		height = (int) (width * (0.33));
		if (Logger.isDebugLevel()) {
			Log.i("TestDialogWidth",
					"width" + width + "height" + height + "orientation"
							+ display.getOrientation());
		}
		dimentionOfDialog[0] = width;
		dimentionOfDialog[1] = height;

		return dimentionOfDialog;
	}

	// Reuses a single toast so only one is shown at a time
	public static void showToast(final Activity activity, int msgId,
			int toast_length) {
		// On the first call the toast is created and the method recurses once, now taking this
		// branch; the message text comes from the application resources.
		if (toast != null) {
			String msg = activity.getApplicationContext().getResources()
					.getString(msgId);
			toast.setView(getToastView(activity, msg));
			toast.setDuration(toast_length);
			toast.show();
		} else {
			toast = new Toast(activity.getApplicationContext());
			showToast(activity, msgId, toast_length);
		}
	}

	// Reuses a single toast so only one is shown at a time
	public static void showToast(final Activity activity, String msg,
			int toast_length) {
		if (toast != null) {
			toast.setView(getToastView(activity, msg));
			toast.setDuration(toast_length);
			toast.show();
		} else {
			toast = new Toast(activity.getApplicationContext());
			showToast(activity, msg, toast_length);
		}
	}

	public static void showToast(Dialog dialog, int msgId, int toast_length) {
		// Depends on the dialog having an owner activity, whose views and resources supply the
		// layout and the text.
		Activity mActivity = dialog.getOwnerActivity();
		if (toast != null) {
			String msg = mActivity.getApplicationContext().getResources()
					.getString(msgId);

			toast.setView(getToastView(mActivity, msg));
			toast.setDuration(toast_length);
			toast.show();
		} else {
			toast = new Toast(mActivity.getApplicationContext());
			showToast(mActivity, msgId, toast_length);
		}
	}
}
