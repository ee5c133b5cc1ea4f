/*
 * Shows the journal's favourite articles in a grid backed by FavouritesListingAdapter and keeps
 * that grid in step with article downloads. onCreate reads the journal id and gets the service
 * client, and onCreateView registers three local broadcast receivers and builds the adapter with a
 * column count taken from screen size and orientation. Download progress and refresh broadcasts
 * update the adapter, a missing-URL broadcast removes the item from the adapter's selection and
 * may show an alert, and a lost-connection broadcast resets pending downloads in storage and stops
 * the download service. The receivers are unregistered in onDestroyView, so they only act while
 * the view exists.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.adapter.FavouritesListingAdapter;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;

/**
 * The adapter calls back through FavouritesHandler, using showErrorMsg and hideErrorMsg, to toggle
 * the error container.
 */
public class FavouritesFragment extends Fragment implements FavouritesListingAdapter.FavouritesHandler {

    private String journalID;
    RecyclerView recyclerView;
    /**
     * Created in setRecyclerViewAdapter during onCreateView; onResume and every receiver
     * dereference it, which works because they only run after the view has been created.
     */
    private FavouritesListingAdapter favouritesListingAdapter;
    private Context mContext;
    private ServiceClient client;
    /**
     * The three receivers are new for each view creation and are registered and unregistered as a
     * set with the view lifecycle.
     */
    private UrlNotFoundReceiver urlNotReceiver;
    private RefreshArticleReceiver refreshReceiver;
    private ConnectionChange connectionchange;
    /**
     * The view that showErrorMsg and hideErrorMsg show and hide; it is looked up in onCreateView.
     */
    View errorMsgContainer;




