/*
 * Turns a map from parent nav points to their sub-chapter lists into a two-level expandable table
 * of contents for the enhanced-book reader. Groups come from the map's keys in HashMap iteration
 * order, and each group's children come from the list the map holds for it. Binding a row gives it
 * an alternating background and highlights the last opened entry read from shared preferences. One
 * highlighted row and its Read button are tracked across both group and child rows. Tapping Read
 * stores the target in selectedNavPoint and calls onLoadWebViewForSpineNavigation, which resolves
 * its href to a spine item on the EPUBReader and replaces the web view fragment. Scroll events are
 * forwarded to a PinnedHeaderExpListView so its pinned header follows the first visible item.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.WebViewLoadListener;
import com.zendanor.client.android.bookstore.reader.activity.advance.PinnedHeaderExpListView.PinnedHeaderAdapter;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the list's adapter, scroll listener and pinned-header adapter at once, so the pinned
 * header follows scrolling only when this same instance is also registered as the list's scroll
 * listener.
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class EnhanceBookIndexListAdapter extends BaseExpandableListAdapter implements WebViewLoadListener,
		OnScrollListener, PinnedHeaderAdapter {
	// Background of the currently highlighted row, group or child; sharing it means highlighting
	// one row clears the previous one, whichever kind it was.
	private LinearLayout tvLastSelectedView;
	// Target of the next navigation, set by the Read button listeners; both onLoad methods
	// dereference it, so it must be set before either runs.
	private AdvNavPoint selectedNavPoint;
	private LinearLayout rlGroupParent;
	// Read button of the highlighted row, hidden again when another row takes the highlight.
	private Button btnLastOpenedRead;
	private EPUBReader mEpubReader;
	// Thumbnail views of the group row being bound; getGroupView reassigns them on each call
	// before setNavPointThumbAsText writes into them.
	ImageView lessonImage;
	// Each parent nav point mapped to its ordered children; group positions index a snapshot of
	// the keys, so the key set must not change after construction.
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> subChapterList;
	// Copy of the map's keys in HashMap iteration order, which fixes the group order shown.
	private ArrayList<AdvNavPoint> parentChapterList;
	private EPUBManager mEpubManager;
	TextView lessonText;
	private boolean isChildSelected;
	private AdvNavPoint parentNav;
	// Supplies grp_position and child_position, the indices highlighted as last opened, both
	// defaulting to 0.
	private SharedPreferences preferences;
	private SQLLiteHelper sqlLiteHelper;
	private final String SHARED_PREF_FILENAME = "EpubBookSettings";
	private final String ENHANCED_BOOK_LAST_OPEN_GROUP_KEY = "enhanced_last_opend_group";

	// Needs EPUBManager to already hold a current book, whose id is passed to the SQLLiteHelper;
	// the map is logged before its keys are copied into parentChapterList.
	public EnhanceBookIndexListAdapter(EPUBReader mEpubReader, HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> subChapterList,
			EnhancedBookIndexList bookIndexList) {
		this.mEpubReader = mEpubReader;
		mEpubManager = EPUBManager.getInstance();
		preferences = mEpubReader.getSharedPreferences(SHARED_PREF_FILENAME, Context.MODE_PRIVATE);
		sqlLiteHelper = new SQLLiteHelper(mEpubReader, mEpubManager.getCurrentBookItem().getId());
		this.subChapterList = subChapterList;
		printMap(subChapterList);
		parentChapterList = new ArrayList<AdvNavPoint>(this.subChapterList.keySet());
	}

	// Builds a short badge for a group without a usable cover image: it writes to lessonText and
	// hides lessonImage, so both must already point at the row being bound. With a dash, a
	// two-word first part gives its initial plus its second word ("Unit 3 - Fractions" gives
	// "U3"); otherwise it gives the first letters of both parts ("Intro - Basics" gives "IB").
	private void setNavPointThumbAsText(String navPointName) {
		lessonImage.setVisibility(View.INVISIBLE);
		lessonText.setVisibility(View.VISIBLE);
		lessonText.setText("");
		String thumbText = null;
		if (navPointName.contains("-")) {
			String[] parts = navPointName.split("-");
			Log.d("Enhanced", parts + "");
			// On these early returns thumbText stays unset and lessonText is left empty.
			if (parts == null || parts.length < 2)
				return;
			String firstPart = parts[0].trim();
			String secondPart = parts[1].trim();
			if (firstPart == null || firstPart.length() <= 0)
				return;
			String[] firstWords = firstPart.split(" ");
			if (firstWords != null && firstWords.length == 2) {
				String firstVal = firstWords[0].substring(0, 1).toUpperCase();
				String secondVal = firstWords[1];
				thumbText = firstVal + secondVal;
			} else {
				String firstVal1 = firstPart.substring(0, 1).toUpperCase();
				String secondVal1 = secondPart.length() > 0 ? secondPart.substring(0, 1).toUpperCase() : "";
				thumbText = firstVal1 + secondVal1;
			}
		} else {
			// Two or more words: a first word starting with 0, 1 or 2 is shown whole ("01 Numbers"
			// gives "01"), and any other gives both initials ("adding numbers" gives "AN"). This
			// branch returns early and skips the final setText.
			String[] parts = navPointName.trim().split(" ");
			if (parts.length >= 2) {
				try {
					if (parts[0].substring(0, 1).toUpperCase().equalsIgnoreCase("0")) {
						lessonText.setText(parts[0].toUpperCase());
					} else if (parts[0].substring(0, 1).toUpperCase().equalsIgnoreCase("1")) {
						lessonText.setText(parts[0].toUpperCase());
					}
					else if (parts[0].substring(0, 1).toUpperCase().equalsIgnoreCase("2")) {
						lessonText.setText(parts[0].toUpperCase());
					}else {
						lessonText.setText((parts[0].substring(0, 1).toUpperCase() + parts[1].substring(0, 1).toUpperCase())
								.toUpperCase());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} else {
				// A single word without a dash gives up to its first two characters; this path has
				// no catch.
				thumbText = parts[0].substring(0, Math.min(2, parts[0].length())).toUpperCase();
			}
		}
		// This final upper-casing also covers the whole second word kept in the two-word dash
		// case, so "Unit b - X" gives "UB".
		lessonText.setText(thumbText.toUpperCase());
	}

	// Left empty: the pinned header is not altered for position or alpha here.
	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
	}

	@Override
	public Object getChild(int groupPosition, int childPosotion) {
		// Each key is expected to map to a list; a key mapped to null would throw here.
		ArrayList<AdvNavPoint> list = subChapterList.get(parentChapterList.get(groupPosition));
		return list.get(childPosotion);
	}

	// Ids are plain positions and hasStableIds returns false, so the list cannot use them to track
	// items across data changes.
	@Override
	public long getChildId(int arg0, int arg1) {
		return arg1;
	}

	// Inflates a fresh row on every call and ignores the recycled view passed in child, so no view
	// state carries over between rows.
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean arg2, View child, ViewGroup arg4) {
		final AdvNavPoint advNavPoint = subChapterList.get(parentChapterList.get(groupPosition)).get(childPosition);
		LayoutInflater inflater = (LayoutInflater) mEpubReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		child = inflater.inflate(R.layout.enhancedbook_childitem, null);
		LinearLayout rlChild = (LinearLayout) child.findViewById(R.id.rl_child);
		TextView textview = (TextView) child.findViewById(R.id.child_navpoint_title);
		final Button btnReadDisplay = (Button) child.findViewById(R.id.img_read);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		textParams.weight = 1.0f;
		Typeface tf = null;
		int level = advNavPoint.getLevel();
		// Medium is the default font at every level, and only level 3 swaps it for light italic.
		// Levels outside 1 to 3 keep the layout's text colour.
		tf = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/roboto_medium.ttf");
		if (level == 1) {
			textview.setTextColor(Color.parseColor("#000000"));
		} else if (level == 2) {
			textview.setTextColor(Color.parseColor("#6E6E6E"));
		} else if (level == 3) {
			tf = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/roboto_lightitalic.ttf");
			textview.setTextColor(Color.parseColor("#6E6E6E"));
		}
		if (tf != null) {
			textview.setTypeface(tf);
		}
		// Indentation grows with depth: level 2 gives a left margin of 2*10+25 = 45.
		textParams.setMargins(level * 10 + 25, 6, 0, 2);
		textview.setLayoutParams(textParams);
		textview.setLines(2);
		String navName = (advNavPoint.getNavLabel().getText().getTilte());
		String[] strs = navName.split(" ");
		StringBuilder builder = new StringBuilder();
		try {
			// Capitalises each word. An empty word from two adjacent spaces is kept as is.
			for (int i = 0; i < strs.length; i++) {
				if (strs[i].length() > 0) {
					char x = strs[i].charAt(0);
					x = Character.toUpperCase(x);
					builder.append(x);
					builder.append(strs[i].substring(1));
				}
				if (i < strs.length - 1) {
					builder.append(' ');
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The capitalised title is parsed as HTML, so markup or entities in a title are rendered
		// instead of shown literally.
		textview.setText(Html.fromHtml(builder.toString()));

		// integer parity for alternative background colour for the rows
		int parity = childPosition % 2;
		// Even groups shade their even children grey and odd groups shade their odd children, so
		// the striping flips from one group to the next.
		if (groupPosition % 2 == 0) {
			if (parity != 0) {
				rlChild.setBackgroundColor(Color.TRANSPARENT);
			} else {
				rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
			}
		} else {
			if (parity != 0) {
				rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
			} else {
				rlChild.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		// Outside group-click mode, the stored group and child indices pick the highlighted child;
		// with nothing stored, the first child of the first group is highlighted. Every other
		// child is recoloured by child parity alone, which replaces the group-based striping
		// above.
		if (!mEpubReader.isGroupClicked()) {
			int grp_Pos = preferences.getInt("grp_position", 0);
			int child_Pos = preferences.getInt("child_position", 0);
			if (groupPosition == grp_Pos && childPosition == child_Pos) {
				if (tvLastSelectedView != null) {
					tvLastSelectedView.setBackgroundColor((Color.TRANSPARENT));
				}
				if (btnLastOpenedRead != null)
					btnLastOpenedRead.setVisibility(View.INVISIBLE);
				rlChild.setBackgroundColor(Color.parseColor("#5F95F1"));
				btnReadDisplay.setVisibility(View.VISIBLE);
				// Recorded so the next row to take the highlight, group or child, can undo this
				// one.
				tvLastSelectedView = rlChild;
				btnLastOpenedRead = btnReadDisplay;
			} else {
				if (parity == 0) {
					rlChild.setBackgroundColor(Color.TRANSPARENT);
				} else {
					rlChild.setBackgroundColor(Color.parseColor("#E6E6E6"));
				}
				btnReadDisplay.setVisibility(View.INVISIBLE);
			}
		}
		
		// Uses the positions captured when the row was bound to find the chosen child, marks a
		// child as selected, then navigates to it.
		btnReadDisplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (subChapterList != null) {
					parentNav = parentChapterList.get(groupPosition);
					AdvNavPoint advNav = subChapterList.get(parentNav).get(childPosition);
					mEpubReader.setSwitchedFromEnhanced(true);
					selectedNavPoint = advNav;
					isChildSelected = true;
					onLoadWebViewForSpineNavigation();
				}

			}
		});

		return child;

	}

	@Override
	public int getChildrenCount(int position) {

		// Same lookup as getChild; the count is the size of that parent's list.
		return subChapterList.get(parentChapterList.get(position)).size();
	}

	@Override
	public Object getGroup(int position) {

		return parentChapterList.get(position);
	}

	@Override
	public int getGroupCount() {
		return parentChapterList.size();
	}

	@Override
	public long getGroupId(int arg0) {
		return arg0;
	}
	

	// Reuses the recycled view when one is given. Each call rebinds lessonText, lessonImage and
	// rlGroupParent to this row before the thumbnail is drawn.
	@Override
	public View getGroupView(final int groupPosition, boolean arg1, View parent, ViewGroup arg3) {

		if (parent == null) {
			LayoutInflater inflater = (LayoutInflater) mEpubReader.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			parent = inflater.inflate(R.layout.enhancedbook_parent_item, null);
		}

		lessonText = (TextView) parent.findViewById(R.id.tv_lesson);
		lessonImage = (ImageView) parent.findViewById(R.id.img_lesson);
		TextView tvName = (TextView) parent.findViewById(R.id.parent_navpoint_title);
		final Button btnReadDisplay = (Button) parent.findViewById(R.id.img_indicator);
		rlGroupParent = (LinearLayout) parent.findViewById(R.id.rl_group);
		parent.findViewById(R.id.ll_chapter);
		preferences.getInt(ENHANCED_BOOK_LAST_OPEN_GROUP_KEY, 0);

		Typeface tf = Typeface.createFromAsset(mEpubReader.getAssets(), "fonts/roboto_bold.ttf");
		tvName.setTypeface(tf);
		lessonText.setTypeface(tf);
		AdvNavPoint node = parentChapterList.get(groupPosition);
		String navPointName = node.getNavLabel().getText().getTilte();
		String coverImg = node.getPathCoverArt();
		// A cover path is resolved against the book's directory; a file that does not exist falls
		// back to the text badge, just as an empty path does.
		if (coverImg != null && coverImg.length() > 0) {
			lessonText.setText("00");
			lessonImage.setVisibility(View.VISIBLE);
			lessonText.setVisibility(View.INVISIBLE);
			String path = mEpubReader.manager.getDirectoryPath() + File.separator + coverImg;
			File f = new File(path);
			if (f.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				lessonImage.setImageBitmap(myBitmap);
				Log.d("ArtPath", "Path - " + path);
			} else {
				setNavPointThumbAsText(navPointName);
			}
		} else {
			setNavPointThumbAsText(navPointName);
		}

		// Unlike the child listener, this sets neither isChildSelected nor parentNav.
		btnReadDisplay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectedNavPoint = parentChapterList.get(groupPosition);
				mEpubReader.setSwitchedFromEnhanced(true);
				onLoadWebViewForSpineNavigation();

			}
		});

		// Odd groups get a light grey band and even groups stay transparent.
		int parity = (groupPosition % 2);
		if (parity != 0) {
			rlGroupParent.setBackgroundColor(Color.parseColor("#F2F2F2"));
		} else {
			rlGroupParent.setBackgroundColor(Color.TRANSPARENT);
		}

		// In group-click mode only grp_position counts: the matching group takes the highlight,
		// and the others return to their parity shade with the Read button hidden.
		if (mEpubReader.isGroupClicked()) {
			int grp_position = preferences.getInt("grp_position", 0);
			if (groupPosition == grp_position) {

				if (tvLastSelectedView != null) {
					tvLastSelectedView.setBackgroundColor((Color.TRANSPARENT));

				}
				if (btnLastOpenedRead != null)
					btnLastOpenedRead.setVisibility(View.INVISIBLE);
				rlGroupParent.setBackgroundColor(Color.parseColor("#5F95F1"));
				btnReadDisplay.setVisibility(View.VISIBLE);
				tvLastSelectedView = rlGroupParent;
				btnLastOpenedRead = btnReadDisplay;

			} else {
				if (parity != 0) {
					rlGroupParent.setBackgroundColor(Color.parseColor("#F2F2F2"));
				} else {
					rlGroupParent.setBackgroundColor(Color.TRANSPARENT);
				}
				btnReadDisplay.setVisibility(View.INVISIBLE);
			}

		}

		tvName.setText(navPointName);
		return parent;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	@Override
	public void onGroupCollapsed(int arg0) {
		super.onGroupCollapsed(arg0);
	}

	@Override
	public void onGroupExpanded(int arg0) {
		super.onGroupExpanded(arg0);

	}

	// Splits the selected href at "#": "ch1.xhtml#p3" gives file "ch1.xhtml" and anchor "#p3", and
	// the anchor is stored on the reader. Without "#" the anchor is cleared and the file part is
	// empty. The full href is tried first, then the file part alone; the result becomes the
	// reader's spine item before the fragment is replaced.
	@Override
	public void onLoadWebViewForSpineNavigation() {
		String href = selectedNavPoint.getNavContent().getSrc();
		String refName;
		if (href != null && href.length() > 0 && href.contains("#")) {
			System.out.println("EnhanceBookIndexListAdapter.onLoadWebViewForSpineNavigation() ref==>" + href);
			String[] strs = href.split("#");
			refName = strs[0];
			mEpubReader.setEnhancedAnchorLink("#" + strs[1]);
		} else {
			mEpubReader.setEnhancedAnchorLink(null);
			refName = "";
		}
		Itemref spineItemRef = null;
		try {
			// A thrown lookup is logged and handled like a null result, so the fallback still
			// runs.
			spineItemRef = mEpubManager.getSpineforAnchorLink(href);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (spineItemRef != null) {
			mEpubReader.mSpineItem = spineItemRef;
			mEpubReader.replaceWebviewFragment();

		} else {
			// fall back to the file part of the reference, without its anchor
			if (this.parentChapterList != null && this.parentChapterList.size() >= 0) {
				// The fragment is replaced here even if this second lookup returns null; only a
				// thrown exception skips it.
				try {
					spineItemRef = mEpubManager.getSpineforAnchorLink(refName);
					mEpubReader.mSpineItem = spineItemRef;
					mEpubReader.replaceWebviewFragment();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onLoadWebViewSetting() {

	}

	@Override
	public void onLoadWebviewForTOCItem(TOCItem url) {

	}
	
	@Override
	public void onLoadWebviewWithNBHNavigation(String url) {

	}

	// Ignores its anchorLink argument and rebuilds the anchor from selectedNavPoint's href; the
	// spine lookup uses the full href, anchor included.
	@Override
	public void onLoadWebviewWithAnchorLink(String anchorLink) {
		String href = selectedNavPoint.getNavContent().getSrc();
		String anchorText = null;
		if (href.contains("#")) {
			int index = href.lastIndexOf("#");
			// The anchor runs to the end of the href, e.g. "a.xhtml#sec2" gives "#sec2".
			// Without a '#', the anchor is set to null.
			anchorText = href.substring(index);

		}
		Itemref spineItemRef = mEpubManager.getSpineforAnchorLink(href);
		mEpubReader.setEnhancedAnchorLink(anchorText);
		mEpubReader.mSpineItem = spineItemRef;
		Log.d("List", mEpubReader.mSpineItem.getIdref() + "");
		Log.d("List", mEpubReader.mSpineItem.getProperties() + "");
		Log.d("List", mEpubReader.mSpineItem.getId() + "");
		Log.d("List", mEpubReader.mSpineItem.getLinear() + "");
		Log.d("List", mEpubReader.mSpineItem.getIndex() + "");
		mEpubReader.replaceWebviewFragment();
	}

	static class ViewHolder {

	}



	// Passes the first visible flat position to the pinned header list so it can update its
	// header; other list types are ignored.
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderExpListView) {
			((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	// Logs every parent label and each of its children under the PinnedList tag; it runs from the
	// constructor, so a key mapped to null would throw there.
	public void printMap(HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> map) {
		for (Map.Entry<AdvNavPoint, ArrayList<AdvNavPoint>> entry : map.entrySet()) {
			AdvNavPoint advPoint = entry.getKey();
			Log.d("PinnedList", "Parent - " + advPoint.getNavLabel().getText());
			ArrayList<AdvNavPoint> childList = map.get(advPoint);
			for (int i = 0; i < childList.size(); i++) {
				Log.d("PinnedList", "Parent - " + childList.get(i).getNavLabel().getText());
			}
		}
	}

}
