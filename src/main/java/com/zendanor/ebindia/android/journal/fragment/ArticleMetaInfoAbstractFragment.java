/*
 * Shows one article's title, a journal line, extra info and abstract, and runs a single button
 * that downloads the article, cancels the download or opens the file. The item, journal id,
 * context and service client arrive through createInstance as static fields, so createInstance
 * must run before the view is built. Each click rereads the item's status from SQLite storage,
 * then starts ArticleDownloadService, asks to cancel, or hands the file to a PDF or EPUB reader.
 * Local broadcasts from the download side change the button label; the receivers are registered in
 * onStart and unregistered in onStop.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.soldebex.SoldeBexActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ArticleMetaInfoAbstractFragment extends Fragment {

    TextView titleView, authorView, journalInfoView;
    WebView articleWebView;
    Button readFullButton;
    /**
     * Static, so every instance shares the item from the last createInstance call; click handlers
     * replace it with the copy freshly read from storage before opening or downloading.
     */
    static ShelfItem currentItem;
    private static Context mContext;
    private static String mJournalID = "";
    /**
     * Key and IV strings that openArticle reads from the pending-download preferences; when no
     * entry exists for the item they keep their earlier values, which start as null.
     */
    private String key_string,iv_string;
    RelativeLayout mainLayout;
    private RefreshArticleReceiver refreshReceiver;
    private UrlNotFoundReceiver urlNotFoundReceiver;
    private ConnectionChange connectionChange;
    /**
     * Client whose loginlevel setting chooses the PDF password path in openArticle.
     */
    private static ServiceClient mClient;
    /**
     * Holds per-item entries keyed by id and format, which openArticle splits into key and IV.
     */
    protected SharedPreferences pendingDownloadPrefs;

    /**
     * Keeps the arguments in static fields rather than a Bundle and returns a bare fragment; the
     * view code reads these statics, so this call must come before the fragment's view is created.
     */
    public static ArticleMetaInfoAbstractFragment createInstance(ShelfItem eachItem, String mBookId, Context context, ServiceClient serviceClient) {
        currentItem = eachItem;
        mJournalID = mBookId;
        mContext = context;
        mClient = serviceClient;
        return new ArticleMetaInfoAbstractFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.article_meta_info_abstract, container, false);
        // The receivers are created here and registered in onStart, which the fragment lifecycle
        // runs after onCreateView, so they exist by the time registration happens.
        refreshReceiver = new RefreshArticleReceiver();
        urlNotFoundReceiver = new UrlNotFoundReceiver();
        connectionChange=new ConnectionChange();
        pendingDownloadPrefs = getActivity().getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        Log.e("Fragement", "onCreateView ");
        init(view);
        // init must come first, because readArticle attaches its listener to the button that init
        // looks up.
        readArticle();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", " onDestroyView on summary fragment");

    }


    @Override
    public void onPause() {
        super.onPause();
        Log.e("Fragement", "onPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("Fragement", "onResume ");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.e("Fragement", "onStart ");
        try {
            // Each receiver listens for one action: download progress, a missing download URL, or
            // a lost connection; the null checks skip any receiver that onCreateView has not
            // created.
            if (refreshReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("article_downloading"));
            }
            if (urlNotFoundReceiver != null) {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(urlNotFoundReceiver, new IntentFilter("article_urlnot_found"));

            }
            if(connectionChange != null){
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectionChange,new IntentFilter("article_no_connection"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("Fragement", "onStop ");
        // Matches the registration in onStart, so labels change only while the fragment is
        // started; if a call throws, the exception is printed and the later unregister calls in
        // the try are skipped.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(urlNotFoundReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectionChange);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(View view) {
        titleView = view.findViewById(R.id.tv_article_title);
        authorView = view.findViewById(R.id.tv_article_author);
        journalInfoView = view.findViewById(R.id.tv_article_j_v_name);
        readFullButton = view.findViewById(R.id.btn_read_full_article);
        articleWebView = view.findViewById(R.id.webview_article);
        mainLayout = view.findViewById(R.id.mainrlt);
        titleView.setText(currentItem.getName());
        SqliteStorageImpl sqliteStorageImpl=new SqliteStorageImpl(getActivity());
        // A non-null result needs at least three entries, and their names are joined with ", ", so
        // names A, B and C show as "A, B, C"; a null result hides the line.
        ArrayList<ShelfItem> mItem=sqliteStorageImpl.getJournalVolumeIssuename(currentItem.getId());
        if(mItem!=null) {
            journalInfoView.setVisibility(View.VISIBLE);
            journalInfoView.setText(mItem.get(0).getName() + ", "+mItem.get(1).getName()+", "+mItem.get(2).getName());
        }
        else{
            journalInfoView.setVisibility(View.GONE);
        }
        // The button appears only when the subscribed flag is "1"; its label comes from the cached
        // download status, and any status other than the three listed shows the download text.
        if (currentItem.getSubscribed().equals("1")) {
            readFullButton.setVisibility(View.VISIBLE);
            // Download status: 2 = completed, 3 = downloading, 5 = waiting
            if (currentItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
                readFullButton.setText(R.string.article_readfull);
            } else if (currentItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING) {
                readFullButton.setText(R.string.downloading);
            }else if (currentItem.getDownloadStatus() == CatalogItem.STATUS_WAITING) {
                readFullButton.setText(R.string.waiting);
            }else {
                readFullButton.setText(R.string.article_download);
            }
        } else {
            readFullButton.setVisibility(View.GONE);
        }

        String extraString = "";

        // Each extra info pair becomes a bold "key , " followed by the value and a line break, so
        // {Author: Smith} gives "<b>Author , </b> Smith<br>"; an empty map leaves the string empty
        // and hides the author view.
        Map<String, String> extraObject = currentItem.getExtraInfos();
        Set<String> keys = extraObject.keySet();
        for (String key : keys) {
            String value = extraObject.get(key);
            String extraData = "<b>" + key + " , " + "</b> " + value + "<br>";
            extraString = extraString + extraData;
        }

        if (extraString.equals("")) {
            authorView.setVisibility(View.GONE);
        } else {
            authorView.setText(Html.fromHtml(extraString));
            authorView.setVisibility(View.VISIBLE);
        }
        String abstractHtml = "";
        // Only the first key, in the map's iteration order, that contains "abstract" in any letter
        // case is shown, as a bold heading line followed by its value; with no such key the web
        // view loads an empty document.
        Map<String, String> map = currentItem.getExtraMetaInfos();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String value = map.get(key);
            if (key.toLowerCase().contains("abstract")) {
                String data = "<b>" + key + "  " + "</b> " + "<br>" + value + "<br>";
                abstractHtml = abstractHtml + data;
                break;
            }
        }
        Log.e("Extrastring", "Extrastring " + abstractHtml);
        articleWebView.loadDataWithBaseURL("", abstractHtml, "text/html", "UTF-8", "");
    }

    /**
     * Updates the button from download broadcasts; a "refresh" extra equal to "refreshUI" sets the
     * Downloading label without checking the item id, then returns.
     */
    class RefreshArticleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("refresh") != null) {
                if (intent.getStringExtra("refresh").equals("refreshUI")) {
                    Log.e("abstractfragment", "refresh ");
                    try {
                        readFullButton.setText(R.string.downloading);
                    } catch (Exception e) {
                        Log.e("abstractfragment", "exception while updating the btn UI");
                    }
                    return;
                }
            }
            // A broadcast naming another bookId is ignored, and one without a bookId counts as
            // this item's; the label shows Downloading until progress is exactly "100", which
            // switches it to the read-full text, while a missing progress string throws in the
            // inner try and leaves the label at Downloading.
            if (intent.getAction().equals("article_downloading")) {
                try {
                    String progress = intent.getStringExtra("progress");
                    String bookID = intent.getStringExtra("bookId");
                    if (bookID != null && !bookID.equals(String.valueOf(currentItem.getId()))) {
                        return;
                    }
                    Log.e("abstractfragment", "refresh ");
                    try {
                        readFullButton.setText(R.string.downloading);
                        Log.e("abstractfragment", "refresh progress " + progress);
                        if (progress.equals("100")) {
                            readFullButton.setText(R.string.article_readfull);
                        }
                    } catch (Exception e) {
                        Log.e("abstractfragment", "exception while updating the btn UI");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Resets the button to the download label when the service reports no URL for this item, or
     * for any item when ItemId is absent, and shows the no-URL dialog unless a canceltask extra is
     * present.
     */
    class UrlNotFoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("AbrstractFrgament", "UrlnotFoundReceiver");
            if (intent.getAction().equals("article_urlnot_found")) {
                String item_id = intent.getStringExtra("ItemId");
                if (item_id != null && !item_id.equals(String.valueOf(currentItem.getId()))) {
                    return;
                }
                try {
                    readFullButton.setText(R.string.article_download);
                    Log.e("abstractfragment", "UrlnotFoundReceiver btn update in url not found");
                } catch (Exception e) {
                    Log.e("abstractfragment", " UrlnotFoundReceiver exception while updating the btn UI");
                }

                if (intent.getStringExtra("canceltask") == null) {
                    urlNotFoundAlert();
                }

            }

        }
    }

    /**
     * Shows the connection snackbar only when none is null or visible, so repeated broadcasts do
     * not open another one while one is showing, and then resets the button to the download label.
     */
    class ConnectionChange extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectionCheck.snackbar==null||(!ConnectionCheck.snackbar.isShown())) {
                ConnectionCheck.customSnackbar(mainLayout, null, 1);
            }
            try {
                readFullButton.setText(R.string.article_download);
                Log.e("abstractfragment", " Connectiochange btn update in url not found");
            } catch (Exception e) {
                Log.e("abstractfragment", " Connectiochange exception while updating the btn UI");
            }
        }
    }


    /**
     * Outside touches do not close this dialog, so it closes only through OK, which also resets
     * the button label.
     */
    private void urlNotFoundAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.alert_no_url);
        builder.setPositiveButton(com.zendanor.client.android.bookstore.reader.R.string.ok,

                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        try {
                            readFullButton.setText(R.string.article_download);
                            Log.e("abstractfragment", " urlnotfoundalert btn update in url not found");
                        } catch (Exception e) {
                            Log.e("abstractfragment", "urlnotfoundalert exception while updating the btn UI");
                        }

                    }

                });
        Dialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Hands the item to the service through updateBookItem before starting it, then starts
     * ArticleDownloadService on the UI thread with the item id and the static journal id as
     * extras.
     */
    private void downloadArticle(final ShelfItem bookItem){

        ArticleDownloadService.updateBookItem(bookItem);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent bookServiceIntent = new Intent(getActivity(), ArticleDownloadService.class);

                bookServiceIntent.putExtra("bookId", bookItem.getId());
                bookServiceIntent.putExtra("journalID",mJournalID);
                getActivity().startService(bookServiceIntent);
            }
        });
    }
    private void readArticle() {

        readFullButton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is reread from storage on every click, because the cached currentItem
                // may still hold the status from when init set the label.
                Storage dp = new SqliteStorageImpl(getActivity());
                ShelfItem eachItem = dp.getBookshelfItem(currentItem.getId());
                // A downloaded item opens, a downloading or waiting one brings up the cancel
                // prompt, and any other status starts a download only when ConnectionCheck reports
                // online; offline shows the snackbar and leaves the label unchanged.
                if (eachItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
                    currentItem = eachItem;
                    openArticle(eachItem);
                }else if(eachItem.getDownloadStatus() == CatalogItem.STATUS_DOWNLOADING ||eachItem.getDownloadStatus() == CatalogItem.STATUS_WAITING  ){
                    cancelwaitingbooks(eachItem);
                }else {

                    if (!ConnectionCheck.isOnline) {
                        ConnectionCheck.customSnackbar(mainLayout, null, 1);
                        return;
                    }
                    currentItem = eachItem;
                    // The label switches to Waiting at once, and later progress broadcasts move it
                    // on.
                    readFullButton.setText(R.string.waiting);
                    downloadArticle(eachItem);
                }
            }
        }));
    }

    private void openArticle(ShelfItem eachitem){

        // The stored value is split on "@", with the key at index 1 and the IV at index 2, so it
        // needs at least three parts; "x@K@V" gives key K and IV V.
        if(pendingDownloadPrefs.contains(eachitem.getId() + "_" + eachitem.getFormat())) {
            String temp = pendingDownloadPrefs.getString(eachitem.getId() + "_" + eachitem.getFormat(), "");
            key_string = temp.split("@")[1];
            iv_string = temp.split("@")[2];
        }
        Storage dp = StorageFactory.getInstance(getActivity()).getStorage();
        eachitem.setBookType(8);
        if (eachitem.isPDF()) {
            System.out.println("Inside On Post Execute  PDF Block");
            // PDFs open from the downloaded file path of the copy read from storage, which also
            // has its book type set to 8.
            ShelfItem currbook = dp.getBookshelfItem(eachitem.getId());
            currbook.setBookType(8);
            Uri localUri = Uri.fromFile(new File(currbook.getDownloadedFileLocation()));

            try {
            // Any login level other than "1" uses the key string from preferences as the PDF
            // password; level "1" or a missing setting takes the retail path, which decrypts the
            // item's enc key and opens nothing when that key is null, and an exception on either
            // path is printed with nothing opened.
            String loginLevel = (String) (mClient.getSetting().get("loginlevel"));
            Intent intentpdf;
            if (loginLevel != null && !(loginLevel.equals("1"))) {
                String decryptString = key_string;
                intentpdf = new Intent(mContext, SoldeBexActivity.class);
                intentpdf.putExtra("filePath", currbook.getDownloadedFileLocation());
                intentpdf.putExtra("password", decryptString);
                intentpdf.putExtra("bookId",currbook.getId());
                mContext.startActivity(intentpdf);
            } else {

                /* RetailUser */
                String bkString = currbook.getEncKey();
                if (bkString != null) {
                    String retailuserKey = DecryptionTool.decryptRetailUserString(bkString);
                    intentpdf = new Intent(mContext, SoldeBexActivity.class);
                    intentpdf.putExtra("filePath", currbook.getDownloadedFileLocation());
                    intentpdf.putExtra("password", retailuserKey);
                    intentpdf.putExtra("bookId",currbook.getId());
                    mContext.startActivity(intentpdf);
                }else{Log.d("RetailUser", "BK string is empty");}

            }
        }catch (Exception e){e.printStackTrace();}
    }else if(eachitem.isEPUB()){
            // EPUBs go to ReaderActivity with the item, its id, the key, the IV and the enc key;
            // REORDER_TO_FRONT brings a running reader forward instead of stacking a new one.
            Toast.makeText(getActivity(), getActivity().getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.opening_book), Toast.LENGTH_LONG).show();
            Intent readerActivityIntent = new Intent();
            readerActivityIntent.setClass(getActivity(), ReaderActivity.class);
            readerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            readerActivityIntent.putExtra("com.zendanor.ebindia.android.bookstore.reader.shelf", eachitem);
            readerActivityIntent.putExtra("app.bookid", eachitem.getId());
            readerActivityIntent.putExtra("app.mybookshelfitem", eachitem);
            readerActivityIntent.putExtra("iv_string", iv_string);
            readerActivityIntent.putExtra("key_string", key_string);
            readerActivityIntent.putExtra("BK_string", eachitem.getEncKey());
            getActivity().startActivity(readerActivityIntent);
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.file_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an alert that cannot be cancelled and whose only button dismisses it, then resizes its
     * window to wrap its content.
     */
    public void showAlert(String message, String title) {

        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                getActivity()).setIcon(com.zendanor.client.android.bookstore.reader.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(com.zendanor.client.android.bookstore.reader.R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();


                            }
                        })
                .setCancelable(false)
                .show();

        doKeepDialog(alertDialog);

    }

    /**
     * Copies the dialog window's current attributes and overrides only width and height with
     * WRAP_CONTENT, so every other window setting is kept.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }
    /**
     * Asks before cancelling a waiting or running download; the item name passes through
     * Html.fromHtml, so any tags in it are dropped from the message text.
     */
    public void cancelwaitingbooks(final ShelfItem eachItem){

        String msg = getActivity().getString(R.string.article_stop_dwn_conf_msg_pre) +" '"+
                Html.fromHtml(eachItem.getName())+ "' "+ getActivity().getString(R.string.article_stop_dwn_conf_msg_suf);
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
        alert.setTitle(getActivity().getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.alert));
        alert.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.client.android.bookstore.reader.R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Storage, label and cached item change only when the service reports that
                        // it cancelled something; the status goes back to STATUS_SUBSCRIBED, which
                        // is none of the three states readArticle tests, so the next click starts
                        // a new download.
                        if(ArticleDownloadService.cancelDownloading(eachItem.getId())){
                            // 7 = stopped
                            StorageFactory.getInstance(getActivity()).getStorage().updateDownloadStatus(eachItem.getId(),CatalogItem.STATUS_SUBSCRIBED,0,null);
                            readFullButton.setText(R.string.article_download);
                            currentItem.setDownloadStatus(CatalogItem.STATUS_SUBSCRIBED);
                        }else{
                            Log.e("canceldownloading","no boosk to download");
                        }
                    }
                });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();

    }
}
