/*
 * Collects static helpers for the reader screens. One group decodes a bitmap scaled to a requested
 * size. Another builds book directory paths under the app's external files directory and
 * classifies shelf items by account id. The rest show custom toasts and work out screen
 * brightness, rotation and dialog sizes. Two static fields hold shared state: one Toast is reused
 * by every showToast overload, and windowAttributes keeps the window attributes last read by the
 * rotation, brightness and dialog-size helpers.
 */
package com.zendanor.client.android.bookstore.reader.activity;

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
import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.soldebex.ReaderConstants;

import java.io.File;
import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.UUID;

public class Utility {
	/**
	 * Created by the first showToast call and then reused, so each new message replaces the view
	 * of this same Toast.
	 */
	static Toast toast;
	static WindowManager.LayoutParams windowAttributes;
	
	
	/**
	 * Rounds the ratio of the shorter side to its requested size, then raises the factor until the
	 * sampled pixel count is at most twice the requested area. Example: 4000x500 with 200x200
	 * requested gives round(500/200)=3. Then 2,000,000/9 still exceeds the 80,000 cap, and so does
	 * 2,000,000/16. At 5 the count is exactly 80,000, so 5 is returned. An image within both
	 * requested sides keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Ratio of the smaller dimension to its requested size
			final float heightRatio = width > height ? (float) height / reqHeight
					: (float) width / reqWidth;

			inSampleSize = Math.round(heightRatio);

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into the memory allocated to
			// our app so we have to keep increasing the inSampleSize until
			// the final image size falls below the max size.
			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	@TargetApi(19) 
	public static boolean hasKitkat() {
		// True on API level 19 and above.
		return android.os.Build.VERSION.SDK_INT >= 19;
	}
	
	
	public static boolean  checkUsbConnectedToDevice(Context context){
		UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		// Any entry in the USB host device list counts as connected; a null or empty list gives
		// false.
		HashMap<String, UsbDevice> usbDevice= usbManager.getDeviceList();
		if(usbDevice==null || usbDevice.isEmpty()){
			return false;
		}
		return true;
	}
	

	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor res, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inMutable exists only from Honeycomb on, hence the version check; it makes the decoded
		// bitmap modifiable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = true;
		}
		BitmapFactory.decodeFileDescriptor(res,null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The same descriptor is decoded a second time, now with pixels, at the factor computed
		// from the first pass's bounds.
		return BitmapFactory.decodeFileDescriptor(res, null, options);
	}
	
	
	public static String generateRandomUUIDForBookContent(){
		// Uses only the upper 64 bits of a random UUID. toHexString prints them as unsigned
		// without leading zeros, so the result has between 1 and 16 hex digits.
		return Long.toHexString(UUID.randomUUID().getMostSignificantBits());
	}
	
	
	
	public static String getBooksPathForAccount(String accountInfo,Context screen){
		// Builds the same directory as getDefaultDownloadPath, whatever accountInfo holds.
		String location=screen.getExternalFilesDir(null).getPath()+File.separatorChar
				+"Android/data/com.zendanor.elsapac.android.ebookstore/book";
		return location;
	}

	public static String getDefaultDownloadPath(Context screen){
		String location=screen.getExternalFilesDir(null).getPath()+File.separatorChar
				+"Android/data/com.zendanor.elsapac.android.ebookstore/book";
		return location;
	}
	
	/**
	 * Path of an extracted book; the legacy location is used when it exists.
	 */
	public static String getExtractedBookPath(CatalogItem item,Context screen){
		String location=screen.getExternalFilesDir(null).getPath()+File.separatorChar
				+"Android/data/com.zendanor.elsapac.android.ebookstore/book";
		GoogleVersionPreferences googleAppVersion = GoogleVersionPreferences.getGoogleAppVersion(screen);
		// A missing loginlevel setting, or any level other than "2" or "3", selects the plain user
		// id.
		String loginLevel = BookstoreClient.getInstance(screen).getSetting().get("loginlevel");
		// levels 2 and 3 unpack a book under the content-pack user id, as the download does
		String userId = loginLevel != null && (loginLevel.equals("2") || loginLevel.equals("3"))
				? googleAppVersion.getcpUid() : googleAppVersion.getuId();
		// Example: level "3" and item id 42 give <external files>/book/<cp uid>/42/, with a
		// trailing separator.
		String extractedPath = screen.getExternalFilesDir(null).getPath()+File.separatorChar+"book"+File.separator
				+userId+File.separatorChar+item.getId()+File.separatorChar;
		String legacyPath = location+File.separator+userId+File.separatorChar+item.getId()+File.separatorChar;
		new File(extractedPath);
		// The legacy directory is chosen only if it already exists. Otherwise the newer path is
		// returned, even when nothing has been extracted there yet.
		if(new File(legacyPath).exists()){
			return legacyPath;
		}
		return extractedPath;
	}
	 
	 
	 
