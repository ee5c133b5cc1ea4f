/*
 * Plain data holder for one touch on a named screen, keeping its size, gesture, touch point and
 * orientation all as strings. Values come from the seven-argument constructor or the setters and
 * are stored as given, with no parsing or checks.
 */
package com.zendanor.android.commons;

public class TouchScreen {

	/**
	 * All fields are strings, so numeric values such as sizes and coordinates must be parsed by
	 * whoever reads them.
	 */
	private String screenName;
	private String screenWidth;
	private String screenHeight;
	private String gestureType;
	private String touchX;
	private String touchY;
	private String displayOrientation;

	/**
	 * Leaves every field null until the setters fill them in.
	 */
	public TouchScreen() {
	}

	/**
	 * All seven parameters are strings, so passing them in the wrong order still compiles; the
	 * order is name, width, height, gesture, x, y, orientation.
	 */
	public TouchScreen(String screenName, String screenWidth,
			String screenHeight, String gestureType, String touchX,
			String touchY, String displayOrientation) {
		super();
		this.screenName = screenName;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.gestureType = gestureType;
		this.touchX = touchX;
		this.touchY = touchY;
		this.displayOrientation = displayOrientation;

	}

	public String getDisplayOrientation() {
		return displayOrientation;
	}

	public String getGestureType() {
		return gestureType;
	}

	public String getScreenHeight() {
		return screenHeight;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public String getTouchX() {
		return touchX;
	}

	public String getTouchY() {
		return touchY;
	}

	public void setDisplayOrientation(String displayOrientation) {
		this.displayOrientation = displayOrientation;
	}

	public void setGestureType(String gestureType) {
		this.gestureType = gestureType;
	}

	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setTouchX(String touchX) {
		this.touchX = touchX;
	}

	public void setTouchY(String touchY) {
		this.touchY = touchY;
	}

}
