/*
 * Shows a book's bookmarks in a dialog-themed list and, when one is tapped, returns its chapter id
 * and selection range to the caller as the activity result. The edit button toggles a delete mode
 * held in mEditButtonClicked; while it is on, taps show a message instead of returning. Across a
 * configuration change, the edit state and the adapter's visible holder reach the new instance
 * through MyBackup, which onRetainNonConfigurationInstance hands out and onCreate reads back.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.Constants;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.BookmarksAdapter;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.Locale;

public class BookmarkActivity extends Activity {
	public ListView mList;
	private Button btnEdit;
	private boolean mShowIcon = false;
	/**
	 * -1 means normal mode and 0 means edit mode; onClick flips between just these two values.
	 */
	private int mEditButtonClicked = -1;
	public static AWSEvents awsEvents;
	private String bookid;
	BookmarksAdapter adapter;
	private TextView bookmark_head;
	public AppnameReaderAnalytics awsreaderanalytics;

	/**
	 * Any value other than 0 shows the delete label, so -1 gives the normal look.
	 */
	private void changeButtonText(int btnClick) {
		if (btnClick == 0) {
			btnEdit.setText(R.string.btn_txt_done);
			btnEdit.setBackgroundResource(R.drawable.delete_button_bg);
		} else {
			btnEdit.setText(R.string.btn_txt_delete);
			btnEdit.setBackgroundResource(R.drawable.button_bg);
		}
	}

	/**
	 * Clearing the visible holder drops the row state the adapter kept, and then the list is
	 * redrawn.
	 */
	private void refreshList(boolean showIcon, ListView list) {
		adapter.setVisibleHolder(null);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Hands the bookmark position back as RESULT_OK and closes; the percent key carries the
	 * selection range string, not a number.
	 */
	void returnSelection(String opfID, String rangeStr) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra(Constants.BUNDLE_CHAPTER_ID, opfID);
		resultIntent.putExtra(Constants.BUNDLE_CHAPTER_PERCENT, rangeStr);
		setResult(RESULT_OK, resultIntent);
		finish();

	}

	public void onClick(View v) {

		if (v.getId() == R.id.edit_bookmarks) {

			// Example: from -1 a click sets 0 and shows icons; a second click sets -1 again.
			if (mEditButtonClicked != 0) {
				mEditButtonClicked = 0;
				mShowIcon = true;
			} else {
				mEditButtonClicked = -1;
				mShowIcon = false;
			}

			changeButtonText(mEditButtonClicked);
			refreshList(mShowIcon, mList);
		}
	}

	/**
	 * Plain holder for the state that must outlive this activity instance during a configuration
	 * change.
	 */
	class MyBackup {
		Object backupHolder;
		ListView list;
		Boolean showIcon = false;
		int editButtonClicked = -1;

		/**
		 * Returns itself so the call can be chained right after construction.
		 */
		MyBackup setState(boolean showIcon, Object backupHolder,
				ListView list, int editButtonClicked) {
			this.showIcon = showIcon;
			this.backupHolder = backupHolder;
			this.list = list;
			this.editButtonClicked = editButtonClicked;
			return this;
		}

		public Object getBackupHolder() {
			return backupHolder;
		}

		public Boolean getShowIcon() {
			return showIcon;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// The theme is set before super.onCreate and setContentView so the dialog style applies to
		// the window being built.
		setTheme(R.style.epub_toc_dialog);
		super.onCreate(icicle);
		setContentView(R.layout.bookmarks);
		// A transparent background, top gravity and wrapped width make the list sit as a panel at
		// the top of the screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.TOP);

		// for analytics
		BookmarkActivity.awsEvents = AWSEvents.getInstance(this);
		this.awsreaderanalytics = new AppnameReaderAnalytics(awsEvents, this);

		btnEdit = (Button) findViewById(R.id.edit_bookmarks);
		mList = (ListView) findViewById(android.R.id.list);
		bookmark_head = (TextView) findViewById(R.id.bookmark_textview_head);
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/roboto_bold.ttf");
		bookmark_head.setTypeface(face);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras; getExtras returns null otherwise and this line
		// throws.
		bookid = extras.getString("bookid");
		setTitle(extras.getString("bookname"));
		MyBackup myBackup = (MyBackup) getLastNonConfigurationInstance();
		// The adapter is a field of this new instance, so it must exist before restoring state.
		adapter = new BookmarksAdapter(this, bookid, awsreaderanalytics);
		// Restores the previous instance's edit mode and button look; the list view passed on is
		// this instance's, since the old one belonged to the destroyed layout.
		if (myBackup != null) {
			mShowIcon = myBackup.getShowIcon();
			adapter.setVisibleHolder(myBackup.getBackupHolder());
			adapter.setList(mList);
			mEditButtonClicked = myBackup.editButtonClicked;
			changeButtonText(mEditButtonClicked);
		}
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				// A tap returns a bookmark only outside edit mode; position indexes the adapter's
				// bookmark_list directly.
				if (mEditButtonClicked != 0) {
					EpubSelectionItem selection = adapter.bookmark_list.get(position);

					String opfID = selection.getOpfId();
					String rangeStr = selection.getSelectionRange();


					returnSelection(opfID, rangeStr);
					if (Logger.isDebugLevel())
						Log.i("BookmarkActivity", "List Has been clicked");
				} else {
					Toast.makeText(BookmarkActivity.this, R.string.exit_mode,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onPause is called");
		super.onPause();
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	protected void onResume() {
		// Any right-to-left default locale is replaced by Arabic before the screen resumes, and
		// later checks then see Arabic as the default.
		if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
				== View.LAYOUT_DIRECTION_RTL) {
			setLanguage(BookmarkActivity.this,"ar");
		}

		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onResume is called");
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The superclass result is discarded; only MyBackup is returned.
		super.onRetainNonConfigurationInstance();
		MyBackup myBackup = new MyBackup();
		myBackup.setState(mShowIcon, adapter.getVisibleHolder(), mList,
				mEditButtonClicked);
		return myBackup;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (Logger.isDebugLevel())
			Log.i("BookmarkActivity", "onStop is called");
		super.onStop();
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void setLanguage(Context context, String language) {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		// A copy is edited so the current configuration object stays unchanged until
		// updateConfiguration applies the new one.
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		config.setLayoutDirection(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(locale);
			context.createConfigurationContext(config);
		}
	}


}
