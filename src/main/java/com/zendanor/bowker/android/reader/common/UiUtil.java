package com.zendanor.bowker.android.reader.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;

import java.util.Hashtable;

/**
 * This class contains all the common UI methods 
 *         
 */
public class UiUtil
{
	/**Log tag for this class*/
	public static final String TAG = "UiUtil";
	
	/** To added the all typeface*/
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Get the typeface from the class path
	 * @param context - context
	 * @param name - name of the typeface of string type
	 * @return - returns the type face object 
	 */
	public static Typeface get(final Context context, final String name) 
	{
        // The outer lock makes the check, load and put one step. Without it, two threads could
        // both miss the cache and load the same font twice.
        synchronized (cache) 
        {
            if (!cache.containsKey(name)) 
            {
                try 
                {
                    // On failure nothing is cached and null is returned, so a later call for the
                    // same name tries the asset again.
                    Typeface t = Typeface.createFromAsset(context.getAssets(), name);
                    cache.put(name, t);
                } 
                catch (Exception e) 
                {
                	if(Logger.isDebugLevel())
                	{
                		Log.e(TAG, "Could not get typeface '" + name
                				+ "' because " + e.getMessage());
                	}
                	return null;
                } 
            }

            return cache.get(name);
        }
    }

	/**
	 *Set the custom font to the text view 
	 *
	 * @param exView - text view to set the type face object
	 * @param context - context
	 * @param atts - attribute set
	 * @param attributeSet - attributes 
	 * @param attId - id of the attribute set
	 */
	public static void setCustomFont(View exView, Context context,
			AttributeSet atts, int[] attributeSet,int attId)
	{
		// The font name is read before recycle(). The TypedArray must not be touched after it is
		// recycled.
		TypedArray fontAttributes = context.obtainStyledAttributes(atts, attributeSet);
		setCustomFont(exView, context, fontAttributes.getString(attId));
		fontAttributes.recycle();
	}

	
	/**
	 * To set custom font
	 * @param textView - text view to set the type face object
	 * @param context - context
	 * @param asset -name of the font in assets folder
	 * @return - returns whether the type face was set
	 */
	private static boolean setCustomFont(View textView, Context context, String asset)
	{
		// A null or empty name leaves the view's typeface unchanged and reports false.
		if (TextUtils.isEmpty(asset))
		{
			return false;
		}
		try
		{

			// A null typeface from get is still applied and still returns true. A view that is not
			// a TextView reaches the catch below and returns false.
			Typeface tf = get(context, asset);
			if (textView instanceof TextView)
			{
				((TextView) textView).setTypeface(tf);
			}
			else
			{
				((Button) textView).setTypeface(tf);
			}

		}
		catch (Exception e)
		{
			if (Logger.isDebugLevel())
			{
				Log.e(TAG, "Could not get typeface: " + asset, e);
			}
			return false;
		}

		return true;
	}
}
