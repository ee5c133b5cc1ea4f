/*
 * Wraps the note footer inside a header/footer layout. The constructor finds the footer and binds
 * seven highlight-option image views and three action buttons. It tags each of them with a keyed
 * value that a click handler can read back. Callers can then attach one shared click listener to
 * all ten views, or a separate listener to the footer container, and can hide or show the
 * highlight options as a group. BookmarkCheck and both listener methods use fields that only the
 * constructor's call to initializeButtonViews fills in.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.reader.R;

public class TabHeaderFooterView {

	private View mFooterView;
	public boolean isEditMode = false;
	public boolean isCancel = false;
	
	public ImageView mColorButtonVoilet, mColorButtonBlue, mColorButtonGreen, mColorButtonYellow,
	mColorButtonRed, mColorButtonUnderLine, mColorButtonAll;
	public Button mEditbutton,mDeleteButton,mCancel;
	
	public TabHeaderFooterView(View headerFooterView) {
		// The footer is looked up inside the passed view, so that view must contain
		// noteUI_footer_view. Every later lookup searches only within this footer.
		mFooterView = headerFooterView.findViewById(R.id.noteUI_footer_view);
		initializeButtonViews();
	}
	
	/**
	 * Passing true hides all seven highlight options with GONE, so they take no layout space, and
	 * false makes them visible again. The edit, delete and cancel buttons keep their current
	 * visibility.
	 */
	public void BookmarkCheck(boolean ischeck){
		int visiblity ;
		if(ischeck){
			visiblity = View.GONE;
		}else{
			visiblity = View.VISIBLE;
		}
		mColorButtonVoilet.setVisibility(visiblity);
		mColorButtonBlue.setVisibility(visiblity);
		mColorButtonGreen.setVisibility(visiblity);
		mColorButtonYellow.setVisibility(visiblity);
		mColorButtonRed.setVisibility(visiblity);
		mColorButtonUnderLine.setVisibility(visiblity);
		mColorButtonAll.setVisibility(visiblity);
	}
	public void initializeButtonViews() {
		
		mColorButtonVoilet = (ImageView)  mFooterView.findViewById(R.id.hilight_color1);
		// The keyed setTag form needs a key that is an application resource id, so the
		// EpubSelectionListener constants must stay such ids or this call throws.
		mColorButtonVoilet.setTag(EpubSelectionListener.VIEW_COLOR_CODE1,
				"#dfbdf9");
		mColorButtonBlue = (ImageView)  mFooterView.findViewById(R.id.hilight_color2);
		mColorButtonBlue.setTag(EpubSelectionListener.VIEW_COLOR_CODE2,
				"#78b4f3");
		mColorButtonGreen = (ImageView)  mFooterView.findViewById(R.id.hilight_color3);
		mColorButtonGreen.setTag(EpubSelectionListener.VIEW_COLOR_CODE3,
				"#91ec88");
		mColorButtonYellow = (ImageView)  mFooterView.findViewById(R.id.hilight_color4);
		mColorButtonYellow.setTag(EpubSelectionListener.VIEW_COLOR_CODE4,
				"#ffff55");
		mColorButtonRed = (ImageView)  mFooterView.findViewById(R.id.hilight_color5);
		mColorButtonRed.setTag(EpubSelectionListener.VIEW_COLOR_CODE5,
				"#ff5b3b");
		mColorButtonUnderLine = (ImageView)  mFooterView.findViewById(R.id.hilight_underline);
		mColorButtonUnderLine.setTag(EpubSelectionListener.VIEW_COLOR_CODE6,
				"underline");
		mColorButtonAll = (ImageView)  mFooterView.findViewById(R.id.hilight_color_all);
		mColorButtonAll.setTag(EpubSelectionListener.VIEW_COLOR_CODE7,
				"all_color");
		mEditbutton = (Button) mFooterView.findViewById(R.id.editbutton);
		mEditbutton.setTag(EpubSelectionListener.VIEW_EDIT_BUTTON,
				"edit");
		mDeleteButton = (Button) mFooterView.findViewById(R.id.deletebutton);
		mDeleteButton.setTag(EpubSelectionListener.VIEW_DELETE_BUTTON,
				"delete");
		mCancel = (Button) mFooterView.findViewById(R.id.cancelbutton);
		mCancel.setTag(EpubSelectionListener.VIEW_CANCEL_BUTTON,
				"cancel");
	}
	
	

	public void setListenerToFooterView(View.OnClickListener onClickListener) {
		// One listener receives clicks from all ten views, so it has to tell them apart, for
		// example by the keyed tags set in initializeButtonViews.
		mColorButtonVoilet.setOnClickListener(onClickListener);
		mColorButtonBlue.setOnClickListener(onClickListener);
		mColorButtonRed.setOnClickListener(onClickListener);
		mColorButtonYellow.setOnClickListener(onClickListener);
		mColorButtonUnderLine.setOnClickListener(onClickListener);
		mColorButtonGreen.setOnClickListener(onClickListener);
		mColorButtonAll.setOnClickListener(onClickListener);
		mEditbutton.setOnClickListener(onClickListener);
		mCancel.setOnClickListener(onClickListener);
		mDeleteButton.setOnClickListener(onClickListener);
	}
	
	
	public void setListenerToheaderFooterView(View.OnClickListener  onClickListener){
		// Only the footer container gets this listener; clicks on its child buttons still go to
		// their own listeners.
		mFooterView.setOnClickListener(onClickListener);
	}
	

}
