package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Meta;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Entry point of the EPUB reader: what the bookshelf, the catalogue and the journals start with a
 * book. It parses the unpacked book through EPUBManager in ReadBook, then opens EPUBReader for a
 * reflowable book or EPUB3Reader for a fixed-layout one.
 */
public class ReaderActivity extends Activity {

	private static final String TAG = "ReaderBase";
	/** The fixed-layout reader, named so that this class builds without it. */
	private static final String EPUB3_READER = "com.zendanor.client.android.bookstore.reader.activity.EPUB3Reader";

	/** Id of the book being read; its key is looked up under this id. */
	public static String bookId;
	public static Context mContextEnhanced;
	private static ShelfItem shelfItem;

	public static ShelfItem getShelfItem() {
		return shelfItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new ProgressBar(this));
		mContextEnhanced = getApplicationContext();
		Intent intent = getIntent();
		Serializable item = intent.getSerializableExtra(Constants.INTENT_OPEN_BOOK_SHELF);
		if (!(item instanceof ShelfItem)) {
			item = intent.getSerializableExtra(Constants.KEY_MYBOOKSHELF_ITEM);
		}
		bookId = intent.getStringExtra(Constants.KEY_BOOK_ID);
		if (item instanceof ShelfItem) {
			shelfItem = (ShelfItem) item;
		} else {
			String catalogId = intent.getStringExtra(Constants.INTENT_OPEN_BOOK_CATALOG);
			shelfItem = BookstoreClient.getInstance(this).getBookItemFromBooksTable(
					catalogId != null ? catalogId : bookId);
		}
		if (shelfItem == null) {
			showAlert(getString(R.string.book_not_available_pls_dwnld_again), getString(R.string.error));
			return;
		}
		if (bookId == null) {
			bookId = shelfItem.getId();
		}
		new ReadBook().execute();
	}

	/**
	 * A book whose rendition:layout is pre-paginated is shown page by page by EPUB3Reader.
	 */
	private static boolean isFixedLayout(EPub book) {
		if (book == null || book.getContent() == null || book.getContent().getMetadata() == null) {
			return false;
		}
		List<Meta> metas = book.getContent().getMetadata().getMetas();
		if (metas != null) {
			for (Meta meta : metas) {
				if ("rendition:layout".equalsIgnoreCase(meta.getProperty())
						&& "pre-paginated".equalsIgnoreCase(meta.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	private void openReader() {
		EPUBManager manager = EPUBManager.getInstance();
		Intent reader = new Intent(this, EPUBReader.class);
		if (isFixedLayout(manager.getEPub())) {
			reader.setClassName(this, EPUB3_READER);
		}
		reader.putExtras(getIntent());
		reader.putExtra("book_title", shelfItem.getBookTitle());
		startActivity(reader);
		finish();
	}

	public void showAlert(String message, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Parses the book in the background; a missing container, OPF or NCX file of a book read
	 * before leads to deleting the unpacked copy and reading it again.
	 */
	public class ReadBook extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				EPUBManager.getInstance().init(shelfItem, this);
			} catch (Exception e) {
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				openReader();
				return;
			}
			Log.d(TAG, "Exception" + result);
			String errorMessage = result.getMessage();
			if (errorMessage == null) {
				showAlert(getString(R.string.unable_to_open_pls_delete_and_dwnld_again), getString(R.string.error));
			} else if (errorMessage.contains("Epub File Not Available")) {
				showAlert(getString(R.string.book_not_available_pls_dwnld_again), getString(R.string.error));
			} else if (errorMessage.contains("Memory Not Available")) {
				showAlert(getString(R.string.no_space_left_on_device), getString(R.string.error));
			} else if (errorMessage.contains("Container File Not Available")
					|| errorMessage.contains("OPF File Not Available")
					|| errorMessage.contains("NCX File Not Available")) {
				if (shelfItem.getReadCount() > 0) {
					loadBookAgain();
				} else {
					showAlert(getString(R.string.book_cant_open), getString(R.string.error));
				}
			} else {
				showAlert(getString(R.string.unable_to_open_pls_delete_and_dwnld_again), getString(R.string.error));
			}
		}

		/**
		 * Reading starts again only if the whole unpacked directory was deleted.
		 */
		private void loadBookAgain() {
			GoogleVersionPreferences preferences = GoogleVersionPreferences.getGoogleAppVersion(ReaderActivity.this);
			String uid = shelfItem.getId().contains("_") ? preferences.getcpUid() : preferences.getuId();
			String containerPath = getExternalFilesDir(null).getAbsolutePath() + File.separatorChar + "book"
					+ File.separatorChar + uid + File.separatorChar + shelfItem.getId();
			Log.i(TAG, "Path to delete::" + containerPath);
			if (EPUBManager.getInstance().deleteDir(new File(containerPath))) {
				new ReadBook().execute();
			} else {
				showAlert(getString(R.string.book_cant_open), getString(R.string.error));
			}
		}
	}
}