	public static boolean isCPBook(ShelfItem item)
	{
		// A null account id counts as not a CP book.
		if(item.getAccountId()==null) return false;
		
		if(item.getAccountId().trim().equals(Integer.toString(Constants.CPBOOKACCNTID)))
		{
		      return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean isDropBoxBook(ShelfItem item){
		
		if(item.getAccountId()==null) return false;
		
		// Compares the trimmed account id with the text "-37", so surrounding spaces do not
		// matter; a null id gives false.
		if(item.getAccountId().trim().equals(Integer.toString(-37)))
		{
		      return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isRetailUserBook(ShelfItem item){
		
		// Any item that is neither kind counts as retail. That includes an item whose account id
		// is null, since both checks return false for it.
		if(isCPBook(item) || isDropBoxBook(item))
		{
			return false;
		}
		else
		{
		     return true;
		}
		
	}
	
	public static View getToastView(Activity screen,String message) {
		LayoutInflater inflater = screen.getLayoutInflater();
		// When the activity has no toast_layout_root view, the root is null and the inflated toast
		// layout itself is returned. Otherwise inflate attaches the layout to that root and
		// returns the root, which still contains the text view.
		View layout = inflater.inflate(R.layout.toast,
		                               (ViewGroup) screen.findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		
		return layout;
	}
	
	public static void showToast(Dialog dialog,int resourceId,int duration){
		Activity activity = dialog.getOwnerActivity();
		if(toast!=null){
			String displayMessage = activity.getApplicationContext().getResources().getString(resourceId);
			toast.setView(Utility.getToastView(activity, displayMessage));
			toast.setDuration(duration);
			toast.show();
		}
		else {
			// The first call only creates the shared Toast and hands over to the Activity
			// overload, which now finds it set and shows the message.
			toast = new Toast(activity.getApplicationContext());
			showToast(activity, resourceId, duration);
		}
		
	}
	public static void showToast(Activity screen,int resourceId,int duration) {
		if(toast!=null){
			String displayMessage = screen.getApplicationContext().getResources().getString(resourceId);
			toast.setView(Utility.getToastView(screen, displayMessage));
			toast.setDuration(duration);
			toast.show();
		}
		else {
			// The recursive call runs only once, since the field is set just before it.
			toast = new Toast(screen.getApplicationContext());
			showToast(screen, resourceId, duration);
		}
		
	}
	
	public static void showToast(Activity screen,String message,int duration) {
		if(toast!=null){
			toast.setView(Utility.getToastView(screen, message));
			toast.setDuration(duration);
			toast.show();
		}
		else {
			toast = new Toast(screen.getApplicationContext());
			showToast(screen, message, duration);
		}
		
	}
	
	public static float getDeviceBrightness(
			Activity activity) {
		float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		try {
			int nBrightness = android.provider.Settings.System.getInt(activity
					.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			// Maps the system setting's 0 to 255 range onto 0 to 1; for example, 128 gives about
			// 0.502. If the setting is missing, the no-override default stays in place.
			brightness = (float) nBrightness / 255;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sharedPrefs = activity.getSharedPreferences("booknamebrightness",
				0);
		if(Logger.isDebugLevel()){
		Log.i("","brightnessLevel from getDeviceBrightness"+sharedPrefs.getFloat("booknamebrightness level",
				brightness));
		}
		// A level stored in the booknamebrightness preferences takes precedence over the system
		// value, which serves only as the fallback.
		return sharedPrefs.getFloat("booknamebrightness level", brightness);

	}

	public static int getDiviceOrientation(Context context,Activity activity) {
		int orientation =0;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		 windowAttributes = activity.getWindow().getAttributes();
		// Rotations 0 and 180 give 0, rotation 90 gives 1, and any other rotation, such as 270,
		// also gives 1.
		if (display.getRotation() == Surface.ROTATION_0) {
		 orientation = 0;
		}

		else if (display.getRotation() == Surface.ROTATION_90) {
		 orientation = 1;
		}

		else if (display.getRotation() == Surface.ROTATION_180) {
		 orientation = 0;
		}

		else {
		orientation= 1;
		}
		if(Logger.isDebugLevel()){
		Log.i("TestDialogWidth","orientation"+display.getOrientation());
		}
		return orientation;
	}
	
	public static void setBrightness(Activity activity,Intent intent) {
        float brightnessLevel = ReaderConstants.getBrightness();
        
        windowAttributes =activity.getWindow().getAttributes();
        // Keep a minimum brightness of 0.2
        windowAttributes.screenBrightness = brightnessLevel < 0.20f ? 0.20f : brightnessLevel;
        // The modified attributes take effect on the window only once they are set back here.
        activity.getWindow().setAttributes(windowAttributes);
	}
	
	
	public static int[] setDialogDimention(Context context,Activity activity){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		 windowAttributes = activity.getWindow().getAttributes();
		 int width = 0;
		 int height = 0;
		 int[] dimention ={0,0};		
		// Rotations 0 and 180 take half the display height as the width, the others take half the
		// display width, and the height is always 33 percent of that width. Example: a display 480
		// wide and 800 high at rotation 0 gives a width of 400 and a height of 132.
		if (display.getRotation() == Surface.ROTATION_0) {
		 width = (int) ((display.getHeight())*.5);
		 height = (int) (width*.33);
		}
		
		else if (display.getRotation() == Surface.ROTATION_90) {
			 width = (int) ((display.getWidth())*.5);
			 height = (int) (width*.33);
		}
		
		
		else if (display.getRotation() == Surface.ROTATION_180) {
			width = (int) ((display.getHeight())*.5);
			 height = (int) (width*.33);
		}
		
		
		else {
			width = (int) ((display.getWidth())*.5);
			 height = (int) (width*.33);
		}
		
		if(Logger.isDebugLevel()){
		Log.i("TestDialogWidth","width"+width+"height"+height+"orientation"+display.getOrientation());
		}
		dimention[0] = width;
		dimention[1] = height;
		return dimention;
	}
	
	
	public static String getMigratedBookPath(ShelfItem item,Context screen) {
		// Unlike getExtractedBookPath, this path has no user-id level and ends in the item id with
		// no trailing separator.
		String location=screen.getExternalFilesDir(null).getPath()+File.separatorChar
				+"Android/data/com.zendanor.elsapac.android.ebookstore/book"+File.separator+item.getId();
		return location;
	}
	
}
