/*
 * Shows the media found under a chosen navigation point of an enhanced EPUB book, sorted into
 * image, video, table, slide and quiz sections with tabs, inside a drawer layout whose left drawer
 * holds the chapter index fragment. onCreate builds the per-type lists, records which book is open
 * and queues image-shelf content-provider operations that it hands to the service client.
 * onCreateView inflates the layout, and onViewCreated then wires views, click handlers and the
 * drawer, in that order. refreshMediaList is the entry point for new content: refractorMediaList
 * sorts the media by type string into the five lists, and refreshTabContent rebuilds adapters,
 * counts and tab visibility. A click on a grid item passes the chosen MediaPoint to the hosting
 * EPUBReader, which swaps in a viewer or quiz fragment; a video click starts FullScreenVideoAAo
 * instead.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.FontHelper;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaMap;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that the host EPUBReader both creates and calls back into, through WebViewLoadListener
 * and through the public refresh and setter methods below.
 */
@SuppressLint({ "RtlHardcoded", "InflateParams", "Recycle",
		"SetJavaScriptEnabled" })
public class EnhancedReaderFragment extends Fragment implements
		WebViewLoadListener {
	// Matches a whole string that is one tag: a '<', then any run of double-quoted text,
	// single-quoted text or characters other than quotes and '>', then a closing '>'. Because
	// hasHTMLTags uses matches(), "<img alt='a>b'>" counts as a single tag, while "<b>x</b>" does
	// not.
	private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
	// Only read and written through isGroup and setGroup.
	boolean group;
	public static final String TAG = "Enhanced";
	/**
	 * Single instance for EnhancedReaderFragment
	 */
	private static EnhancedReaderFragment mEnhancedReaderFragment;
	/**
	 * BookContent Object
	 */
	private AdvNavMap bookAdvNavMap;

	// Set in onCreate (cpUid when the book id contains '_', otherwise uId) and sent as "userId" by
	// callQuizJsonGet.
	private String userid;
	private View mFragmentView;
	GoogleVersionPreferences googleVersionPreferences;
	public static final int GROUP = 0;
	public static final int CHILD = 1;
	// Underline views, one under each tab button; setTabView and refreshTabContent make one of
	// them VISIBLE and leave the rest INVISIBLE, so they keep their space in the layout.
	private View vAll, vImage, vVideo, vTable, vListChart, vQuiz;

	/**
	 * DrawerLayout object
	 */
	private NavpointDrawerLayout mDrawerLayout;
	/**
	 * ActionBar object
	 */
	private ActionBar actionBar;
	// ll_content is the section container that refreshTabContent makes visible; ll_quiz holds the
	// quiz grid and its label.
	private LinearLayout ll_content, ll_quiz;
	/**
	 * EnhancedBookIndexList Object
	 */
	public EnhancedBookIndexList mEnhancedBookContentList;
	/**
	 * EPUBReader Object
	 */
	private EPUBReader mEpubReader;
	// Large preview of the first image of the current media list; clicking it opens
	// largeImageMediaPoint in the reader's content viewer.
	private ImageView img_selected;
	// Section labels, filled by refreshTabContent with text such as "Video (3)".
	private TextView tv_img_count, tv_video_count, tv_table_count,
			tv_slide_count, tv_quiz_count;
	private EPUBManager mEpubManager;
	private SQLLiteHelper sqlLiteHelper;
	// The "EpubBookSettings" preferences hold the id of the last opened book and the selected
	// group index.
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefEditor;
	private ArrayList<MediaPoint> mediaList;
	// Every media point of the book, loaded by GetBookContentTask when the database returns any.
	private ArrayList<MediaPoint> bookMediaPointList;
	// Every navigation point of the book; GetBookContentTask queries the database only while this
	// is null or empty.
	private ArrayList<AdvNavPoint> allNavPointList;
	private int selectedGroupPosition;
	private int selectedChildPosition;
	public String selectedMediaId;
	/**
	 * ActionBarDrawerToggle object
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	private RelativeLayout rl_main;
	private TextView txtSubTitle;
	private LinearLayout llVideo, llImage, llSlide, llTable, llNoMedia,
			ll_tab_all, ll_tab_mage, ll_tab_video, ll_tab_table, ll_tab_slide,
			ll_tab_quiz;
	private ExpandableGridView gvImage, gvSlide, gvVideo, gvTable, gvQuiz;
	private ContentAdapter imageAdapter, videoAdapter, slideAdapter,
			tableAdapter, quizAdapter;
	private Button btnAll, btnImage, btnVideo, btnTable, btnListChart,
			btnQuiz;

	private ScrollView svContainer;
	private HorizontalScrollView horizontalScrol;
	// Copy of mEpubReader.isGroupClicked(), taken again on each refreshTabContent call; the "All"
	// tab appears only while it is true.
	private boolean isFrmGroup;
	private AdvNavPoint selectedNavpoint;
	// The image taken out of imageList for the large preview. refractorMediaList resets it to
	// null, so each new media list picks its own first image.
	private MediaPoint largeImageMediaPoint;

	// The five type lists are created once in onCreate and then cleared and refilled in place by
	// refractorMediaList, so any adapter built on them sees the new contents.
	private ArrayList<MediaPoint> slideList;
	private ArrayList<MediaPoint> imageList;
	private ArrayList<MediaPoint> videoList;
	private ArrayList<MediaPoint> tableList;
	private ArrayList<MediaPoint> quizList;
	private ServiceClient client;
	public AWSEvents awsEvents;
	AppnameReaderAnalytics readerAnalytics;
	// Accumulates the image-shelf insert and update operations. getImageShelfOperations returns
	// this same list and nothing here empties it, so each further call appends to what is already
	// queued.
	private ArrayList<ContentProviderOperation> operations;

	// Toggles the left drawer and always returns true, so onOptionsItemSelected can report the
	// home press as handled.
	private boolean closeOrOpenChapterListDrawer() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
		return true;
	}

	// Returns the shared static instance. pageIndex is stored in the arguments only when the
	// instance is first created, so a later call with another index gets the existing fragment
	// with its first index. onDestroy clears the reference so the next call builds a new one.
	public static EnhancedReaderFragment createInstance(int pageIndex) {
		if (mEnhancedReaderFragment == null) {
			mEnhancedReaderFragment = new EnhancedReaderFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("index", pageIndex);
			mEnhancedReaderFragment.setArguments(bundle);
		}
		return mEnhancedReaderFragment;
	}

	// Builds an image-shelf row for one media path. The title argument becomes chap_id as given
	// for IMG points and with its HTML stripped for VID points; other types get no chap_id. The
	// title column comes from the description, not from this argument. media_type is 1 and
	// download_status starts at 0.
	private ContentValues getImages(MediaPoint imageMediaPoint,
			MediaPath mediaPath, String title) {
		ContentValues images = new ContentValues();
		images.put("book_id", mEpubManager.getCurrentBookItem().getId());
		if (imageMediaPoint.getType().equals("IMG")) {
			images.put("chap_id", title);
		} else if (imageMediaPoint.getType().equals("VID")) {
			String refString = title;
			String titleString = Html.fromHtml(refString).toString();
			images.put("chap_id", titleString);
		}
		images.put("image_id", imageMediaPoint.getId());
		// The parameter is reused here: its value has already gone into chap_id, and from this
		// point it holds the title taken from the description.
		title = getTitleFromDescription(imageMediaPoint,
				imageMediaPoint.getMediaDecription());
		images.put("title", title);
		images.put("image_uri", mediaPath.getMediaSrc());
		images.put("desecription", imageMediaPoint.getMediaDecription());
		images.put("media_type", 1);
		images.put("thump_image_upath", imageMediaPoint.getThumbnailSrc());
		images.put("download_status", 0);
		return images;
	}

	// Only queues an insert into ImageShelf.CONTENT_URI; nothing is written until the operations
	// list is applied by whoever receives it.
	public void generateImageShelfRowData(MediaPoint imageMediaPoint,
			MediaPath mediaPath, String title) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ImageShelf.CONTENT_URI);
		builder.withValues(getImages(imageMediaPoint, mediaPath, title));
		operations.add(builder.build());
	}

	// Takes a short title from an HTML description by choosing a start tag and cutting up to its
	// closing tag. Example: "Fig 1 <b>Heart</b> view" contains "<b", so start = 6 and end = 14,
	// giving "<b>Heart", which Html.fromHtml turns into "Heart". "<b" is tested before "<span", so
	// a "<br>" also selects the bold branch. A null description returns null.
	private String getTitleFromDescription(MediaPoint imageMediaPoint,
			String description) {
		String strTitleTag = "";
		String strEndTag = "";
		int startTagposition = 0;
		int endTagPosition = 0;

		if (description != null) {
			if (description.contains("<b")) {
				strTitleTag = "<b";
				strEndTag = "</b>";
				startTagposition = description.indexOf(strTitleTag);
			} else if (description.contains("<span")) {
				strTitleTag = "<span";
				strEndTag = "</span>";
				startTagposition = description.indexOf(strTitleTag);
			} else if (hasHTMLTags(description)) {
				if (imageMediaPoint.getType().equals("IMG")) {
					description = "Figure";
				} else if (imageMediaPoint.getType().equals("VID")) {
					description = "Video";
				} else {
					description = null;
				}
				return description;

			} else {
				if (imageMediaPoint.getType().equals("IMG")) {
					description = "Figure";
				} else if (imageMediaPoint.getType().equals("VID")) {
					description = "Video";
				} else {
					description = null;
				}
				return description;

			}

			// The first closing tag is used. When it is missing, indexOf gives -1, which is below
			// the start, so the cut runs to the end of the string instead of throwing.
			endTagPosition = description.indexOf(strEndTag);
			if (endTagPosition < startTagposition) {
				endTagPosition = description.length();
			}

			String titleDescription = description.substring(startTagposition,
					endTagPosition);
			return Html.fromHtml(titleDescription).toString();

		} else {
			return null;
		}

	}

	// Rebuilds row values from a stored ImageShelfVO so an update rewrites every column. chap_id
	// is stored with its HTML stripped, and download_status keeps the stored value rather than
	// going back to 0.
	private ContentValues getImages(ImageShelfVO image) {

		ContentValues images = new ContentValues();
		images.put("book_id", image.getBookId());
		String refString = image.getChapterId();
		String titleString = Html.fromHtml(refString).toString();
		images.put("chap_id", titleString);
		images.put("image_id", image.getImageId());
		String title = image.getTitle();
		images.put("title", title);
		images.put("image_uri", image.getImageUri());
		images.put("desecription", image.getDescription());
		images.put("thump_image_upath", image.getPath());
		images.put("media_type", "1");
		images.put("download_status", image.getDownloadStatus());
		return images;
	}

	// Queues an update of the rows matching the image URI, book id and chap_id. The selection uses
	// the VO's chap_id as stored, while the values written carry the HTML-stripped form from
	// getImages(ImageShelfVO). String.valueOf turns a null field into the text "null".
	public void updateImageShelfRowData(ImageShelfVO image) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(ImageShelf.CONTENT_URI);
		builder.withSelection(
				"image_uri=? AND book_id = ? AND chap_id = ?",
				new String[] { String.valueOf(image.getImageUri()),
						String.valueOf(image.getBookId()),
						String.valueOf(image.getChapterId()) });
		builder.withValues(getImages(image));
		operations.add(builder.build());
	}

	/**
	 * Method to initialize ActionBar
	 */
	private void initActionBar() {
		// Uses the host activity's framework ActionBar. The method runs from onPrepareOptionsMenu,
		// so the bar is set up again each time the menu is prepared.
		actionBar = mEpubReader.getActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		SDKBuildUtil.hasJellyBean();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.encd_rdr_ab));
		actionBar.show();
	}

	/**
	 * Method to initialize ChapterListFragment
	 */
	private void initChapterListFragment() {

		// set a custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(mEpubReader, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close /* "close drawer" description for accessibility */
		);
		// The toggle has to be registered as the drawer listener to follow the drawer's open and
		// close events.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Puts the chapter index fragment into the left drawer. The commit is asynchronous, so
		// mEnhancedBookContentList may not be attached yet when this method returns.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		mEnhancedBookContentList = EnhancedBookIndexList
				.createInstance(1);
		fragmentTransaction.replace(R.id.left_drawer, mEnhancedBookContentList);
		fragmentTransaction.commit();
		// The drawer starts open, so the chapter index is what shows first.
		mDrawerLayout.openDrawer(Gravity.LEFT);
	}

	/**
	 * Method to initialize ContentView
	 */
	private void initView() {
		// Needs mFragmentView from onCreateView and the lists from onCreate, since the adapters
		// below wrap those list objects.
		mDrawerLayout = (NavpointDrawerLayout) mFragmentView
				.findViewById(R.id.drawer_layout);
		rl_main = (RelativeLayout) mFragmentView.findViewById(R.id.rl_main);
		txtSubTitle = (TextView) rl_main.findViewById(R.id.txt_sub_title);
		llNoMedia = (LinearLayout) rl_main.findViewById(R.id.ll_no_media);
		btnListChart = (Button) rl_main.findViewById(R.id.btn_list_chart);
		btnTable = (Button) rl_main.findViewById(R.id.btn_table);
		btnVideo = (Button) rl_main.findViewById(R.id.btn_video);
		btnImage = (Button) rl_main.findViewById(R.id.btn_image);
		btnAll = (Button) rl_main.findViewById(R.id.btn_all);
		btnQuiz = (Button) rl_main.findViewById(R.id.btn_quiz);
		vListChart = rl_main.findViewById(R.id.v_list_chart);
		vQuiz = rl_main.findViewById(R.id.v_quiz);
		vTable = rl_main.findViewById(R.id.v_table);
		vVideo = rl_main.findViewById(R.id.v_video);
		vImage = rl_main.findViewById(R.id.v_image);
		vAll = rl_main.findViewById(R.id.v_all);
		svContainer = (ScrollView) rl_main.findViewById(R.id.sv_container);
		llVideo = (LinearLayout) rl_main.findViewById(R.id.ll_video);
		llImage = (LinearLayout) rl_main.findViewById(R.id.ll_img);
		llSlide = (LinearLayout) rl_main.findViewById(R.id.ll_slide);
		llTable = (LinearLayout) rl_main.findViewById(R.id.ll_table);
		ll_quiz = (LinearLayout) rl_main.findViewById(R.id.ll_quiz);
		img_selected = (ImageView) rl_main.findViewById(R.id.img_selected);
		tv_img_count = (TextView) rl_main.findViewById(R.id.tv_img_count);
		tv_video_count = (TextView) rl_main.findViewById(R.id.tv_video_count);
		tv_table_count = (TextView) rl_main.findViewById(R.id.tv_table_count);
		tv_slide_count = (TextView) rl_main.findViewById(R.id.tv_slide_count);
		tv_quiz_count = (TextView) rl_main.findViewById(R.id.tv_quiz_count);
		ll_tab_all = (LinearLayout) rl_main.findViewById(R.id.ll_tab_all);
		ll_tab_mage = (LinearLayout) rl_main.findViewById(R.id.ll_tab_image);
		ll_tab_video = (LinearLayout) rl_main.findViewById(R.id.ll_tab_video);
		ll_tab_table = (LinearLayout) rl_main.findViewById(R.id.ll_tab_table);
		ll_tab_slide = (LinearLayout) rl_main.findViewById(R.id.ll_tab_slide);
		ll_tab_quiz = (LinearLayout) rl_main.findViewById(R.id.ll_tab_quiz);
		ll_content = (LinearLayout) rl_main.findViewById(R.id.ll_content);
		horizontalScrol = (HorizontalScrollView) rl_main
				.findViewById(R.id.horizontalScroll);
		// Each adapter wraps the same list object held in the field; refreshTabContent later
		// replaces these adapters with new ones.
		imageAdapter = new ContentAdapter(mEpubReader, imageList);
		videoAdapter = new ContentAdapter(mEpubReader, videoList);
		slideAdapter = new ContentAdapter(mEpubReader, slideList);
		tableAdapter = new ContentAdapter(mEpubReader, tableList);
		quizAdapter = new ContentAdapter(mEpubReader, quizList);

		gvImage = (ExpandableGridView) rl_main.findViewById(R.id.gv_image);
		gvImage.setAdapter(imageAdapter);
		gvImage.setExpanded(true);

		gvVideo = (ExpandableGridView) rl_main.findViewById(R.id.gv_video);
		gvVideo.setAdapter(videoAdapter);
		gvVideo.setExpanded(true);

		gvTable = (ExpandableGridView) rl_main.findViewById(R.id.gv_table);
		gvTable.setAdapter(tableAdapter);
		gvTable.setExpanded(true);

		gvSlide = (ExpandableGridView) rl_main.findViewById(R.id.gv_slide);
		gvSlide.setAdapter(slideAdapter);
		gvSlide.setExpanded(true);

		gvQuiz = (ExpandableGridView) rl_main.findViewById(R.id.gv_quiz);
		gvQuiz.setAdapter(quizAdapter);
		gvQuiz.setExpanded(true);

		// Any exception from opening the large image is printed and swallowed, so a failed click
		// leaves the screen unchanged.
		img_selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mEpubReader
							.setSelectedMediaPoint((getLargeImageMediaPoint()));

					mEpubReader.replaceContentViewerFragment();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Method to initialize Action
	 */
	private void initViewAction() {

		// Tapping the chapter subtitle leaves the media view and opens the chapter's text in the
		// web view.
		txtSubTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoadWebViewForSpineNavigation();
			}
		});
		// Tab indices for setTabView: 0 all, 1 image, 2 video, 3 table, 4 slide, 5 quiz. Most tab
		// buttons also log an analytics click event.
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabView(0);
				readerAnalytics.clickEvents("enhancedReader", "mediaAllClick",
						v, null);
			}
		});
		btnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabView(1);
				readerAnalytics.clickEvents("enhancedReader", "mediaImageClick",
						v, null);
			}
		});
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabView(2);
				readerAnalytics.clickEvents("enhancedReader", "mediaVideoClick",
						v, null);
			}
		});
		btnTable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabView(3);
				readerAnalytics.clickEvents("enhancedReader", "mediaTableClick",
						v, null);
			}
		});
		// The list-chart button selects the slide section (index 4) and logs no analytics event.
		btnListChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabView(4);
			}
		});
		btnQuiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTabView(5);

				readerAnalytics.clickEvents("enhancedReader", "mediaQuizClick",
						v, null);
			}
		});
		// The position indexes imageList, which no longer holds the image shown large, so position
		// 0 is the second image of the chapter.
		gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (imageList != null && imageList.size() > 0) {
					MediaPoint imageMediaPoint = imageList.get(position);
					mEpubReader.setSelectedMediaPoint((imageMediaPoint));

					mEpubReader.replaceContentViewerFragment();
					readerAnalytics.clickEvents("enhancedReader",
							"imagePreview", view, null);
				}

			}
		});
		gvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "onItemClick------------- gvVideo" + position);

				// There is no empty-list check here; the clicked video must have at least one
				// MediaPath, since the first path's source is what gets played.
				MediaPoint imageMediaPoint = videoList.get(position);

				if (imageMediaPoint.getType()!=null && imageMediaPoint.getType().equals("VID")) {
					String videoUri = imageMediaPoint.getMediaPathList().get(0)
							.getMediaSrc();
					Log.i(TAG,
							"onItemClick------ MEDIA "
									+ imageMediaPoint.getMediaPathList()
											.get(0).getMediaSrc());
					Log.i(TAG,
							"onItemClick------ MEDIATHUMB "
									+ imageMediaPoint.getMediaPathList()
											.get(0).getMediaThumbSrc());
					// The video plays in its own activity, which receives the stream path as the
					// "VIDEOPATHSTREAM" extra.
					Intent in = new Intent(getActivity().getBaseContext(),
							FullScreenVideoAAo.class);
					in.putExtra("VIDEOPATHSTREAM", videoUri);
					startActivity(in);
					readerAnalytics.clickEvents("enhancedReader",
							"videoPreview", view, null);
				}

			}
		});
		gvSlide.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (slideList != null && slideList.size() > 0) {
					MediaPoint imageMediaPoint = slideList.get(position);
					mEpubReader.setSelectedMediaPoint((imageMediaPoint));

					mEpubReader.replaceContentViewerFragment();
				}

			}
		});
		gvTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (tableList != null && tableList.size() > 0) {
					MediaPoint imageMediaPoint = tableList.get(position);
					mEpubReader.setSelectedMediaPoint((imageMediaPoint));

					mEpubReader.replaceContentViewerFragment();

					readerAnalytics.clickEvents("enhancedReader",
							"tablePreview", view, null);
				}

			}
		});

		gvQuiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (quizList != null && quizList.size() > 0) {
					MediaPoint imageMediaPoint = quizList.get(position);
					mEpubReader.setSelectedMediaPoint((imageMediaPoint));
					// Quiz items open the reader's quiz fragment rather than the content viewer
					// used by the other sections.
					mEpubReader.replaceQuizFragment();
					readerAnalytics.clickEvents("enhancedReader",
							"quizPreview", view, null);
				}

			}
		});

	}

	/**
	 * Method to refresh Media List
	 * 
	 * @param arrMediaList
	 */
	private void refractorMediaList(ArrayList<MediaPoint> arrMediaList) {
		// Lists are cleared in place rather than replaced, so the adapters keep working on the
		// same objects.
		if (imageList != null && imageList.size() > 0) {
			imageList.clear();
		}
		if (videoList != null && videoList.size() > 0) {
			videoList.clear();
		}
		if (slideList != null && slideList.size() > 0) {
			slideList.clear();
		}
		if (tableList != null && tableList.size() > 0) {
			tableList.clear();
		}
		if (quizList != null && quizList.size() > 0) {
			quizList.clear();
		}
		// Sorts by type string: IMG to images, VID to videos, TAB to tables, SLID to slides, GEN
		// to quizzes; any other type is dropped. Each point needs a non-null type, because equals
		// is called on it.
		if (arrMediaList != null && arrMediaList.size() > 0) {
			for (int i = 0; i < arrMediaList.size(); i++) {
				MediaPoint mediaPoint = arrMediaList.get(i);
				String strTag = mediaPoint.getType();
				Log.d("MediaTtype", "Type - " + strTag);
				if (strTag.equals("IMG")) {
					imageList.add(mediaPoint);
				} else if (strTag.equals("VID")) {
					videoList.add(mediaPoint);
				} else if (strTag.equals("TAB")) {
					tableList.add(mediaPoint);
				} else if (strTag.equals("SLID")) {
					slideList.add(mediaPoint);
				} else if (strTag.equals("GEN")) {
					quizList.add(mediaPoint);
				}

			}
		}
		// Clears the old large image first, so refreshTabContent(true) takes the first image of
		// the new list.
		setLargeImageMediaPoint(null);
		refreshTabContent(true);
	}

	/**
	 * Set TabView
	 * 
	 * @param selectedTab
	 */
	private void setTabView(int selectedTab) {

		// Each case shows one underline and its section layout and hides the others; an unknown
		// index only hides the no-media view.
		llNoMedia.setVisibility(View.GONE);
		switch (selectedTab) {
		case 0:// All
			vAll.setVisibility(View.VISIBLE);
			vImage.setVisibility(View.INVISIBLE);
			vVideo.setVisibility(View.INVISIBLE);
			vTable.setVisibility(View.INVISIBLE);
			vListChart.setVisibility(View.INVISIBLE);
			vQuiz.setVisibility(View.INVISIBLE);

			llImage.setVisibility(View.VISIBLE);
			llVideo.setVisibility(View.VISIBLE);
			llTable.setVisibility(View.VISIBLE);
			llSlide.setVisibility(View.VISIBLE);
			ll_quiz.setVisibility(View.VISIBLE);

			// The "All" case makes every section visible, then refreshTabContent(false) hides the
			// empty ones again while keeping the current large image.
			refreshTabContent(false);
			break;
		case 1:// Image
			vAll.setVisibility(View.INVISIBLE);
			vImage.setVisibility(View.VISIBLE);
			vVideo.setVisibility(View.INVISIBLE);
			vTable.setVisibility(View.INVISIBLE);
			vListChart.setVisibility(View.INVISIBLE);
			vQuiz.setVisibility(View.INVISIBLE);

			llImage.setVisibility(View.VISIBLE);
			llVideo.setVisibility(View.GONE);
			llTable.setVisibility(View.GONE);
			llSlide.setVisibility(View.GONE);
			ll_quiz.setVisibility(View.GONE);
			break;
		case 2:// Video
			vAll.setVisibility(View.INVISIBLE);
			vImage.setVisibility(View.INVISIBLE);
			vVideo.setVisibility(View.VISIBLE);
			vTable.setVisibility(View.INVISIBLE);
			vListChart.setVisibility(View.INVISIBLE);
			vQuiz.setVisibility(View.INVISIBLE);

			llImage.setVisibility(View.GONE);
			llVideo.setVisibility(View.VISIBLE);
			llTable.setVisibility(View.GONE);
			llSlide.setVisibility(View.GONE);
			ll_quiz.setVisibility(View.GONE);

			break;
		case 3:// Table
			vAll.setVisibility(View.INVISIBLE);
			vImage.setVisibility(View.INVISIBLE);
			vVideo.setVisibility(View.INVISIBLE);
			vTable.setVisibility(View.VISIBLE);
			vListChart.setVisibility(View.INVISIBLE);
			vQuiz.setVisibility(View.INVISIBLE);

			llImage.setVisibility(View.GONE);
			llVideo.setVisibility(View.GONE);
			llTable.setVisibility(View.VISIBLE);
			llSlide.setVisibility(View.GONE);
			ll_quiz.setVisibility(View.GONE);

			break;
		case 4:// Slide
			vAll.setVisibility(View.INVISIBLE);
			vImage.setVisibility(View.INVISIBLE);
			vVideo.setVisibility(View.INVISIBLE);
			vTable.setVisibility(View.INVISIBLE);
			vListChart.setVisibility(View.VISIBLE);
			vQuiz.setVisibility(View.INVISIBLE);

			llImage.setVisibility(View.GONE);
			llVideo.setVisibility(View.GONE);
			llTable.setVisibility(View.GONE);
			llSlide.setVisibility(View.VISIBLE);
			ll_quiz.setVisibility(View.GONE);
			break;

		case 5:// Quiz
			vAll.setVisibility(View.INVISIBLE);
			vImage.setVisibility(View.INVISIBLE);
			vVideo.setVisibility(View.INVISIBLE);
			vTable.setVisibility(View.INVISIBLE);
			vListChart.setVisibility(View.INVISIBLE);
			vQuiz.setVisibility(View.VISIBLE);

			llImage.setVisibility(View.GONE);
			llVideo.setVisibility(View.GONE);
			llTable.setVisibility(View.GONE);
			llSlide.setVisibility(View.GONE);
			ll_quiz.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Check whether the whole string is a single HTML tag.
	 */
	public boolean hasHTMLTags(String value) {
		// The value must not be null; getTitleFromDescription calls this only with a non-null
		// description.
		return pattern.matcher(value).matches();
	}

	// This instance field is set when the object is built, before any method can call hasHTMLTags.
	private Pattern pattern = Pattern.compile(HTML_PATTERN);

	/*
	 * Set a Tab content with title supported by isAll value.
	 */
	public void refreshTabContent(boolean isAll) {
		// With isAll true it must run right after the lists are refilled, because each such call
		// moves one more image out of imageList into the large preview.
		rl_main.setVisibility(View.VISIBLE);
		isFrmGroup = mEpubReader.isGroupClicked();
		llNoMedia.setVisibility(View.GONE);
		ll_content.setVisibility(View.VISIBLE);
		int section = 0;
		// The image section shows when images remain or, on a refresh with isAll false, when a
		// large image is already chosen. Example: a chapter with one image leaves imageList empty
		// after the first call, and the "All" tab still shows that image.
		if (imageList != null && (imageList.size() > 0
				|| (!isAll && getLargeImageMediaPoint() != null))) {
			img_selected.setVisibility(View.VISIBLE);
			String baseUri = mEpubReader.manager.getDirectoryPath();
			// Example: four images give "Images (4)"; the first goes to the large preview and the
			// grid keeps three. A later refresh with isAll false then shows 3 + 1 = 4 and reloads
			// the same preview.
			if (isAll) {
				tv_img_count.setText("Images (" + imageList.size() + ")");
				// The thumbnail is keyed by shelf item id, '_' and media id, and loaded from the
				// book directory joined with the image's actual source path.
				String imageName = (mEpubReader.manager.getShelfItem().getId())
						+ "_" + imageList.get(0).getId();

				ThumbnailManager.getBitmapImageforEnhancedReaders(
						img_selected, imageName, baseUri + "/"
								+ imageList.get(0).actualImageSrc());
				setLargeImageMediaPoint(imageList.get(0));
				imageList.remove(0);
			} else {
				tv_img_count.setText("Images (" + (imageList.size() + 1) + ")");
				String imageName = (mEpubReader.manager.getShelfItem().getId())
						+ "_" + getLargeImageMediaPoint().getId();
				ThumbnailManager.getBitmapImageforEnhancedReaders(
						img_selected, imageName,
						baseUri + "/"
								+ getLargeImageMediaPoint().actualImageSrc());
			}

			imageAdapter = new ContentAdapter(mEpubReader, imageList);
			gvImage.setAdapter(imageAdapter);
			// section counts the non-empty sections and decides below whether the "All" tab
			// appears.
			section = section + 1;
			llImage.setVisibility(View.VISIBLE);
			ll_tab_mage.setVisibility(View.VISIBLE);

		} else {
			img_selected.setVisibility(View.GONE);
			llImage.setVisibility(View.GONE);
			ll_tab_mage.setVisibility(View.GONE);
		}
		if (videoList != null && videoList.size() > 0) {

			tv_video_count.setText("Video (" + videoList.size() + ")");
			videoAdapter = new ContentAdapter(mEpubReader, videoList);
			gvVideo.setAdapter(videoAdapter);
			section = section + 1;
			llVideo.setVisibility(View.VISIBLE);
			ll_tab_video.setVisibility(View.VISIBLE);
		} else {
			llVideo.setVisibility(View.GONE);
			ll_tab_video.setVisibility(View.GONE);
		}

		if (slideList != null && slideList.size() > 0) {
			section = section + 1;
			tv_slide_count.setText("Slide (" + slideList.size() + ")");
			slideAdapter = new ContentAdapter(mEpubReader, slideList);
			gvSlide.setAdapter(slideAdapter);
			llSlide.setVisibility(View.VISIBLE);
			ll_tab_slide.setVisibility(View.VISIBLE);
		} else {
			llSlide.setVisibility(View.GONE);
			ll_tab_slide.setVisibility(View.GONE);
		}
		if (tableList != null && tableList.size() > 0) {
			section = section + 1;
			tv_table_count.setText("Table (" + tableList.size() + ")");
			tableAdapter = new ContentAdapter(mEpubReader, tableList);
			gvTable.setAdapter(tableAdapter);
			llTable.setVisibility(View.VISIBLE);
			ll_tab_table.setVisibility(View.VISIBLE);
		} else {
			llTable.setVisibility(View.GONE);
			ll_tab_table.setVisibility(View.GONE);
		}
		if (quizList != null && quizList.size() > 0) {
			tv_quiz_count.setText("Quiz (" + quizList.size() + ")");
			quizAdapter = new ContentAdapter(mEpubReader, quizList);
			gvQuiz.setAdapter(quizAdapter);
			section = section + 1;
			ll_quiz.setVisibility(View.VISIBLE);
			ll_tab_quiz.setVisibility(View.VISIBLE);
		} else {
			ll_quiz.setVisibility(View.GONE);
			ll_tab_quiz.setVisibility(View.GONE);
		}

		// Example: a chapter with images and videos, opened from a group, gives section = 2 and
		// shows "All"; the same chapter opened otherwise does not, and neither does a chapter with
		// only images. Each time "All" appears, an analytics event is sent.
		if (section > 1 && isFrmGroup) { // section more than 1 - show all, means
											// image/video/etc are exist

			vAll.setVisibility(View.VISIBLE);
			vImage.setVisibility(View.INVISIBLE);
			vVideo.setVisibility(View.INVISIBLE);
			vTable.setVisibility(View.INVISIBLE);
			vListChart.setVisibility(View.INVISIBLE);
			vQuiz.setVisibility(View.INVISIBLE);
			ll_tab_all.setVisibility(View.VISIBLE);

			readerAnalytics.clickEvents("enhancedReader", "mediaAllClick");
		} else {
			ll_tab_all.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Tablets always use three columns; phones use three in landscape and two in portrait.
		// Only the image and video grids are adjusted.
		if (getResources().getBoolean(R.bool.isTablet)) {
			gvImage.setNumColumns(3);
			gvVideo.setNumColumns(3);
		} else {
			gvImage.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3
					: 2);
			gvVideo.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3
					: 2);
		}

		super.onConfigurationChanged(newConfig);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The five lists must exist before initView, which builds adapters on them, and before
		// refractorMediaList, which adds to them without creating them.
		imageList = new ArrayList<MediaPoint>();
		videoList = new ArrayList<MediaPoint>();
		tableList = new ArrayList<MediaPoint>();
		slideList = new ArrayList<MediaPoint>();
		quizList = new ArrayList<MediaPoint>();
		preferences = getActivity().getSharedPreferences(
				"EpubBookSettings", Context.MODE_PRIVATE);
		prefEditor = preferences.edit();
		operations = new ArrayList<ContentProviderOperation>();
		mEpubReader = (EPUBReader) getActivity();
		googleVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(getContext());
		client = BookstoreClient.getInstance(mEpubReader);
		mEpubManager = EPUBManager.getInstance();
		// The database helper is tied to the current book, so EPUBManager must already have a
		// current book item when the fragment is created.
		sqlLiteHelper = new SQLLiteHelper(mEpubReader,mEpubManager.getCurrentBookItem().getId());

		// On first use this only stores the shelf item id. When a different book is opened
		// (compared case-insensitively), the saved group selection goes back to 0 and the new id
		// is stored.
		String currentBookId = preferences.getString("opened_book_id", "");
		if (currentBookId == null || currentBookId.length() <= 0) {
			currentBookId = mEpubManager.getShelfItem().getId();
			prefEditor.putString("opened_book_id", currentBookId);
			prefEditor.commit();
		} else {
			String toBeOpenBookId = mEpubManager.getShelfItem().getId();
			if (toBeOpenBookId != null && toBeOpenBookId.length() > 0
					&& !(toBeOpenBookId.equalsIgnoreCase(currentBookId))) {
				prefEditor.putInt("selected_group", 0);
				prefEditor.putString("opened_book_id", toBeOpenBookId);
				prefEditor.commit();
			}

		}
		// Book ids containing '_' use the cp user id from the version preferences; all others use
		// the plain user id.
		if (mEpubManager.getCurrentBookItem().getId().contains("_")) {
			userid = googleVersionPreferences.getcpUid();
		} else {
			userid = googleVersionPreferences.getuId();
		}
		setHasOptionsMenu(true);
		// The shelf operations are built during onCreate, on the calling thread, and handed to the
		// client in one batch.
		client.addImageShelf(getImageShelfOperations());
	}

	public ArrayList<ContentProviderOperation> getImageShelfOperations() {
		System.out
				.println("Robin.....................EnhancedReaderFragment.getImageShelfOperations() operations.size==>"
						+ operations.size());
		// For each media path of each stored media point, an existing shelf row with a non-empty
		// image URI gets an update. Only VID points with an href and no such row get an insert;
		// other types without a row get nothing.
		ArrayList<MediaPoint> allMediaPoint = sqlLiteHelper.getAllMediaPoint();
		if (allMediaPoint.size() != 0) {
			for (int i = 0; i < allMediaPoint.size(); i++) {
				List<MediaPath> images = allMediaPoint.get(i).getMediaPathList();

				for (int j = 0; j < images.size(); j++) {

					ImageShelfVO imageDetailsList = sqlLiteHelper.getallList(
							images.get(j).getMediaSrc(), mEpubManager
									.getCurrentBookItem().getId());

					if (imageDetailsList.getImageUri() != null
							&& !imageDetailsList.getImageUri().isEmpty()) {
						updateImageShelfRowData(imageDetailsList);

					} else {


						if (allMediaPoint.get(i).getHref() != null
								&& allMediaPoint.get(i).getType() != null
								&& allMediaPoint.get(i).getType()
										.equals("VID")) {
							String id = mEpubManager.getCurrentBookItem()
									.getId();
							// The insert title is the nav label of the chapter content that holds
							// the video. Example: content "ch3.xhtml#s2" gives the key
							// "ch3.xhtml". getContentFromNavID must return non-null, since split
							// is called on its result.
							String parentNavId = allMediaPoint.get(i)
									.getParentNavId();
							String name = sqlLiteHelper
									.getContentFromNavID(id, parentNavId);
							String[] split = name.split("#");
							String key = split[0];
							String title = sqlLiteHelper.getNavLabelFromContent(
									mEpubManager.getCurrentBookItem().getId(),
									key);

							if(title != null){
								generateImageShelfRowData(allMediaPoint.get(i), images.get(j),
										title);
							}

						}

					}

				}
			}
		}

		return operations;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent view, so the layout_ attributes on the root element of the XML
		// are not applied.
		mFragmentView = inflater.inflate(R.layout.modified_enhanced_reader,
				null);
		mEpubReader.getActionBar().show();
		awsEvents = AWSEvents.getInstance(getActivity());
		// Analytics is created here, so the click handlers and refreshTabContent depend on
		// onCreateView having run.
		readerAnalytics = new AppnameReaderAnalytics(awsEvents, getActivity());
		FontHelper.applyFont(mEpubReader, mFragmentView,
				"fonts/opensans_regular.ttf");

		// Puts the host window into full screen while this fragment is shown.
		mEpubReader.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		bookAdvNavMap = mEpubReader.getBookContent();
		return mFragmentView;
	}

	@Override
	public void onDestroy() {
		Log.d(getTag(), "onDestroy for enhaced reader fragment ");
		// Clears the enhanced-book flag. The static reference is cleared only when it still points
		// at this object, so a newer instance is kept.
		mEpubManager.setEnhancedBook(false);
		if (mEnhancedReaderFragment == this) {
			mEnhancedReaderFragment = null;
		}
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		// Opens the spine item whose content matches the nav point the reader has selected. When
		// no spine item matches, nothing happens.
		AdvNavPoint selectedNavPoint = mEpubReader.selectedNavPoint;
		String contentId = selectedNavPoint.getNavContent().getSrc();
		Itemref assetItem = mEpubManager
				.getSpineforAnchorLink(contentId);
		if (assetItem != null) {
			// The anchor link and spine item have to be set on the reader before
			// replaceWebviewFragment runs, since that fragment is built from them.
			mEpubReader.setEnhancedAnchorLink(assetItem.getId());
			mEpubReader.mSpineItem = assetItem;
			mEpubReader.replaceWebviewFragment();
		}
	}

	@Override
	public void onLoadWebViewSetting() {

	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem tocItem) {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {
		// Resolves the anchor link to a spine item and stores the result on the reader without a
		// check before swapping in the web view fragment.
		Itemref assetItem = mEpubManager.getSpineforAnchorLink(anchorLink);
		mEpubReader.mSpineItem = assetItem;
		mEpubReader.replaceWebviewFragment();

	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String anchorLink) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled; it toggles the chapter drawer and is reported as
		// consumed.
		switch (item.getItemId()) {
		default:
			break;
		case android.R.id.home:
			closeOrOpenChapterListDrawer();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		Log.d(getTag(), "onPause for enhaced reader fragment ");
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The action bar and the title (the book's first title) are set again each time the menu
		// is prepared.
		initActionBar();
		setTitle(mEpubManager.getEPub().getFirstTitle());
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.d(getTag(), "onCreateView for enhaced reader fragment ");
		// The order matters: initView assigns the views that initViewAction attaches listeners to,
		// and initChapterListFragment needs mDrawerLayout from initView.
		initView();
		initViewAction();
		initChapterListFragment();
		super.onViewCreated(view, savedInstanceState);
	}

	public void setTitle(CharSequence title) {
		// The title is placed inside markup, so tags in it are read as HTML. The text is shown
		// grey after leading spaces.
		mEpubReader.getActionBar().setTitle(Html.fromHtml(
				"<font color=\"#7c7c7c\">      " + title + "</font>"));
	}

	// Loads the book's media points and, when none are cached yet, its navigation points from the
	// database off the main thread, storing each only when non-empty.
	private class GetBookContentTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<MediaPoint> arrMediaPointList = sqlLiteHelper
					.getAllMediaPoint();
			if (arrMediaPointList != null && arrMediaPointList.size() > 0) {
				setBookMediaPointList(arrMediaPointList);
			}
			ArrayList<AdvNavPoint> arrNavPointList = getAllNavPointList();
			if (arrNavPointList != null && arrNavPointList.size() > 0) {
			} else {
				arrNavPointList = sqlLiteHelper.getAllNavPoint();
				if (arrNavPointList != null && arrNavPointList.size() > 0) {
					setAllNavPointList(arrNavPointList);
				}
			}
			return null;
		}
	}

	// Posts the quiz JSON to the given URL in the background and stores the response text in
	// EPUBManager.
	class QuizResponseTask extends AsyncTask<String, Void, String> {
		private Exception exception;
		ByteArrayOutputStream response;
		private String url, temp = null;
		private JSONObject quizGet;

		public QuizResponseTask(String url, JSONObject quizGet) {
			this.url = url;
			this.quizGet = quizGet;
		}

		@Override
		protected String doInBackground(String... params) {

			// A PlatformException is caught with no further action; response then stays null and
			// the result is null.
			PostRequest task = new PostRequest(url, quizGet, null);
			try {
				response = task.execute();

			} catch (PlatformException e) {
			}
			// a failed request leaves no response
			return response != null ? response.toString() : null;
		}

		@Override
		protected void onPostExecute(String result) {

			// onPostExecute runs on the main thread; a null result leaves the manager's stored
			// quiz response as it was.
			if (result != null) {
				mEpubManager.setQuizResponse(result);
			}

		}
	}

	public ArrayList<AdvNavPoint> getAllNavPointList() {
		return allNavPointList;
	}

	public ArrayList<MediaPoint> getBookMediaPointList() {
		return bookMediaPointList;
	}

	public int getSelectedChildPosition() {
		return selectedChildPosition;
	}

	public int getSelectedGroupPosition() {
		return selectedGroupPosition;
	}

	public String getSelectedMediaId() {
		return selectedMediaId;
	}

	// Sets the subtitle and reloads every section from the nav point's media map. The map's list
	// must be an ArrayList at runtime for the cast to succeed; a null list empties all sections.
	public void refreshMediaList(AdvNavPoint advNabPoint, String selectedItem) {
		MediaMap mediaMap = advNabPoint.getMediaMap();
		txtSubTitle.setText(selectedItem);
		refractorMediaList((ArrayList<MediaPoint>) mediaMap.mMediaPointList);
	}

	public void setAllNavPointList(ArrayList<AdvNavPoint> allNavPointList) {
		this.allNavPointList = allNavPointList;
	}

	public void setBookMediaPointList(ArrayList<MediaPoint> bookMediaPointList) {
		this.bookMediaPointList = bookMediaPointList;
	}

	// Stores the nav point and shows its label text as the subtitle.
	public void setSelectedChapterTitle(AdvNavPoint selectedNavPoint) {

		selectedNavpoint = selectedNavPoint;
		txtSubTitle.setText(selectedNavpoint.getNavLabel().getText().getTilte());

	}

	public void setSelectedChildPosition(int selectedChildPosition) {
		this.selectedChildPosition = selectedChildPosition;
	}

	public void setSelectedGroupPosition(int selectedGroupPosition) {
		this.selectedGroupPosition = selectedGroupPosition;
	}

	public void setSelectedMediaId(String selectedMediaId) {
		this.selectedMediaId = selectedMediaId;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public MediaPoint getLargeImageMediaPoint() {
		return largeImageMediaPoint;
	}

	public void setLargeImageMediaPoint(MediaPoint largeImageMediaPoint) {
		this.largeImageMediaPoint = largeImageMediaPoint;
	}

	public ArrayList<MediaPoint> getSlideList() {
		return slideList;
	}

	// The list setters replace the field; the grids built in initView keep the old list until
	// refreshTabContent builds new adapters from the field.
	public void setSlideList(ArrayList<MediaPoint> slideList) {
		this.slideList = slideList;
	}

	public ArrayList<MediaPoint> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<MediaPoint> imageList) {
		this.imageList = imageList;
	}
	public ArrayList<MediaPoint> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<MediaPoint> videoList) {
		this.videoList = videoList;
	}

	public ArrayList<MediaPoint> getTableList() {
		return tableList;
	}

	public void setTableList(ArrayList<MediaPoint> tableList) {
		this.tableList = tableList;
	}

	public ArrayList<MediaPoint> getQuizList() {
		return quizList;
	}

	public void setQuizList(ArrayList<MediaPoint> quizList) {
		this.quizList = quizList;
	}

	public ArrayList<MediaPoint> getMediaList() {
		return mediaList;
	}

	public void setMediaList(ArrayList<MediaPoint> mediaList) {
		this.mediaList = mediaList;
	}

	// Must run after onCreate, which sets userid. org.json's put drops a key whose value is null,
	// so a null userid sends a body without "userId".
	public void callQuizJsonGet() {
		JSONObject quizGet = new JSONObject();
		try {
			quizGet.put("userId", userid);
			quizGet.put("bookId", mEpubManager
					.getCurrentBookItem().getId());
			quizGet.put("type", "quiz");
			quizGet.put("action", "get");
			Log.e("check_quiz", "data : " + quizGet.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request body asks the endpoint for this user's quiz data for the current book; the
		// answer arrives asynchronously through QuizResponseTask.
		new QuizResponseTask("https://quiz-staging.example/api/v2.0/epub/userData", quizGet).execute();
	}

}
