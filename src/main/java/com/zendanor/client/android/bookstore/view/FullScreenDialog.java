/*
 * Builds one full-screen store dialog whose content is picked by an integer id given at
 * construction. setView runs once from each constructor and switches on that id. Depending on the
 * id, it inflates a layout, fills a sort list or a category tree from adapters, or loads a local
 * HTML asset into a WebView, choosing the Spanish asset when the default locale language is "es".
 * It then wires the shared back and close buttons. Those buttons, the category apply text and
 * onBackPressed all change static state on BaseActivity before dismissing: the filter map, the
 * account-dialog flag, Back_key, and the bookshelf flag kept in the "account" shared preferences.
 */
package com.zendanor.client.android.bookstore.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;
import com.zendanor.elsapac.android.ebookstore.R;

import java.util.Locale;

public class FullScreenDialog extends Dialog  {
	/**
	 * Selects the screen that setView builds. Ids with no case in the switch, such as
	 * SCREEN_BOOK_INFO and DOWNLOAD_CATEGORY, leave the dialog with no content view and no
	 * listeners.
	 */
	private int dialogId;
	private Context context;
	/**
	 * Read in onStart to decide whether the back button shows. Only the four-argument constructor
	 * can make it true.
	 */
	public boolean showBack;
	/**
	 * Assigned only for the about, FAQ, terms and privacy screens. It stays null for every other
	 * id, so onStart and enableBackButton then leave the button alone.
	 */
	private Button back;
	public SortingAdapter sorting;
	public CategoryAdapter category;
	/**
	 * Outer dialog that callers may set. The close and apply handlers dismiss it along with this
	 * one when it is non-null.
	 */
	public Dialog dialog;

	public final static int SCREEN_ACCOUNT = 1;
	public final static int SCREEN_NEW_ACCOUNT = 2;
	public final static int SCREEN_ABOUT_US = 3;
	public final static int SCREEN_FAQ = 4;
	public final static int SCREEN_DOWNLOAD_SORT = 5;
	public final static int SCREEN_SORT = 6;
	
	public final static int SCREEN_CATEGORY = 7;
	public final static int SCREEN_BOOK_INFO = 8;
	public final static int DOWNLOAD_CATEGORY = 9;
	public final static int SEARCH = 10;
	public final static int TERMS_OF_USE = 11;
	public final static int PRIVACY_POLICY = 12;

	/**
	 * Fields are set before setView because the switch reads dialogId and context. At this point
	 * both adapter fields are still null, so both adapters are always created.
	 */
	public FullScreenDialog(Context context, int dialogId) {
		super(context, R.style.store_full_screen_dialog);
		showBack = false;
		this.context = context;
		this.dialogId = dialogId;
		if (category == null)
			category = new CategoryAdapter(context);
		if (sorting == null)
			sorting = new SortingAdapter(context);

		setView();
	}

	public FullScreenDialog(Context context, int dialogId, int sortOrder) {
		super(context, R.style.store_full_screen_dialog);
		showBack = false;
		this.context = context;
		this.dialogId = dialogId;
		if (category == null)
			category = new CategoryAdapter(context);
		if (sorting == null)
			sorting = new SortingAdapter(context);
			
		setView();
	}
	
	/**
	 * isFromBackKey becomes showBack, which is the only way the back button starts visible.
	 */
	public FullScreenDialog(Context context, int dialogId, int sortOrder, boolean isFromBackKey) {
		super(context, R.style.store_full_screen_dialog);
		showBack = isFromBackKey;
		this.context = context;
		this.dialogId = dialogId;
		if (category == null)
			category = new CategoryAdapter(context);
		if (sorting == null)
			sorting = new SortingAdapter(context);

		setView();
	}

	/**
	 * Returns the app_version string resource followed by a fixed name and code, for example
	 * prefix + "8.0.0 (28)". The FAQ page script uses this text.
	 */
	private String getAppVersion() {

		String versionName = "";
		int versionCode = 0;
		try {
			versionCode = 28;
			versionName = "8.0.0";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getContext().getResources().getString(R.string.app_version)
				+ versionName + " (" + versionCode + ")";
	}

	private void setView() {

		View view = null;
		LayoutInflater inflater = null;

		WebView webView;
		String path;

		switch (dialogId) {

	
		// The account and download-sort screens share one layout and get no extra wiring beyond
		// the common buttons.
		case SCREEN_ACCOUNT:
		case SCREEN_DOWNLOAD_SORT:

			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.store_account, null);
			break;

		case SCREEN_NEW_ACCOUNT:

			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.fullscreen_register, null);
			break;

		case SEARCH:

			if (Logger.isDebugLevel()) {
				Log.d("TestDialogWidth", "brightnessLevel" + ":-");
			}

			inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.search_dialog, null);

