/*
 * Reader-screen helpers on Android window, preference and toast APIs: reading and applying screen
 * brightness, sizing a dialog from the display, checking runtime permissions and showing a
 * custom-layout toast. getDeviceBrightness reads the system setting, but a level saved in the
 * brightness preferences overrides it. setBrightness applies a level passed in an intent. The
 * three showToast overloads share one static Toast, so each message replaces the view on the same
 * toast.
 */
package com.zendanor.bowker.android.reader.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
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

import androidx.core.content.ContextCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.R;

public class Utility 
{
	/**
	 * Shared across calls: setBrightness and setDialogDimention both overwrite it with the calling
	 * activity's current window attributes.
	 */
	static android.view.WindowManager.LayoutParams windowAttributes;
	
	/**
	 * The single toast reused by every showToast overload; it stays null until the first call
	 * creates it.
	 */
	static Toast toast;
	
	/**
	 * Returns the device current brightness value
	 * @param activity
	 * @return
	 */
	public static float getDeviceBrightness(Activity activity) 
	{
		// These stay at -1 when the system setting cannot be read, so with no saved preference the
		// method returns -1.
		int brightness = -1;
		float brightnessLevel = -1f;
		try 
		{
			brightness = android.provider.Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
			// System brightness is an integer from 0 to 255, scaled here to 0..1; for example 128
			// gives about 0.502.
			brightnessLevel = brightness / (float)255;
		}
		catch (Settings.SettingNotFoundException e) 
		{
			e.printStackTrace();
		}
		SharedPreferences prefs = activity.getSharedPreferences(ReaderConstants.PREFS_BRIGHTNESS, Context.MODE_PRIVATE);
		if(Logger.isDebugLevel()) Log.i("","brightnessLevel from getDeviceBrightness"+prefs.getFloat(ReaderConstants.PREFS_BRIGHTNESS_LEVEL, brightnessLevel));
		// A saved preference level wins over the system value, which is only the fallback when the
		// key is absent.
		return prefs.getFloat(ReaderConstants.PREFS_BRIGHTNESS_LEVEL, brightnessLevel);
	}
	
	/**
	 * Returns the text view of toast message
	 * @param message
	 * @return view
	 */
	public static View getToastView(Activity activity,String message) 
	{
		LayoutInflater inflater = activity.getLayoutInflater();
    	View layout = inflater.inflate(R.layout.toast,
    	                               (ViewGroup) activity.findViewById(R.id.toast_layout_root));

    	TextView text = (TextView) layout.findViewById(androidx.media.R.id.text);
    	text.setText(message);
    	return layout;
	}
	
	/**
	 * Checks whether a user has specified permissions
	 */
	public static boolean hasPermissions(Context context, String... permissions)
	{
	    // A null context or null array skips the loop and reports true, as does an empty array;
	    // the first denied permission returns false.
	    if (context != null && permissions != null)
	    {
	        for (String permission : permissions)
	        {
	            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
	            {
	                return false;
	            }
	        }
	    }
	    return true;
	}
	
	/**
	 * Updates the user prefered brightness value to the device
	 * @param activity
	 */
	public static void setBrightness(Activity activity,Intent intent)
	{
		Bundle extras = intent.getExtras();
		// This default applies when the intent has no extras. If extras lack the key, getFloat
		// gives 0, which the clamp below raises to 0.2.
		float brightness = (float)0.2;
		if(extras!=null)
		{
			brightness = intent.getExtras().getFloat(ReaderConstants.APP_BRIGHTNESS);
		}
		
		windowAttributes = activity.getWindow().getAttributes();
		// The level is raised to at least MIN_BRIGHTNESS: 0.05 becomes 0.2, while 0.7 passes
		// through.
		windowAttributes.screenBrightness = (brightness < ReaderConstants.MIN_BRIGHTNESS)?ReaderConstants.MIN_BRIGHTNESS:brightness;
		activity.getWindow().setAttributes(windowAttributes);
	}
	
	
	/**
	 * Set dialog width and height as per current screen width and height
	 */
	public static int[] setDialogDimention(Context mContext,Activity activity)
	{
		/** To get screen width and height from windowmanager */
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		windowAttributes = activity.getWindow().getAttributes();

		int width = 0, height = 0;

		// Rotations 0 and 180 take half the display height, other rotations half the width; a
		// 1080x1920 display at rotation 0 gives width 960 and height (int)(960*0.33)=316.
		if(display.getRotation()==Surface.ROTATION_0||display.getRotation()==Surface.ROTATION_180)
		{
			width = (int) (display.getHeight()* 0.50);
		}
		else
		{
			width = (int) (display.getWidth() * 0.50);
		}
		height = (int) (width*0.33);
		if(Logger.isDebugLevel())Log.i("TestDialogWidth", "width"+width+"height"+height+"orientation"+display.getOrientation());
		int dimensions[] = {0,0};/*0-width,1-height*/
		dimensions[0] = width;
		dimensions[1] = height;
		// The sizes are only returned; nothing here resizes the dialog.
		return dimensions;
	}

	/**
	 * Display toast message
	 * @param activity
	 * @param messageId
	 * @param timeout
	 */
	public static void showToast(Activity activity,int messageId, int timeout) 
	{
		if (toast != null)
		{
			String message = activity.getApplicationContext().getResources()
					.getString(messageId);
			toast.setView(getToastView(activity, message));
			toast.setDuration(timeout);
			toast.show();
		}
		else
		{
			toast = new Toast(activity.getApplicationContext());
			// Recursion happens once: the toast is now non-null, so the second call shows it.
			showToast(activity, messageId, timeout);
		}
	}

	public static void showToast(Activity activity,String message, int timeout) 
	{
		if(toast != null)
		{
			toast.setView(getToastView(activity, message));
			toast.setDuration(timeout);
			toast.show();
		}
		else
		{	
			toast = new Toast(activity.getApplicationContext());
			showToast(activity, message, timeout);
		}
	}
	
	public static void showToast(Dialog dialog,int messageId, int timeout)
	{
		// The toast view is inflated through the dialog's owner activity.
		Activity activity = dialog.getOwnerActivity();
		if (toast != null)
		{
			String message = activity.getApplicationContext().getResources()
					.getString(messageId);
			toast.setView(getToastView(activity, message));
			toast.setDuration(timeout);
			toast.show();
		}
		else
		{
			toast = new Toast(activity.getApplicationContext());
			// After creating the toast, this calls the Activity overload with the owner activity
			// rather than itself.
			showToast(activity, messageId, timeout);
		}
	}

}
