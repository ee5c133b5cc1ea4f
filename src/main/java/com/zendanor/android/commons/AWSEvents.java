package com.zendanor.android.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.Locale;

/**
 * The app's one link to Mobile Analytics: holds the manager (null when it could not start) and
 * the state that the screens report (IP, last gesture and touch, open book, base folder of the
 * open EPUB), and adds the attributes that every event shares.
 */
public class AWSEvents {

	private static final String TAG = "AWS";
	private static AWSEvents instance;

	private Context context;
	private MobileAnalyticsManager mobileAnalyticsManager;
	private String ip;
	private String touchX;
	private String touchY;
	private String gestureType;
	private String bookId;
	private boolean bookOpen;
	private String baseFolder = "";
	private boolean institutionalLogin;

	private AWSEvents() {
	}

	/**
	 * The shared instance. The manager is started with the first context given; while it has not
	 * started, each call with a context tries again.
	 */
	public static synchronized AWSEvents getInstance(Context context) {
		if (instance == null) {
			instance = new AWSEvents();
		}
		if (instance.mobileAnalyticsManager == null && context != null) {
			instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			try {
				instance.mobileAnalyticsManager = MobileAnalyticsManager.getOrCreateInstance(instance.context,
						instance.context.getPackageName());
			} catch (InitializationException e) {
				Log.e(TAG, "Mobile Analytics did not start", e);
			}
		}
		return instance;
	}

	public MobileAnalyticsManager getMobileAnalyticsManager() {
		return mobileAnalyticsManager;
	}

	public void pauseMobileAnalyticsSession() {
		if (mobileAnalyticsManager != null) {
			mobileAnalyticsManager.getSessionClient().pauseSession();
		}
	}

	public void resumeMobileAnalyticsSession() {
		if (mobileAnalyticsManager != null) {
			mobileAnalyticsManager.getSessionClient().resumeSession();
		}
	}

	/**
	 * Adds the device, app and session attributes, the open book's id, and, for a signed-up user,
	 * the user id and the Insights tenant and site ids. Returns whether a user id was added: only
	 * such events are recorded by awsRecordEvents.
	 */
	public boolean addCommonAttribute(AnalyticsEvent event, boolean signedUp) {
		boolean validUserId = addCommonAttributeCheck(event, signedUp);
		if (bookOpen && bookId != null) {
			addBookId(event, bookId);
		}
		return validUserId;
	}

	/** As addCommonAttribute for a signed-up user. */
	public void addCommonAttribute(AnalyticsEvent event) {
		addCommonAttribute(event, true);
	}

	/**
	 * Adds the attributes that do not depend on a book (the app-open event has none), and the user
	 * attributes when signedUp. Returns whether a user id was added.
	 */
	public boolean addCommonAttributeCheck(AnalyticsEvent event, boolean signedUp) {
		event.addAttribute("platform", "Android");
		event.addAttribute("osVersion", Build.VERSION.RELEASE);
		event.addAttribute("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
		event.addAttribute("locale", Locale.getDefault().toString());
		event.addAttribute("loginType", institutionalLogin ? "institutional" : "retail");
		if (ip != null) {
			event.addAttribute("ip", ip);
		}
		if (context == null) {
			return false;
		}
		event.addAttribute("deviceId",
				Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		try {
			event.addAttribute("appVersion",
					context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "no package info", e);
		}
		if (!signedUp) {
			return false;
		}
		GoogleVersionPreferences preferences = GoogleVersionPreferences.getGoogleAppVersion(context);
		String userId = preferences.getuId();
		if (StringUtil.isNotBlank(preferences.getInsightsTenantId())) {
			event.addAttribute("tenantId", preferences.getInsightsTenantId());
		}
		if (StringUtil.isNotBlank(preferences.getInsightsSiteId())) {
			event.addAttribute("siteId", preferences.getInsightsSiteId());
		}
		if (!StringUtil.isNotBlank(userId)) {
			return false;
		}
		event.addAttribute("userId", userId);
		return true;
	}

	/** Screen size in pixels, density and orientation of the given context. */
	public void addDisplayAttributes(AnalyticsEvent event, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		event.addAttribute("screenWidth", String.valueOf(metrics.widthPixels));
		event.addAttribute("screenHeight", String.valueOf(metrics.heightPixels));
		event.addAttribute("screenDensity", String.valueOf(metrics.densityDpi));
		event.addAttribute("displayOrientation",
				context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						? "landscape" : "portrait");
	}

	/** The given gesture (else the last one set), with the last touch point that the screen reported. */
	public void addGestureAttributes(AnalyticsEvent event, String gestureType) {
		event.addAttribute("gestureType", gestureType != null ? gestureType : this.gestureType);
		if (touchX != null && touchY != null) {
			event.addAttribute("touchX", touchX);
			event.addAttribute("touchY", touchY);
		}
	}

	/** Every value that the touch sample holds. */
	public void addTouchScreenEvents(AnalyticsEvent event, TouchScreen touchScreen) {
		putIfSet(event, "screenName", touchScreen.getScreenName());
		putIfSet(event, "screenWidth", touchScreen.getScreenWidth());
		putIfSet(event, "screenHeight", touchScreen.getScreenHeight());
		putIfSet(event, "gestureType", touchScreen.getGestureType());
		putIfSet(event, "touchX", touchScreen.getTouchX());
		putIfSet(event, "touchY", touchScreen.getTouchY());
		putIfSet(event, "displayOrientation", touchScreen.getDisplayOrientation());
	}

	private void putIfSet(AnalyticsEvent event, String name, String value) {
		if (value != null) {
			event.addAttribute(name, value);
		}
	}

	/** The format code of a book as its name: 7 epub, 8 pdf, 9 epub3, 2 audio, 3 video, 19 journal. */
	public void addFileFormat(AnalyticsEvent event, int format) {
		String name;
		switch (format) {
		case 7:
			name = "epub";
			break;
		case 8:
			name = "pdf";
			break;
		case 9:
			name = "epub3";
			break;
		case 2:
			name = "audio";
			break;
		case 3:
			name = "video";
			break;
		case 19:
			name = "journal";
			break;
		default:
			name = String.valueOf(format);
			break;
		}
		event.addAttribute("fileFormat", name);
	}

	public void addBookId(AnalyticsEvent event, String bookId) {
		event.addAttribute("bookId", bookId);
	}

	/** Records the event when addCommonAttribute could give it a user id; drops it otherwise. */
	public void awsRecordEvents(AnalyticsEvent event, boolean validUserId) {
		if (mobileAnalyticsManager == null) {
			return;
		}
		if (validUserId) {
			mobileAnalyticsManager.getEventClient().recordEvent(event);
		} else {
			Log.d(TAG, "not recorded, no user id: " + event.getEventType());
		}
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setTouchX(String touchX) {
		this.touchX = touchX;
	}

	public void setTouchY(String touchY) {
		this.touchY = touchY;
	}

	public void setgestureType(String gestureType) {
		this.gestureType = gestureType;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setBookOpen(boolean bookOpen) {
		this.bookOpen = bookOpen;
	}

	public void setBaseFolder(String baseFolder) {
		this.baseFolder = baseFolder;
	}

	/** The folder of the open EPUB that content URLs are reported from ("" before a book opens). */
	public String getBaseFolder() {
		return baseFolder;
	}

	public void setInstitutionalLogin(boolean institutionalLogin) {
		this.institutionalLogin = institutionalLogin;
	}
}
