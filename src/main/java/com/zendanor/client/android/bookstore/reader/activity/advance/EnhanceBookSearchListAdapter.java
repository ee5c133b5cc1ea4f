/*
 * Binds a two-level table of contents to an expandable list. Each key of the given map is a group
 * row, and its list holds that group's child rows. Group rows show a cover image or a short text
 * label derived from the title, and child rows show a capitalised, indented title; both alternate
 * background shades. Rows matching positions stored in the "EpubBookSettings" preferences are
 * highlighted, and the reader's search-group flag chooses between group mode and child mode.
 * Tapping a row's button stores the chosen nav point in selectedNavPoint and then calls
 * onLoadWebViewForSpineNavigation, which resolves its spine item and asks the reader to replace
 * the web view fragment.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class EnhanceBookSearchListAdapter extends BaseExpandableListAdapter implements
		WebViewLoadListener, AbsListView.OnScrollListener,
		PinnedHeaderExpListView.PinnedHeaderAdapter {

	// Maps each group nav point to its child nav points; getChild, getChildView and
	// getChildrenCount all look children up by the group's key.
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> subChapterList;
	// Supplies the group order for every position-based lookup. It is copied once from the map's
	// key set in the constructor, so it follows HashMap iteration order and does not follow later
	// changes to the map's keys.
	private ArrayList<AdvNavPoint> parentChapterList;
	private EPUBReader mEpubReader;

	// Holds the row most recently highlighted in blue and its read button. Before a new row is
	// highlighted, these are reset to transparent and hidden, so group and child rows share a
	// single highlight.
	private LinearLayout tvLastSelectedView;
	private Button btnLastOpenedRead;
	private EPUBManager mEpubManager;
	// Set by the button click handlers just before a load method runs; both load methods read its
	// source path without a null check.
	private AdvNavPoint selectedNavPoint;

	private SQLLiteHelper sqlLiteHelper;
	private LinearLayout rlGroupParent;
	// Settings file opened in mode 0 (private); it supplies the stored group and child positions
	// used for highlighting.
	private SharedPreferences preferences;
	public EnhanceBookSearchListAdapter(EPUBReader activity,
			HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> items,
			EnhancedBookIndexList nestedNavTab) {
		mEpubReader = activity;
		mEpubManager = EPUBManager.getInstance();
		preferences = mEpubReader.getSharedPreferences(
				"EpubBookSettings", 0);
		sqlLiteHelper = new SQLLiteHelper(mEpubReader, mEpubManager
				.getCurrentBookItem().getId());
		subChapterList = items;
		// printMap only logs; the map is kept as given.
		printMap(subChapterList);

		// A list is needed because the adapter addresses groups by index, and a key set has no
		// positions.
		parentChapterList = new ArrayList<AdvNavPoint>(
				subChapterList.keySet());

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		AdvNavPoint parent = parentChapterList.get(groupPosition);
		ArrayList<AdvNavPoint> childs = subChapterList
				.get(parent);
		AdvNavPoint child = childs.get(childPosition);

		return child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	// Assigned by getGroupView for the row being bound and then used by setNavPointThumbAsText, so
	// they must be set before that call.
	TextView thumbText;
	ImageView thumbImage;

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		AdvNavPoint parentNavPoint = parentChapterList.get(groupPosition);
		ArrayList<AdvNavPoint> childs = subChapterList
				.get(parentNavPoint);
		final AdvNavPoint child = childs.get(childPosition);
		LayoutInflater infalInflater = (LayoutInflater) mEpubReader
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh row instead of reusing convertView.
		final View reteurnview = infalInflater.inflate(
				R.layout.enhancedbook_childitem, null);
		final LinearLayout rlChild = (LinearLayout) reteurnview
				.findViewById(R.id.rl_child);
	
		final TextView chapterName = (TextView) reteurnview
				.findViewById(R.id.child_navpoint_title);

		final Button childIndicator = (Button) reteurnview
				.findViewById(R.id.img_read);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		textParams.gravity = Gravity.CENTER;
		textParams.weight = 1.0f;

		// The level picks the style: 1 is black, 2 is grey, and 3 is grey in light italic. Other
		// levels keep the layout's colour and the medium font.
		int level = child.getLevel();
		Typeface typeface = Typeface.createFromAsset(mEpubReader.getAssets(),"fonts/roboto_medium.ttf");
		if (level == 1) {
			chapterName.setTextColor(Color.parseColor("#000000"));

		} else if (level == 2) {
			chapterName.setTextColor(Color.parseColor("#6E6E6E"));
		} else if (level == 3) {
			typeface = Typeface.createFromAsset(mEpubReader.getAssets(),"fonts/roboto_lightitalic.ttf");
			chapterName.setTextColor(Color.parseColor("#6E6E6E"));
		}

		if(typeface!=null)
		{
			chapterName.setTypeface(typeface);
		}
		// Indentation grows with depth; for example, level 2 gives a left margin of 25 + 2 * 10 =
		// 45.
		textParams.setMargins(25 + level * 10, 6, 0, 2);
		chapterName.setLayoutParams(textParams);
		chapterName.setLines(2);
		// capitalise the first letter of every word of the title
		String[] toInitialize = child.getNavLabel().getText().getTilte()
				.trim().trim().split(" +");
		StringBuilder forThumb = new StringBuilder();
		try {
			// Runs of spaces count as one separator. An empty title throws at charAt(0), and the
			// catch then leaves the row empty.
			for (int y = 0; y < toInitialize.length; y++) {
				forThumb.append(Character.toUpperCase(toInitialize[y].trim()
						.charAt(0)));
				forThumb.append(toInitialize[y].trim().substring(1));
				if (y < toInitialize.length - 1) {
					forThumb.append(' ');
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The rebuilt title goes through Html.fromHtml, so markup in a title is rendered rather
		// than shown as text.
		chapterName.setText(Html.fromHtml(forThumb.toString().trim()));

		// Shading flips from group to group: in group 0 the even children are grey, while in group
		// 1 the odd children are grey.
		if (groupPosition % 2 == 0) {
			if (childPosition % 2 == 0) {
				rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
			} else {
				rlChild.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			if (childPosition % 2 == 0) {
				rlChild.setBackgroundColor(Color.TRANSPARENT);
			} else {
				rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
			}
		}
		// In child mode, the stored search positions pick the row to highlight. Both default to 0,
		// so with nothing stored, the first child of the first group is highlighted.
		if (!mEpubReader.isSearchGroupClicked()) {
			int lastSelectedGrpPositon = preferences.getInt("search_grp_position",
					0);
			int lastSelectedChildPosition = preferences.getInt(
					"search_child_position", 0);

			if (groupPosition == lastSelectedGrpPositon
					&& childPosition == lastSelectedChildPosition) {
				// The previous highlight is cleared before this row takes it over, so only the
				// newest matching row stays blue.
				if (tvLastSelectedView != null) {

					tvLastSelectedView
							.setBackgroundColor(Color.TRANSPARENT);
				}

				if (btnLastOpenedRead != null)
					btnLastOpenedRead.setVisibility(View.INVISIBLE);

				rlChild.setBackgroundColor(Color.parseColor("#5F95F1"));
				childIndicator.setVisibility(View.VISIBLE);
				tvLastSelectedView = rlChild;
				btnLastOpenedRead = childIndicator;
			} else {
				// Rows that don't match are re-shaded by child parity alone, which replaces the
				// group-dependent shading chosen above.
				if (childPosition % 2 == 0) {
					rlChild.setBackgroundColor(Color.TRANSPARENT);
				} else {
					rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
				}
				childIndicator.setVisibility(View.INVISIBLE);
			}
		}
		childIndicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The child is fetched again from the lists at click time. A row titled "Table Of
				// Contents" (in any case) loads nothing, although the switched-from-enhanced flag
				// is still set.
				if (subChapterList != null) {

					AdvNavPoint parent = parentChapterList.get(groupPosition);
					ArrayList<AdvNavPoint> childs = subChapterList
							.get(parent);
					AdvNavPoint child = childs.get(childPosition);

					mEpubReader.setSwitchedFromEnhanced(true);
					if (!child.getNavLabel().getText().getTilte()
							.equalsIgnoreCase("Table Of Contents")) {
						selectedNavPoint = child;
						onLoadWebViewForSpineNavigation();
						mEpubReader.dismissKeyboard();
					}
				}
			}
		});
		return reteurnview;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Looks up the group's list by its key, so the count reflects that list as it is at call
		// time.
		return subChapterList.get(parentChapterList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentChapterList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentChapterList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Group rows reuse convertView, so a recycled row keeps its earlier widget state unless
		// that state is set again below.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) mEpubReader
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.enhancedbook_parent_item, null);
		}

		// These fields and rlGroupParent are overwritten for each row, so they always point at the
		// row being bound now.
		thumbText = (TextView) convertView
				.findViewById(R.id.tv_lesson);
		 thumbImage = (ImageView)
		 convertView.findViewById(R.id.img_lesson);
		final TextView mainChapterName = (TextView) convertView
				.findViewById(R.id.parent_navpoint_title);

		Button groupIndicator = (Button) convertView
				.findViewById(R.id.img_indicator);
		rlGroupParent = (LinearLayout) convertView
				.findViewById(R.id.rl_group);
		convertView.findViewById(R.id.ll_chapter);
		int selectedGroupPosition = preferences.getInt(
				"enhanced_last_opend_group", 0);
		final Typeface typeface = Typeface.createFromAsset(mEpubReader.getAssets(),"fonts/roboto_bold.ttf");

		mainChapterName.setTypeface(typeface);thumbText.setTypeface(typeface);
		AdvNavPoint group = parentChapterList.get(groupPosition);

		String title = group.getNavLabel().getText().getTilte();

		String thumbUri = group.getPathCoverArt();

		// When there is a cover-art path, the image is loaded from the book's directory joined
		// with that relative path. A missing file, or no path at all, falls back to the text
		// label.
		if(thumbUri!=null && thumbUri.length() > 0) {

				thumbText.setText("00");
			thumbImage.setVisibility(View.VISIBLE);
			thumbText.setVisibility(View.INVISIBLE);
			String path = mEpubReader.manager.getDirectoryPath() + "/" + thumbUri;
			File thumbFile = new File(path);
			if (thumbFile.exists()) {
				thumbImage.setImageBitmap(BitmapFactory
						.decodeFile(thumbFile.getAbsolutePath()));
				Log.d("ArtPath", "Path - " + path);
			}
			else
			{
				setNavPointThumbAsText(title);
			}
		}
		else
		{
			setNavPointThumbAsText(title);	
		}

		// Selecting a group navigates to the group's own nav point; selectedNavPoint must be
		// assigned before onLoadWebViewForSpineNavigation reads it.
		groupIndicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedNavPoint = parentChapterList
						.get(groupPosition);
				mEpubReader.setSwitchedFromEnhanced(true);
				mEpubReader.dismissKeyboard();
				onLoadWebViewForSpineNavigation();
			}
		});

		// Odd groups get the light grey background, and even groups stay transparent.
		int groupParity = groupPosition % 2;
		if (groupParity != 0) {
			rlGroupParent.setBackgroundColor(Color.parseColor("#F2F2F2"));
		} else {
			rlGroupParent.setBackgroundColor(Color.TRANSPARENT);
		}

		// In group mode, only the stored search group (default 0) is highlighted. The previous
		// highlight, which may be a child row, is cleared first.
		if (mEpubReader.isSearchGroupClicked()) {
			selectedGroupPosition = preferences.getInt("search_grp_position",
					0);

			if (groupPosition == selectedGroupPosition) {

				if (tvLastSelectedView != null) {

					tvLastSelectedView
							.setBackgroundColor(Color.TRANSPARENT);
				}

				if (btnLastOpenedRead != null)
					btnLastOpenedRead.setVisibility(View.INVISIBLE);

				rlGroupParent.setBackgroundColor(Color.parseColor("#5F95F1"));
				groupIndicator.setVisibility(View.VISIBLE);
				tvLastSelectedView = rlGroupParent;
				btnLastOpenedRead = groupIndicator;

			} else {
				if (groupParity != 0) {
					rlGroupParent.setBackgroundColor(Color
							.parseColor("#F2F2F2"));
				} else {
					rlGroupParent.setBackgroundColor(Color.TRANSPARENT);
				}
				groupIndicator.setVisibility(View.INVISIBLE);
			}
		}
		mainChapterName.setText(title);
		return convertView;
	}

	// Shows a short text label built from the title in place of the cover art.
	private void setNavPointThumbAsText(String text) {
		thumbImage.setVisibility(View.INVISIBLE);
		thumbText.setVisibility(View.VISIBLE);
		String titleName = text;
		String thumb = "";
		// Titles with a dash use the part before the dash. For example, "Unit 3 - Forces" gives
		// the first part "Unit 3", which has exactly two words, so the label is "U" + "3" = "U3".
		// "Motion - Forces" gives the two initials "MF".
		if (titleName.contains("-")) {
		String myName[]=	titleName.split("-");
		Log.d("Enhanced",""+myName);
		// No text is set when there are fewer than two parts (as with "A-", where split drops the
		// trailing empty part) or when the first part is empty. In those cases the label keeps
		// whatever it showed before.
		if (myName!= null && myName.length >= 2) {
			String firstElem = myName[0].trim();
			if (firstElem != null && firstElem.length() > 0) {
				String[] fName = firstElem.split(" ");
				if(fName!= null && fName.length == 2)
				{
				 thumb = fName[0].substring(0, 1).toUpperCase() +
				 fName[1] ;
				}
				else
				{
					String secondElem = myName[1].trim();
				 thumb = firstElem.substring(0, 1).toUpperCase() +
				 (secondElem.length() > 0 ? secondElem.substring(0, 1).toUpperCase() : "");
				}
				thumbText.setText(thumb.toUpperCase());
			}
		}
		} else {
			// Without a dash, the title is split on single spaces. A double space yields an empty
			// word, whose substring throws; the exception is caught, and the label is left
			// unchanged.
			String[] titleWords = titleName.trim().split(" ");
			if (titleWords.length >= 2) {
				try {

					String string = titleWords[0].substring(0, 1).toUpperCase();;
					// A first word starting with 0, 1 or 2 is shown whole, so "1A Introduction"
					// gives "1A". Otherwise the initials of the first two words are used, so
					// "Light Waves" gives "LW".
					if (string.equalsIgnoreCase("0")) {
						thumbText.setText(titleWords[0].toUpperCase());
					} else {
						
						if (string
								.equalsIgnoreCase("1")) {
							thumbText.setText(titleWords[0].toUpperCase());
						} else if (string
								.equalsIgnoreCase("2")) {
							thumbText.setText(titleWords[0].toUpperCase());
						} else {
					thumb = string +titleWords[1].substring(0, 1).toUpperCase();
						thumbText.setText(thumb.toUpperCase());
					}}
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			} else {
				// A single word shows its first two letters, so "Optics" gives "OP". A one-letter
				// word shows just that letter, and an empty title gives an empty label.
				thumb = titleWords[0].substring(0, Math.min(2, titleWords[0].length())).toUpperCase();
				thumbText.setText(thumb.toUpperCase());
			}

		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {

		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

		super.onGroupExpanded(groupPosition);
	}

	@Override
	public void onLoadWebViewForSpineNavigation() {
		// For example, a source of "ch1.xhtml#sec2" gives the page "ch1.xhtml" and the anchor
		// "#sec2". Without a "#", the anchor is cleared and the page part stays empty.
		String idtoLoad = selectedNavPoint.getNavContent().getSrc();
		String pageInfoid = "";
		Itemref inrefItem = null;
		if (idtoLoad != null && idtoLoad.length() > 0
				&& idtoLoad.contains("#")) {
			String[] idString = idtoLoad.split("#");
			pageInfoid = idString[0];
			mEpubReader.setEnhancedAnchorLink("#" + idString[1]);
		} else {
			mEpubReader.setEnhancedAnchorLink(null);
		}

		// The full source is tried first. A failure is caught and leaves inrefItem null, so the
		// page-only lookup below runs.
		try {
			inrefItem = mEpubManager.getSpineforAnchorLink(idtoLoad);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inrefItem != null) {
			mEpubReader.mSpineItem = inrefItem;

			mEpubReader.replaceWebviewFragment();
		} else {
			// The fallback runs whenever the group list exists. It assigns the lookup result even
			// when that is null and then replaces the fragment; any exception is logged and
			// swallowed.
			if (parentChapterList != null && parentChapterList.size() >= 0) {

				try {
					inrefItem = mEpubManager
							.getSpineforAnchorLink(pageInfoid);
					mEpubReader.mSpineItem = inrefItem;
					mEpubReader.replaceWebviewFragment();

				} catch (Exception e) {
					Log.d("AAO", "EXCEPTION");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem toc) {

	}

	@Override
	public void onLoadWebviewWithAnchorLink(String mToLoadUrl) {
		String idtoLoad = selectedNavPoint.getNavContent().getSrc();
		String pageInfoid = mToLoadUrl;
		Itemref inrefItem = null;
		// The anchor kept starts at the last "#" and includes it, so "a.xhtml#b" gives "#b". A
		// source without "#" sets no anchor.
		if (idtoLoad.contains("#"))
			pageInfoid = idtoLoad.substring(idtoLoad.lastIndexOf("#"));
		else
			pageInfoid = null;
		// If the full source maps to no spine item, the part before the first "#" is tried. The
		// reader's spine item is assigned, and the fragment is replaced, even when both lookups
		// fail.
		inrefItem = mEpubManager.getSpineforAnchorLink(idtoLoad);
		if (inrefItem == null && idtoLoad.contains("#"))
			inrefItem = mEpubManager.getSpineforAnchorLink(idtoLoad.substring(0, idtoLoad.indexOf("#")));
		mEpubReader.setEnhancedAnchorLink(pageInfoid);
		mEpubReader.mSpineItem = inrefItem;
		if (inrefItem != null) {
			Log.d("List", "" + mEpubReader.mSpineItem.getIdref());
			Log.d("List", "" + mEpubReader.mSpineItem.getProperties());
			Log.d("List", "" + mEpubReader.mSpineItem.getId());
			Log.d("List", "" + mEpubReader.mSpineItem.getLinear());
			Log.d("List", "" + mEpubReader.mSpineItem.getIndex());
		}

		mEpubReader.replaceWebviewFragment();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible position on so the pinned header view can update the header for
		// the group at the top.
		if (view instanceof PinnedHeaderExpListView) {
			((PinnedHeaderExpListView) view)
					.configureHeaderView(firstVisibleItem);
		}

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onLoadWebViewSetting() {

	}

	@Override
	public void onLoadWebviewWithNBHNavigation(String arg0) {

	}


	static class ViewHolder {

	}
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
	}

	
	// Logs each group's label text followed by the label text of each of its children, all under
	// the "Parent - " prefix. Any exception, such as a group with no list, is caught and ends the
	// logging.
	public void printMap(HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> mp) {
		Iterator it = mp.entrySet().iterator();
		try{
		while (it.hasNext()) {
			Map.Entry pair = (Map.Entry) it.next();

			AdvNavPoint info = (AdvNavPoint) pair.getKey();

			Log.d("PinnedList",
					"Parent - " + info.getNavLabel().getText());

			ArrayList<AdvNavPoint> list = mp
					.get(info);
			for (int i = 0; i < list.size(); i++) {
				Log.d("PinnedList",
						"Parent - " + list.get(i).getNavLabel().getText());
			}
		}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
