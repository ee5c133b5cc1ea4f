/*
 * Grid adapter for the back issues of one journal in one year group. The rows are loaded
 * synchronously from local SQLite storage while the adapter is constructed. Each cell shows a
 * cover and a title, and tapping the cover opens the article listing for that issue.
 * BackIssueListingAdapter builds one of these per bound group and passes the group's
 * published-date string as year.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleListingActivity;

import java.util.ArrayList;
import java.util.List;

public class BackIssueChildListingAdapter extends RecyclerView.Adapter<BackIssueChildListingAdapter.BackVolumeChildViewHolder> {

    private Context mContext;
    public List<ShelfItem> items;
    private ServiceClient client;
    private String journalId;
    /**
     * Built in the constructor from the context and its content resolver; fetchData is its only
     * reader.
     */
    SqliteStorageImpl storage;
    String year;

    public BackIssueChildListingAdapter(Context mContext, ServiceClient client, String journalId, String year) {
        this.mContext = mContext;
        this.client = client;
        this.journalId = journalId;
        this.year = year;
        // Storage must be assigned before fetchData queries it. The data is fixed at construction,
        // and nothing here reloads it.
        storage = new SqliteStorageImpl(mContext,mContext.getContentResolver());
        fetchData();
    }

    class BackVolumeChildViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleView;

        public BackVolumeChildViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.imvCoverArt);
            titleView = (TextView) itemView.findViewById(R.id.tvIssueTitle);
        }
    }

    private void fetchData() {
        items = new ArrayList<>();
        // Replaces the empty list from the previous line with whatever the query returns for this
        // journal id, the "BACK ISSUE" type and year. getItemCount reports the size of that
        // result.
        items = storage.getBackIssuesListWithYear(journalId,"BACK ISSUE",year);
    }

    @Override
    public BackVolumeChildViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_issue, parent, false);
        return new BackVolumeChildViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BackVolumeChildViewHolder holder, int position) {
        final ShelfItem item = items.get(position);
        // Tags the cover view with the item id, replacing the tag a recycled holder carried.
        holder.coverImage.setTag(item.getId());
        String title = item.getShortTitle();
        // Falls back to the full name when there is no short title. If both are null, the title
        // text is cleared.
        if (null == title) {
            title = item.getName();
        }
        if (null != title) {
            // Html.fromHtml renders markup and entities in the title; for example &amp; shows as
            // &.
            holder.titleView.setText(Html.fromHtml(title));
        } else {
            holder.titleView.setText("");
        }
        RequestOptions options = null;
        // Prefers the local medium image URI and otherwise loads the download URL. Both branches
        // use identical options with no_book_cover as placeholder and error image, so a null or
        // failed source shows that drawable.
        if (item.getMediumImageURI() != null) {
            options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.no_book_cover)
                    .error(R.drawable.no_book_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();
            Glide.with(mContext)
                    .load(item.getMediumImageURI())
                    .apply(options)
                    .into(holder.coverImage);
        } else {
            options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.no_book_cover)
                    .error(R.drawable.no_book_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();
            Glide.with(mContext)
                    .load(item.getMediumImageDownloadURL())
                    .apply(options)
                    .into(holder.coverImage);
        }


        // Set again on every bind so a tap uses this position's item. It passes the full name
        // rather than the short title shown in the cell, and it opens the issue without any
        // connectivity check.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, IPCArticleListingActivity.class);
                intent.putExtra("JOURNAL_ID", journalId);
                intent.putExtra("issueId", item.getId());
                intent.putExtra("IssueName", item.getName());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
