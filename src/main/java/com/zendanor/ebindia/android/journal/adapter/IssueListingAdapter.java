/*
 * Shows a journal's issues as cover-and-title cells from a list the caller supplies. Binding loads
 * the cover with Glide, or clears it and shows a default image. A tap opens the article listing if
 * the device is online, tested through IPCIssuesListingActivity's static connectionCheck, or if
 * the issue's articles are stored locally. Otherwise it shows a connection snackbar.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleListingActivity;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;

import java.util.List;

public class IssueListingAdapter extends RecyclerView.Adapter<IssueListingAdapter.IssueListingViewHolder> {

    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy, so the caller's changes are seen by
     * getItemCount and binding.
     */
    private List<ShelfItem> ipcIssues;
    private String mJournalId;


    public IssueListingAdapter(Context context, List<ShelfItem> items, String journalId) {
        this.mContext = context;
        this.ipcIssues = items;
        this.mJournalId = journalId;
    }

    class IssueListingViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleView;
        RelativeLayout mainLayout;


        private IssueListingViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.imvCoverArt);
            titleView = itemView.findViewById(R.id.tvIssueTitle);
            mainLayout = itemView.findViewById(R.id.mainrlt);
        }
    }

    @NonNull
    @Override
    public IssueListingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_issue, parent, false);
        return new IssueListingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final IssueListingViewHolder holder, final int position) {
        final ShelfItem issue = ipcIssues.get(position);
        holder.coverImage.setTag(issue.getId());

        // Uses the full name, not the short title that BackIssueChildListingAdapter prefers.
        String title = issue.getName();
        // With a null name, the title text is cleared on a recycled holder.
        if (title != null) {
            holder.titleView.setText(Html.fromHtml(title));
        } else {
            holder.titleView.setText("");
        }

        // Shows anim_01 while loading and no_book_cover if the load fails.
        if (issue.getMediumImageDownloadURL() != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.anim_01)
                    .error(R.drawable.no_book_cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .dontTransform();
            Glide.with(mContext)
                    .load(issue.getMediumImageDownloadURL())
                    .apply(requestOptions)
                    .into(holder.coverImage);
        } else {
            // Clearing first cancels any Glide load still pending for this recycled view, so an
            // earlier issue's cover cannot replace the default image afterwards.
            Glide.with(mContext).clear(holder.coverImage);
            holder.coverImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_book_cover));
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries storage synchronously on every tap, so the decision reflects the
                // articles stored at that moment.
                SqliteStorageImpl storage = new SqliteStorageImpl(mContext);
                List<ShelfItem> items = storage.getArticlesBasedOnIssueId(issue.getId(), mContext);
                // Open the issue when online or when its articles are available offline
                if (IPCIssuesListingActivity.connectionCheck.isOnline() || items.size() > 0) {
                    Intent intent = new Intent(mContext, IPCArticleListingActivity.class);
                    intent.putExtra("JOURNAL_ID", mJournalId);
                    intent.putExtra("issueId", issue.getId());
                    intent.putExtra("IssueName", issue.getName());
                    mContext.startActivity(intent);
                } else {
                    Snackbar snackbar = ConnectionCheck.snackbar;
                    // Shows a snackbar only when none is held or the held one is not visible, so
                    // repeated taps do not stack them. It is anchored on this cell's layout.
                    if (null == snackbar || !snackbar.isShown()) {
                        ConnectionCheck.customSnackbar(holder.mainLayout, null, 1);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return ipcIssues.size();
    }
}
