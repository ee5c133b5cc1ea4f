/*
 * Shows a book's media items in a full-screen swipeable pager and lets the reader jump back to the
 * matching place in the text. When the view is created, the reader activity's media list becomes
 * the pager's data, and the pager stays hidden until a background search finds the page of the
 * selected media point. Each page shows a video thumbnail, a decrypted HTML page in a WebView, or
 * a plain image, chosen by the file extension. The resume button starts a task that turns the
 * current media point into an anchor and a spine item on the activity, which then swaps in the web
 * view fragment.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bookstore.reader.commons.view.web.EnhanceJavaScriptInterface;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class ContentViewerFragment extends Fragment implements WebViewLoadListener {
	// Looked up in initView, but the click handler that resumes reading is attached per page in
	// addRowForImageItems.
	private ImageView ivResumeReading;
	private ViewPager viewPager;
	private LinearLayout rlMain;
	private ImageViewerAdapter imageViewerAdapter;
	private EPUBReader mEpubReader;
	private EPUBManager mEpubManager;
	// Written by SwitchToReadModeTask on a background thread and read there right away to get the
	// anchor link.
	private AdvNavPoint selectedNavpoint;
	private ArrayList<MediaPoint> bookMediaList;
	// Chooses which row builder instantiateItem uses. It is false by default, so pages are built
	// as image items unless something sets it.
	private boolean isPagerForSlides;
	// Starts as the activity's selected media point and is then updated to the item on screen each
	// time the user changes page.
	private MediaPoint mediaPoint;
	private Security security;

	// Inflates one page per media point. The page contents depend on which row builder the
	// fragment's flag selects.
	public class ImageViewerAdapter extends PagerAdapter {
		List<MediaPoint> mediaPoints;
		ArrayList<MediaPath> mediaPaths;
		EnhanceJavaScriptInterface javaScriptInterface;

		private String STR_CLOSE = "closegenericmedia://";

		public ImageViewerAdapter(List<MediaPoint> mediaPoints) {
			this.mediaPoints = mediaPoints;
		}

		/**
		 * Reads only the first media path of the point, so any further paths are ignored here. If
		 * that source is null or empty, the page is still added, with no content set up.
		 */
		private void addRowForImageItems(int position, ViewGroup container,
				View rootView) {
			final MediaPoint mediaPoint = mediaPoints.get(position);
			String mediaSrc = mediaPoint.getMediaPathList().get(0).getMediaSrc();
			if (mediaSrc != null && mediaSrc.length() > 0) {
				RelativeLayout mainLayout = (RelativeLayout) rootView
						.findViewById(R.id.rl_container);
				PhotoView imgContent = (PhotoView) mainLayout.findViewById(R.id.pv_content);
				ImageView ivContent = (ImageView) mainLayout.findViewById(R.id.iv_content);
				WebView wvContent = (WebView) mainLayout.findViewById(R.id.wv_content);
				((ImageView) rootView.findViewById(R.id.iv_resume_reading))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mEpubReader.getActionBar().show();
								new SwitchToReadModeTask(mediaPoint).execute();
								mEpubReader.removeContentViewerFragment();
							}
						});
				wvContent.getSettings().setBuiltInZoomControls(true);
				wvContent.getSettings().setSupportZoom(true);
				wvContent.getSettings().setDisplayZoomControls(false);

				TextView txtDescription = (TextView) rootView
						.findViewById(R.id.txt_description);
				String mediaItemDescription = mediaPoint.getMediaDecription();
				if (mediaItemDescription != null
						&& mediaItemDescription.length() > 0) {
					txtDescription.setText(mediaItemDescription);
					txtDescription.setText(Html.fromHtml(mediaItemDescription));
					txtDescription
							.setMovementMethod(new ScrollingMovementMethod());
				}

				// The extension picks the view: ".mp4" shows a thumbnail and a clickable view,
				// HTML variants use the WebView, and any other source is decoded as an image file.
				if (mediaSrc.endsWith(".mp4")) {
					imgContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.VISIBLE);
					wvContent.setVisibility(View.GONE);
					// The thumbnail path is relative to the book's unpacked directory. If the file
					// cannot be decoded, BitmapFactory returns null and the view is left empty.
					String thumbnailImagePath = mEpubManager
							.getDirectoryPath()
							+ "/" + mediaPoint.getThumbnailSrc();
					Bitmap thumbnailBitmap = BitmapFactory
							.decodeFile(thumbnailImagePath);
					imgContent.setImageBitmap(thumbnailBitmap);
					ivContent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity()
									.getBaseContext(),FullScreenVideoAAo.class);
							intent.putExtra("VIDEOPATHSTREAM", mediaSrc);
							startActivity(intent);
						}
					});
				} else if (mediaSrc.endsWith(".htm")
						|| mediaSrc.endsWith(".html")
						|| mediaSrc.endsWith(".xhtml")) {
					imgContent.setVisibility(View.GONE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.VISIBLE);

					WebSettings webSettins = wvContent.getSettings();
					webSettins.setJavaScriptEnabled(true);
					webSettins.setAllowFileAccessFromFileURLs(true);
					webSettins.setAllowFileAccess(true);
					webSettins.setDomStorageEnabled(true);
					wvContent.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
					javaScriptInterface = new EnhanceJavaScriptInterface(mEpubReader, wvContent);
					wvContent.addJavascriptInterface(javaScriptInterface, javaScriptInterface.getInterfaceName());

					wvContent.setWebViewClient(new EnhancedWebViewClient());
					// This URL is the source of the page and also its base, so relative links and
					// resources in the decrypted markup resolve against the book directory.
					String baseUrl = "file:////" + mEpubManager.getDirectoryPath() + "/" + mediaSrc;
					GoogleVersionPreferences preferences = GoogleVersionPreferences.getGoogleAppVersion(mEpubReader);
					// The user id comes from decrypting the stored identifier for the current
					// book. It is then passed along with the page URL to decrypt the page
					// contents.
					String userId = security.decryptUserId(preferences.getUniqueBookIdentifier(ReaderActivity.bookId));
					String mediaData = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(baseUrl, mEpubReader, userId);
					wvContent.loadDataWithBaseURL(baseUrl, mediaData, "application/xhtml+xml", "utf-8", "");
				} else {
					imgContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.GONE);

					String mediaItemPath = mEpubManager.getDirectoryPath()
							+ "/" + mediaSrc;
					Bitmap bitmap = BitmapFactory.decodeFile(mediaItemPath);
					imgContent.setImageBitmap(bitmap);
				}
			}
			// Index 0 puts the new page first among the container's children. ViewPager positions
			// pages by their adapter position, not by child order.
			container.addView(rootView, 0);
		}

		private void addRowForSlideItems(int position, ViewGroup container,
				View rootView) {
			// Indexes mediaPaths, not mediaPoints, so slide mode needs that list filled with at
			// least as many entries as getCount reports.
			String mediaSrc = mediaPaths.get(position).getMediaSrc();
			if (mediaSrc != null && mediaSrc.length() > 0) {
				PhotoView imgContent = (PhotoView) rootView
						.findViewById(R.id.pv_content);
				ImageView ivContent = (ImageView) rootView
						.findViewById(R.id.iv_content);
				WebView wvContent = (WebView) rootView
						.findViewById(R.id.wv_content);

				if (mediaSrc.endsWith(".htm")
						|| mediaSrc.endsWith(".html")) {
					imgContent.setVisibility(View.GONE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.VISIBLE);

					wvContent.loadUrl("file://" + mEpubManager.getDirectoryPath()
							+ "/" + mediaSrc);
				}
				else {
					imgContent.setVisibility(View.VISIBLE);
					ivContent.setVisibility(View.GONE);
					wvContent.setVisibility(View.GONE);
					String mediaItemPath = mEpubManager.getDirectoryPath()
							+ "/" + mediaSrc;
					Bitmap bitmap = BitmapFactory.decodeFile(mediaItemPath);
					imgContent.setImageBitmap(bitmap);
				}
			}
			container.addView(rootView, 1);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the inflated page layout's root to be a LinearLayout. Any other
			// root type throws ClassCastException here.
			container.removeView((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// With a null list the pager reports one page, so instantiateItem is still called for
			// position 0.
			if (mediaPoints != null) {
				return mediaPoints.size();
			}
			Log.d(getTag(), "size of media path is " + 1);
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) mEpubReader
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates without attaching (false), because each row builder adds the page to the
			// container itself.
			View rootView = inflater.inflate(
					R.layout.inflater_image_viwer, container,false);
			if (isPagerForSlides)
				addRowForSlideItems(position, container, rootView);
			else
				addRowForImageItems(position, container, rootView);
			// The returned view is also the key object, which is why isViewFromObject compares by
			// identity.
			return rootView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across a configuration change
			// or process restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		public class EnhancedWebViewClient extends WebViewClient {
			/**
			 * Copies the adapter's interface field when the client is built. Each client therefore
			 * keeps the interface of its own page, even after another HTML page replaces the
			 * field.
			 */
			private final EnhanceJavaScriptInterface pageInterface = javaScriptInterface;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The interface script is injected before show_video() runs, so the page's call
				// can reach anything the injection sets up.
				pageInterface.injectJavascript();
				loadJavaScript("show_video()", view);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing the close scheme removes the quiz from the activity's stack.
				// Returning true for every URL stops the WebView from navigating anywhere on its
				// own.
				if (url.contains(STR_CLOSE)) {
					mEpubReader.removeQuizFromStack();
				}
				return true;
			}
		}
	}

	// A static helper that hands the script to JavaScriptInterface.loadJavascript to run in the
	// given WebView.
	private static void loadJavaScript(String script,WebView webView) {
		JavaScriptInterface.loadJavascript(script, webView);
	}

	// Needs bookMediaList to be set before it runs, because the adapter keeps that list reference.
	// The pager starts hidden so a wrong first page is never shown before the search picks the
	// right one.
	private void initView(View view) {
		rlMain = (LinearLayout) view.findViewById(R.id.rl_main);
		ivResumeReading = (ImageView) view.findViewById(R.id.iv_resume_reading);
		viewPager = (ViewPager) rlMain.findViewById(R.id.pager);
		imageViewerAdapter = new ImageViewerAdapter(bookMediaList);
		viewPager.setAdapter(imageViewerAdapter);
		viewPager.setVisibility(View.GONE);
	}

	private void initViewAction() {

	}

	@Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_enhanced_book_image_viewer, container,false);
        mEpubManager = EPUBManager.getInstance();
        mEpubReader = (EPUBReader) getActivity();
        // The action bar stays hidden while this viewer is up. The resume handler shows it again,
        // and onDestroyView restores the system UI.
        mEpubReader.getActionBar().hide();
        security = SecurityProvider.getSecurityModule(mEpubReader, 0);
		bookMediaList = mEpubReader.getBookMediaList();

		if (bookMediaList != null) {
			for (MediaPoint mediaPoint : bookMediaList) {
				Log.d("MediaPoint", "MediaType - " + mediaPoint.getType());// type
				Log.d("MediaPoint", "MediaPath - " + mediaPoint.getHref());// MediaPath
			}
		}
		mediaPoint = mEpubReader.getSelectedMediaPoint();
		initView(rootView);
		initViewAction();
		// With no selected media point no search runs, and the pager stays GONE.
		if (mediaPoint != null) {
			new SearchMediaPointTask(mediaPoint).execute();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Brings the system UI back however the fragment is removed, whether through the resume
		// button or any other way.
		mEpubReader.showSystemUI();
	}

	private class SearchMediaPointTask extends
			AsyncTask<Void, Void, Integer> {
		private MediaPoint lMediaPoint;

		public SearchMediaPointTask(MediaPoint mediaPoint) {
			this.lMediaPoint = mediaPoint;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Falls back to page 0 when no id matches. For example, with ids [a, b, c] and a
			// selected id of b, the loop stops at i = 1.
			int selectedIndex = 0;
			for (int i = 0; i < bookMediaList.size(); i++) {
				MediaPoint mediaPoint = bookMediaList.get(i);
				// Compares against the fragment's current mediaPoint field, not the copy stored in
				// this task. It also needs bookMediaList to be non-null.
				if (mediaPoint.getId().equals(ContentViewerFragment.this.mediaPoint.getId())) {
					selectedIndex = i;
					break;
				}
			}
			return selectedIndex;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the page is set before the pager becomes visible.
			viewPager.setCurrentItem(result);
			viewPager.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps mediaPoint in step with the visible page. This uses the fragment's list,
				// which the adapter shares.
				mediaPoint = bookMediaList.get(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {

	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String navigationType) {

	}

	// Of the listener callbacks, only this one does anything: it asks the activity to swap in the
	// web view fragment.
	@Override
	public void onLoadWebViewForSpineNavigation() {
		mEpubReader.replaceWebviewFragment();
	}

	@Override
	public void onLoadWebViewSetting() {
	}

	private class SwitchToReadModeTask extends AsyncTask<Void, Void, Void> {
		private SQLLiteHelper sqlLiteHelper;
		MediaPoint mediaPoint;

		public SwitchToReadModeTask(MediaPoint mediaPoint) {
			this.mediaPoint = mediaPoint;
			// Built on the UI thread when the task is created. It is opened for the book that
			// EPUBManager currently holds.
			sqlLiteHelper = new SQLLiteHelper(mEpubReader, EPUBManager
					.getInstance().getCurrentBookItem().getId());
		}

		@Override
		protected Void doInBackground(Void... params) {
			selectedNavpoint = sqlLiteHelper
					.getNavPointFromMediaPoint(mediaPoint.getId());
			// Assumes the helper returns a nav point for this media id. A null result would fail
			// here, inside the background thread.
			String anchorLink = selectedNavpoint.getNavContent().getSrc();
			if (anchorLink != null && anchorLink.length() > 0 && anchorLink.contains("#")) {
				// Only the segment after the first '#' is kept. For example, "ch3.xhtml#fig2"
				// gives the anchor "#fig2", and "a#b#c" gives "#b".
				String array[] = anchorLink.split("#");
				mEpubReader.setEnhancedAnchorLink("#"+array[1]);
			}
			else {
				mEpubReader.setEnhancedAnchorLink(null);
			}
			// The full link, fragment included, goes to the spine lookup. The result is stored on
			// the activity so that replaceWebviewFragment can open that spine item.
			Itemref itemref = mEpubManager
					.getSpineforAnchorLink(anchorLink);
			mEpubReader.mSpineItem = itemref;
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the anchor and spine item are set, so the replaced
			// fragment sees both.
			onLoadWebViewForSpineNavigation();
		}

	}

}