			// Anchors the search dialog to the top of the window instead of the style's default
			// position.
			getWindow().setGravity(Gravity.TOP);

			break;

		case SCREEN_SORT:

			view = LayoutInflater.from(context).inflate(R.layout.store_home_sort, null);
			// This local ListView stays in scope for the rest of the switch block. That is why the
			// category case writes this.category to reach the adapter field.
			ListView category = (ListView) view
					.findViewById(R.id.store_sort_list);
			category.setAdapter(sorting);
			break;

		case SCREEN_CATEGORY:

			view = LayoutInflater.from(context).inflate(R.layout.store_home_category, null);

			ExpandableListView category1 = (ExpandableListView) view
					.findViewById(R.id.store_category_list);
			category1.setAdapter(this.category);
			
			TextView category_apply = (TextView) view
					.findViewById(R.id.fullscreen_dialog_apply_text);

			if (category_apply != null) {
				category_apply
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (Logger.isDebugLevel()) {
									Log.d("Login",
											"onClick of close from FullScreenDialog:");
								}
								
								
								// Pushes BaseActivity.map through updateFilterData, then closes
								// the outer dialog and this one. The close button repeats these
								// same steps.
								BaseActivity.updateFilterData(BaseActivity.map);
								
								
								if (dialog != null) {
									dialog.dismiss();
								}
								
								
								BaseActivity.setAccountDialogIsVisible(false);
								
								FullScreenDialog.this.dismiss();

							}

						});
			}

			break;

		case SCREEN_ABOUT_US:
			view = LayoutInflater.from(context).inflate(
					R.layout.store_webview, null);
			back = (Button) view
					.findViewById(R.id.fullscreen_dialog_back_button);
			String language = Locale.getDefault().getLanguage();
			((TextView) view.findViewById(R.id.fullscreen_dialog_title))
					.setText(R.string.txt_aboutus);

			webView = ((WebView) view
					.findViewById(R.id.fullscreen_dialog_webview));
			// Suppress the long-press menu on the web content
			webView.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                    return true;
	            }});
			 // Any Spanish default locale, regional ones included since only the language code is
			 // compared, gets the -es asset. Every other language gets the English page.
			 if (language.contentEquals("es")) {
					path = "file:///android_asset/aboutus-es.html";
					} else {
					path = "file:///android_asset/aboutus.html";
					} 
			webView.loadUrl(path);
			break;

		case SCREEN_FAQ:
			view = LayoutInflater.from(context).inflate(
					R.layout.store_webview, null);
			TextView title = (TextView) view
					.findViewById(R.id.fullscreen_dialog_title);
			back = (Button) view
					.findViewById(R.id.fullscreen_dialog_back_button);
			title.setText(context.getResources().getString(R.string.txt_faq)
					+ "   ");
			webView = ((WebView) view
					.findViewById(R.id.fullscreen_dialog_webview));
			webView.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                    return true;
	            }});
		
			// JavaScript must be on for the script below to run in the page.
			webView.getSettings().setJavaScriptEnabled(true);
			// Fills the app version into the page once it has loaded
			final String script = "javascript:replace('app_version', '"
					+ getAppVersion() + "')";

			// The script runs after the page finishes loading, so it calls the page's replace
			// function with 'app_version' and the version text only once that function exists.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					view.loadUrl(script);
				}
			});
					  // The FAQ screen shows the system-requirements asset, chosen by the same
					  // "es" check as the other pages.
					  if (Locale.getDefault().getLanguage().contentEquals("es")) {
						   path = "file:///android_asset/systemRequirement-es.html";
							} else {
					   path = "file:///android_asset/systemRequirement.html";
					  }
			webView.loadUrl(path);
			
			break;

		case TERMS_OF_USE:
			view = LayoutInflater.from(context).inflate(
					R.layout.store_webview, null);
			back = (Button) view
					.findViewById(R.id.fullscreen_dialog_back_button);
			((TextView) view.findViewById(R.id.fullscreen_dialog_title))
					.setText(R.string.store_menu_terms);

			webView = ((WebView) view
					.findViewById(R.id.fullscreen_dialog_webview));
			webView.setOnLongClickListener(new View.OnLongClickListener() {
	            @Override
	            public boolean onLongClick(View v) {
	                    return true;
	            }});
			// Keeps links tapped in the terms page inside this WebView.
			webView.setWebViewClient(new AboutusWebViewClient());
			
			if (Locale.getDefault().getLanguage().contentEquals("es")) {
				  path = "file:///android_asset/termsOfUse-es.html";
					} else {
					path = "file:///android_asset/termsOfUse.html";
					}

			webView.loadUrl(path);
			break;
		case PRIVACY_POLICY:
			view = LayoutInflater.from(context).inflate(R.layout.store_webview,
					null);
			back = (Button) view
					.findViewById(R.id.fullscreen_dialog_back_button);
			((TextView) view.findViewById(R.id.fullscreen_dialog_title))
					.setText(R.string.txt_privacy_policy);

			webView = ((WebView) view
					.findViewById(R.id.fullscreen_dialog_webview));
			webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                        return true;
                }});
			webView.setWebViewClient(new AboutusWebViewClient());
			// The privacy policy has a single asset, with no locale choice.
			path = "file:///android_asset/privacyPolicy.html";
			webView.loadUrl(path);
			break;

		}

		// view is null only for ids with no case, and then nothing further is wired.
		if (view != null) {
			// Set Content View in the Dialog
			setContentView(view);

			// Handle button clicks
			Button button = (Button) view
					.findViewById(R.id.fullscreen_dialog_back_button);
			if (button != null) {
				button.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Logger.isDebugLevel()) {
							Log.d("Login",
									"onClick of back from FullScreenDialog:");
						}
						
						// While subcategories are shown, back returns to the top-level list ("0")
						// and keeps the dialog open. This cast requires the dialog's context to be
						// a BaseActivity.
						if (CategoryAdapter.saubcategoriesVisible) {
							((BaseActivity) context).showSubCategory("0");
							CategoryAdapter.saubcategoriesVisible = false;
						}
				
						else { if(BaseActivity.Back_key){
			         			 BaseActivity.Back_key=false;
			         		 SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
			         		 SharedPreferences.Editor editor = sharedPreferences.edit();
			         		 if(sharedPreferences.getBoolean(BaseActivity.bookshelfBool, false)) {
			         		 editor.putBoolean(BaseActivity.bookshelfBool,false);	 
								
			         		 editor.apply();
			         		}
			         	   }
				            BaseActivity.setAccountDialogIsVisible(false);
						dismiss();}

					}

				});
			}

			// Handle Close clicks
			ImageButton closebutton = (ImageButton) view
					.findViewById(R.id.fullscreen_dialog_close_button);
			if (closebutton != null) {
				closebutton
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (Logger.isDebugLevel()) {
									Log.d("Login",
											"onClick of close from FullScreenDialog:");
								}
								
								
								BaseActivity.updateFilterData(BaseActivity.map);
								
								if (dialog != null) {
									dialog.dismiss();
								}
								
								BaseActivity.setAccountDialogIsVisible(false);
								FullScreenDialog.this.dismiss();

							}

						});

			}
		}
	}

	public int getDialogId() {
		return this.dialogId;

	}

	/**
	 * INVISIBLE, not GONE, keeps the back button's space in the layout when it is hidden.
	 */
	@Override
	protected void onStart() {

		if (back != null) {
			back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
			super.onStart();

		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

    /**
     * Does the same Back_key and bookshelf reset as the back button, but saves with commit, which
     * writes synchronously. It clears the account-dialog flag only when Back_key was set, then
     * lets Dialog handle the back press.
     */
    public void onBackPressed() {
    	if(BaseActivity.Back_key){
        	 BaseActivity.Back_key=false;
        	 
    		 SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    		 SharedPreferences.Editor editor = sharedPreferences.edit();
    		 if(sharedPreferences.getBoolean(BaseActivity.bookshelfBool, false)) {
    		 editor.putBoolean(BaseActivity.bookshelfBool,false);	 			
    		 editor.commit();
    		}
                 BaseActivity.mAccountDialogIsVisible = false;
        }
    	
    	 super.onBackPressed();
    	}

	/**
	 * Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void enableBackButton(int enable) {

		if (back != null) {
			back.setVisibility(enable);
		}

	}

	public void dismiss() {

		super.dismiss();
	}

	/**
	 * Loads every navigated URL inside the same WebView and returns true, so links never leave the
	 * dialog. Each URL is logged.
	 */
	private class AboutusWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.e("url", "url=" + url);
			return true;

		}

	}
}
