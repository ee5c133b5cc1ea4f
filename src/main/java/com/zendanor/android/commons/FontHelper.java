package com.zendanor.android.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font from the app's assets on every text view in a view tree.
 */
public class FontHelper {

	/**
	 * fontPath is the font file under assets, e.g. "fonts/opensans_regular.ttf". A font that cannot
	 * be loaded leaves the views as they are.
	 */
	public static void applyFont(Context context, View root, String fontPath) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
		} catch (RuntimeException e) {
			Log.e("FontHelper", "font not loaded: " + fontPath, e);
			return;
		}
		apply(root, typeface);
	}

	private static void apply(View view, Typeface typeface) {
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			Typeface current = textView.getTypeface();
			textView.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				apply(group.getChildAt(i), typeface);
			}
		}
	}
}