    /**
     * Copies the window's existing attributes so that only width and height change, to wrap the
     * content.
     */
    private static void doKeepDialog(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public static FavouritesFragment newInstance(String journalId) {
        FavouritesFragment fragment = new FavouritesFragment();
        Bundle args = new Bundle();
        args.putString("journalId",journalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Any exception while building or showing the dialog is printed and no dialog appears.
     * Pressing OK dismisses the dialog and passes the item id to the adapter's urlNotFound.
     */
    private void urlNotFoundAlert(final String itemId) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.alert_title);
            builder.setMessage(R.string.alert_no_url);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            favouritesListingAdapter.urlNotFound(itemId);
                        }
                    });

            final Dialog dialog = builder.create();
            dialog.show();
            // Set after show so that touching outside the dialog does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void hideErrorMsg() {
        errorMsgContainer.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            journalID = getArguments().getString("journalId");
        }
        // Uses getContext here instead of onAttach; BookstoreClient.getInstance receives this
        // context.
        mContext = getContext();
        client = BookstoreClient.getInstance(mContext);
    }


    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites, container,
                false);
        refreshReceiver= new RefreshArticleReceiver();
        urlNotReceiver=new UrlNotFoundReceiver();
        connectionchange = new ConnectionChange();
        Log.e("Fragement","FavouritesFragment onCreateView ");
        getActivity().getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        // Each action string gets its own receiver, and all three go through the local broadcast
        // manager, so only broadcasts sent inside this app reach them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("article_downloading"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(urlNotReceiver, new IntentFilter("article_urlnot_found"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectionchange, new IntentFilter("article_no_connection"));

        errorMsgContainer = view.findViewById(R.id.error_msg_container);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        setRecyclerViewAdapter();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView","FavouritesFragment onDestroyView");
        // The receivers are unregistered here, matching their registration in onCreateView, so
        // broadcasts stop touching a view that is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(urlNotReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectionchange);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the adapter each time the fragment returns to the foreground, picking up changes
        // made while it was hidden.
        favouritesListingAdapter.refreshPage();
    }

    /**
     * Same grid setup as in the current-issue screen, but it always attaches the favourites
     * adapter field, so setRecyclerViewAdapter must assign that field first.
     */
    public void prepareGridAdapter(RecyclerView recyclerView, int gridColumn) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, gridColumn, GridLayoutManager.VERTICAL, false));
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
            recyclerView.setAdapter(favouritesListingAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    super.onScrollStateChanged(recyclerView, scrollState);
                }

                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    /**
     * Favourites use fewer columns than the issue grid: 1 on small or normal screens, and 2 in
     * portrait or 3 in landscape on large and extra-large ones. Any other size class leaves the
     * list without a layout manager or adapter.
     */
    public void setRecyclerViewAdapter() {
        favouritesListingAdapter = new FavouritesListingAdapter(mContext, client,journalID, getActivity(),FavouritesFragment.this);
        if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) ||
                (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL))) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                //Grid Column 1
                prepareGridAdapter(recyclerView, 1);
            } else {
                //Grid Column 1
                prepareGridAdapter(recyclerView, 1);
            }

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Grid Column 2
                prepareGridAdapter(recyclerView, 2);
            } else {
                //Grid Column 3
                prepareGridAdapter(recyclerView, 3);
            }

        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Grid Column 2
                prepareGridAdapter(recyclerView, 2);
            } else {
                //Grid Column 3
                prepareGridAdapter(recyclerView, 3);
            }

        }
    }


    /**
     * Handles "article_downloading" broadcasts carrying either a refresh request or a progress
     * update.
     */
    class RefreshArticleReceiver extends BroadcastReceiver {
        public RefreshArticleReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String refresh = intent.getStringExtra("refresh");

            // A refresh request wins and returns early: an intent with refresh "refreshUI" and
            // progress "50" only reloads the page, and its progress is ignored.
            if (refresh!=null && refresh.equals("refreshUI")){

                Log.e("Receiver","refresh ");

                favouritesListingAdapter.refreshPage();
                return;
            }
            if (intent.getAction().equals("article_downloading")) {
                // Progress and book id are passed on as strings, possibly null, and any exception
                // from the adapter is printed rather than thrown out of onReceive.
                try {
                    String progress = intent.getStringExtra("progress");
                    String bookId = intent.getStringExtra("bookId");
                    Log.e("Receiver","progress "+progress);
                    Log.e("Receiver","bookid "+bookId);
                    favouritesListingAdapter.updateProgress(progress, bookId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Handles "article_urlnot_found" for one item id by clearing it from the adapter's view map
     * and from the adapter's shared static selection list and map.
     */
    class UrlNotFoundReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Receiver","UrlnotFoundReceiver FavouritesFragement");
            if (intent.getAction().equals("article_urlnot_found")) {
                String itemId= intent.getStringExtra("ItemId");
                favouritesListingAdapter.urlNotFound(itemId);
                favouritesListingAdapter.mapSelectedView.remove(itemId);
                FavouritesListingAdapter.alSelectedBooks.remove(itemId);
                FavouritesListingAdapter.mapSelectedBook.remove(itemId);
                // A "canceltask" extra marks a cancellation, which is only logged; without it the
                // missing URL came from the server and the user may be told.
                String cancelTask = intent.getStringExtra("canceltask");
                if (cancelTask!= null){
                    Log.e("Receiver","UrlnotFoundReceiver cancel the task canceltask="+cancelTask);

                }else{
                    Log.e("Receiver","UrlnotFoundReceiver from server");
                    // The alert appears only while the fragment is added, visible and marked
                    // visible to the user, so a background tab drops it after logging.
                    if(isAdded() && isVisible() && getUserVisibleHint())
                    {
                        Log.e("Receiver","UrlnotFoundReceiver FavouritesFragement1");
                        urlNotFoundAlert(itemId);
                    }else{
                        Log.e("Receiver","UrlnotFoundReceiver FavouritesFragement2");
                    }

                }

            }

        }
    }
    /**
     * Type becomes the dialog title and Message its body. The icon and OK label come from the
     * reader library's resources, and the dialog can only be closed with its button.
     */
    public void showAlert(String Message, String Type){
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
                //set icon
                .setIcon(com.zendanor.client.android.bookstore.reader.R.drawable.ic_dialog_alert)
                //set title
                .setTitle(Type)
                //set message
                .setMessage(Message)
                //set positive button
                .setPositiveButton(com.zendanor.client.android.bookstore.reader.R.string.txt_ok,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
        // keep the alert wrapped to its content
        doKeepDialog(alertDialog);
    }

    @Override
    public void showErrorMsg() {
        errorMsgContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Registered only for "article_no_connection", so it acts on any intent it receives without
     * checking the action.
     */
    class ConnectionChange extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
                // The network alert is shown first, before the download state is reset.
                String message = getResources().getString(R.string.network_not_available);
                showAlert(message, "Network");
                try {
                    Storage mstorage = StorageFactory.getInstance(context).getStorage();
                    // Only runs when the shared static selection list has entries; with none, only
                    // the alert appears.
                    if (FavouritesListingAdapter.alSelectedBooks != null && FavouritesListingAdapter.alSelectedBooks.size() > 0) {

                        int Size = FavouritesListingAdapter.alSelectedBooks.size();
                        for (int i = 0; i < Size; i++) {
                            String bookId = FavouritesListingAdapter.alSelectedBooks.get(i);
                            // Items that finished downloading keep their status, and every other
                            // item goes back to subscribed with progress 0.
                            if (mstorage.getBookshelfItem(bookId).getDownloadStatus() == CatalogItem.STATUS_DOWNLOADED) {
                                Log.e("book","book is already downloaded");
                            } else {
                                Log.e("book","book is in downloading/ waiting");
                                mstorage.updateDownloadStatus(bookId, CatalogItem.STATUS_SUBSCRIBED, 0, null);

                            }
                            // Each book's cancel and service stop has its own try, so one failure
                            // does not stop the rest; the service is stopped on every pass,
                            // downloaded books included.
                            try {
                                ArticleDownloadService.cancelDownloading(bookId);
                                Intent intentNew = new Intent(context, ArticleDownloadService.class);
                                context.stopService(intentNew);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The selection list and map are cleared only after the loop. An exception
                        // in the storage lookup jumps to the outer catch, skipping the remaining
                        // books, the clearing and the refresh.
                        FavouritesListingAdapter.alSelectedBooks.clear();
                        FavouritesListingAdapter.mapSelectedBook.clear();
                        favouritesListingAdapter.refreshPage();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
        }
    }
}
