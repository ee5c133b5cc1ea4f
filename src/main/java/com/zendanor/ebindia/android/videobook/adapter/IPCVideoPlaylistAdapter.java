/*
 * Shows a list of IPCVideo items as playlist rows, each with the video name and a thumbnail loaded
 * through Glide, and highlights one selected row. The adapter keeps the caller's list by
 * reference, so a change to that list shows up only after a matching notify call. Row clicks go
 * from each holder to the shared IPCClickListener with the row's adapter position. setSelection
 * stores a position in selectedPos and redraws both the old and the new row so that only one row
 * is highlighted.
 */
package com.zendanor.ebindia.android.videobook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendanor.ebindia.android.videobook.R;
import com.zendanor.ebindia.android.videobook.apiManager.IPCClickListener;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;

import java.lang.ref.WeakReference;
import java.util.List;

public class IPCVideoPlaylistAdapter extends RecyclerView.Adapter<IPCVideoPlaylistAdapter.PlayListViewHolder> {
    public static final String TAG = "VideoPlaylistAdapter";
    private List<IPCVideo> ipcVideoList;
    private IPCClickListener listener;

    private Context mContext;
    /**
     * Position of the highlighted row. The value -1 means no row is highlighted, since no adapter
     * position is negative.
     */
    public int selectedPos = -1;


    /**
     * Holds the views of one row and registers itself as the click handler of the whole row view.
     */
    public static class PlayListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView trackName;
        private ImageView trackThumbnail;
        private RelativeLayout track_item;
        /**
         * The listener is reached through a weak reference, so the holder alone does not keep it
         * alive.
         */
        private WeakReference<IPCClickListener> listenerRef;

        private PlayListViewHolder(View itemView, IPCClickListener listener) {
            super(itemView);
            listenerRef = new WeakReference<>(listener);
            trackName = itemView.findViewById(R.id.track_name);
            trackThumbnail = itemView.findViewById(R.id.img_thumbnail);
            track_item = itemView.findViewById(R.id.track_item);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the data, which can differ from
            // the position it was bound at after items move. It can be -1 (NO_POSITION) while a
            // layout update is pending.
            listenerRef.get().onPositionClicked(getAdapterPosition(), v);
        }
    }

    public IPCVideoPlaylistAdapter(Context context, List<IPCVideo> videoList, IPCClickListener listener) {
        this.ipcVideoList = videoList;
        this.listener = listener;
        // The context is used for Glide requests and for color resources when binding.
        mContext = context;

    }

    @Override
    public int getItemCount() {
        return ipcVideoList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PlayListViewHolder holder, int position) {
        IPCVideo video = ipcVideoList.get(position);
        holder.trackName.setText(video.getName());
        // getThumbnail must not return null here; only a null or empty src is handled.
        String srcThumnail = video.getThumbnail().getSrc();
        if (srcThumnail != null && !srcThumnail.isEmpty()) {
            // Glide asks for a 60 by 43 pixel image and center-crops it into the thumbnail view.
            Glide.with(mContext)
                    .load(srcThumnail).override(60,43)
                    .centerCrop()
                    .into(holder.trackThumbnail);
        } else {
            // Rows are recycled, so clearing here stops an earlier Glide request from loading
            // another video's thumbnail into this reused view.
            Glide.with(mContext).clear(holder.trackThumbnail);
            holder.trackThumbnail.setImageDrawable(null);
        }
        // Every branch sets both backgrounds and the text color, because a recycled row keeps
        // whatever colors its last binding left.
        if (selectedPos == position) {
            holder.track_item.setBackgroundColor(selectedPos == position ? Color.parseColor("#009795") : Color.WHITE);
            holder.trackName.setTextColor(selectedPos == position ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.black));
            holder.trackName.setBackgroundColor(selectedPos == position ? Color.parseColor("#009795") : Color.WHITE);
        } else {
            // Unselected rows alternate colors: for example, position 4 gets white and position 3
            // gets light gray.
            if (position % 2 == 0) {
                holder.track_item.setBackgroundResource(R.color.white);
                holder.trackName.setBackgroundResource(R.color.white);
            } else {
                holder.track_item.setBackgroundResource(R.color.light_gray);
                holder.trackName.setBackgroundResource(R.color.light_gray);
            }
            holder.trackName.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }

    @NonNull
    @Override
    public PlayListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the row gets the right layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_playlist, parent, false);
        return new PlayListViewHolder(view, listener);
    }

    /**
     * Example: with row 2 selected, setSelection(5) first redraws row 2 in its stripe color, then
     * sets selectedPos to 5 and redraws row 5 in the highlight color. The old position has to be
     * notified before selectedPos changes, or the old row would keep its highlight.
     */
    public void setSelection(int pos) {
        this.notifyItemChanged(selectedPos);
        this.selectedPos = pos;
        this.notifyItemChanged(pos);
    }

}
