/*
 * A confirmation dialog that offers to jump to the last synced reading position of the book
 * currently open in the reader. The saved position is looked up once, either in the context
 * constructor used by newInstance or in onAttach when the framework re-creates the fragment with
 * the no-argument constructor. Pressing OK turns that position into a bookmark-type selection map
 * and relays it to the hosting EPUBReader through onNavigate. The dialog shows itself inside
 * onCreateDialog and raises isDialogShown there.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.animation.Animator;
import android.app.Activity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.TOCItem;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class LastReadPageNavigateDialog extends DialogFragment implements EpubSelectionListener {

	/**
	 * Set to true by onCreateDialog; within this class only setDialogShown clears it, so
	 * dismissing the dialog leaves it true.
	 */
	private boolean isDialogShown = false;
	private Context mContext;
	public EpubSelectionListener mEpubSelectionListener;
	private EPUBReader reader;
	private EpubSelectionItem item;
	private EPUBManager manager;

	public LastReadPageNavigateDialog() {
	}

	/**
	 * The context must be the EPUBReader activity, or the casts throw ClassCastException. The last
	 * sync page is fetched now and may be null, in which case OK navigates nowhere.
	 */
	public LastReadPageNavigateDialog(Context context) {
		mContext = context;
		reader = (EPUBReader)context;
		mEpubSelectionListener = (EpubSelectionListener) reader;
		manager = reader.manager;
		item = manager.getLastSyncPage(manager.getShelfItem().getId());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A null mContext means the no-argument constructor ran, so the fragment is being
		// re-created and its fields are rebuilt from the activity it is attached to.
		if (mContext == null) {
			mContext = activity;
			reader = (EPUBReader) activity;
			mEpubSelectionListener = (EpubSelectionListener) reader;
			// A re-created fragment is attached inside the reader's super.onCreate, before
			// reader.manager is set.
			manager = EPUBManager.getInstance();
			item = manager.getLastSyncPage(manager.getShelfItem().getId());
		}
	}

	/**
	 * Create a new instance of LastReadPageNavigateDialog, providing "num" as an
	 * argument.
	 */
	public static LastReadPageNavigateDialog newInstance(Context context,int num) {
		// This constructor fills every field immediately, so onAttach later skips its rebuild
		// branch for this instance.
		LastReadPageNavigateDialog f = new LastReadPageNavigateDialog(context);

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	private void onClickCancel() {
		dismiss();
	}

	private void onClickOk() {
		// With no saved position there is nothing to navigate to, and the button click only closes
		// the dialog.
		if (item != null) {
			HashMap<String, String> selectionDetails = new HashMap<String, String>();
			selectionDetails.put("selectionType",
					Integer.toString(EpubSelectionItem.SELECTION_TYPE_BOOKMARK));
			// The saved selection range is sent under the percentage key; the reader's onNavigate
			// is what interprets it.
			selectionDetails.put("selectionPercentage", item.getSelectionRange());
			selectionDetails.put("opfId", item.getOpfId());
			onNavigate(selectionDetails);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public boolean isDialogShown() {
		return isDialogShown;
	}

	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		return super.onCreateAnimator(transit, enter, nextAnim);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setCancelable(false) below stops the back key and outside touches from closing the
		// dialog, so only OK or Cancel can end it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext, 2);

		// set dialog message

		alertDialogBuilder
				.setMessage(R.string.last_read_string)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								onClickOk();
							}
						});

		// Cancel closes the dialog without navigating.
		alertDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// The dialog is shown here as well as being returned to the framework, and the flag is
		// raised at the same time.
		alertDialog.show();
		isDialogShown = true;

		return alertDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * onDelete and both onNavigateTOC overloads are empty because the fragment implements the
	 * listener only to relay onNavigate.
	 */
	@Override
	public void onDelete(EpubSelectionItem item, int selectionType,String epubId) {

	}

	/**
	 * Forwards the map to the reader activity; with no listener the request is dropped.
	 */
	@Override
	public void onNavigate(HashMap<String, String> selectionDetails) {
		if (mEpubSelectionListener != null) {
			mEpubSelectionListener.onNavigate(selectionDetails);
		}
	}

	public void setDialogShown(boolean isDialogShown) {
		this.isDialogShown = isDialogShown;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void onNavigateTOC(BaseItem item) {

	}

	@Override
	public void onNavigateTOC(TOCItem item) {

	}
}
