/*
 * Shows the bookmarked audio items of the current book in a RecyclerView, each row with its order
 * number, title, duration, the date it was bookmarked and a delete control. Titles longer than
 * three lines are clipped behind a "Show more" toggle, and the static showMoreState map records
 * which items are expanded so a rebind restores them. Deleting a row removes it from the list and
 * clears its bookmark flag through updateBookmark. When the deleted row was the last bookmark, the
 * adapter also switches the shared AudioPlayerFragment back to its player tab with a newly loaded
 * AudioAdapter. setSelection highlights one row, and clicks on a row are passed to the
 * ClickListener with the adapter position.
 */
package com.zendanor.audioebookreader;

import android.app.Application;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MyViewHolder> {
    private String TAG = getClass().getSimpleName();
    public int selectedPos = RecyclerView.NO_POSITION;
    private float progress = 0;
    private Application appContext = null;
    private String playPause = "pause";
    private Boolean selectItem = false;
    /**
     * Keyed by bookId, an underscore and the audio id as text, e.g. book 12 and audio 3 give "12_3". Only
     * expanded titles have an entry, since collapsing removes it. The map is static, so it
     * outlives this adapter.
     */
    public static HashMap<String, Integer> showMoreState = new HashMap<>();
    private String showMore = "Show more";
    private String showLess = "Show less";
    public final int STATE_EXPAND = 1;
    private int maxLines = 3;
    private List<Audio> bookmarkAudioList;
    public String databaseName;

    private final ClickListener listener;

    /**
     * The database name is read from storage once, here, and every later updateBookmark call opens
     * that database.
     */
    public BookmarkAdapter(Application appContext, List<Audio> bookmarkAudioList, ClickListener clickListener) {
        this.bookmarkAudioList = bookmarkAudioList;
        this.listener = clickListener;
        this.appContext = appContext;
        databaseName = AudioPlayerFragment.storage.loadDBname();
    }

    /**
     * Formats the current local time as month/day/year with a 12-hour clock and an AM/PM marker.
     * The delete handler writes this text as bookmarkUpdateDate.
     */
    public String getCurrentDateAndTimeForBookMarks() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
        return sdf.format(date);
    }

    @Override
    public int getItemCount() {
        return bookmarkAudioList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Both the selected and the unselected look are set on every bind. A row that loses the
        // selection goes back to white and normal text when setSelection asks for it to be
        // rebound.
        holder.itemView.setBackgroundColor(selectedPos == position ? Color.parseColor("#f2f2f2") : Color.WHITE);
        holder.title.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.index.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.duration.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));

        final Audio audio = bookmarkAudioList.get(position);
        holder.duration.setText(audio.getDuration());
        holder.index.setText(String.valueOf(audio.getOrderNumber()));
        holder.title.setText(audio.getTitle());

        // setting date details in text view
        if (bookmarkAudioList.size() > 0) {
            String date = "";
            Log.v("BookmrakAdapter", "getBookmarkDateTime:-" + audio.getBookmarkDateTime());
            // The bookmark date is appended straight after the added_on string resource, with no
            // separator added here.
            date = appContext.getResources().getString(R.string.added_on) + audio.getBookmarkDateTime();
            String fromDate = date;
            Log.v("@@@@@@@@", "from date:@" + fromDate);
            holder.bookmarkListItem.setText(fromDate);
        }

        // The check is deferred with post because getLineCount returns 0 until the TextView has
        // been laid out. A count taken straight away would never exceed maxLines.
        holder.title.post(new Runnable() {
            @Override
            public void run() {
                int count = holder.title.getLineCount();
                // A title is expanded only if it overflows three lines and its key maps to
                // STATE_EXPAND, and 100 lines serves as the limit for the full text. A five-line
                // title whose key "12_3" maps to 1 shows in full with "Show less". Without that
                // key it is clipped to three lines with the toggle visible, and a two-line title
                // hides the toggle.
                if (count > maxLines && showMoreState.containsKey("" + AudioReaderActivity.bookId + "_" + audio.getId())) {
                    if (showMoreState.get("" + AudioReaderActivity.bookId + "_" + audio.getId()) == STATE_EXPAND) {
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(100);
                        holder.title.setText(audio.getTitle());
                        holder.showmore.setText(showLess);
                    } else {
                        if (count <= maxLines) {
                            holder.showmore.setVisibility(View.GONE);
                        } else {
                            holder.showmore.setVisibility(View.VISIBLE);
                            holder.title.setMaxLines(maxLines);
                        }
                        holder.title.setText(audio.getTitle());
                    }
                } else {
                    if (count <= maxLines) {
                        holder.showmore.setVisibility(View.GONE);
                    } else {
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(maxLines);
                    }
                    holder.title.setText(audio.getTitle());
                }
            }
        });


        // The toggle decides what to do from its own label, compared case-insensitively with "Show
        // more". Expanding stores STATE_EXPAND for the item, and collapsing removes the key.
        holder.showmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.showmore.getText().toString().equalsIgnoreCase(showMore)) {
                    holder.title.setMaxLines(100);
                    holder.title.setText(audio.getTitle());
                    holder.showmore.setText(showLess);
                    showMoreState.put("" + AudioReaderActivity.bookId + "_" + audio.getId(), STATE_EXPAND);
                } else {
                    holder.showmore.setText(showMore);
                    holder.title.setMaxLines(maxLines);
                    holder.title.setText(audio.getTitle());
                    showMoreState.remove("" + AudioReaderActivity.bookId + "_" + audio.getId());
                }
            }
        });
        // The handler works with the position this row was bound with, reads the order number
        // before removing the item, then clears isbookmark for that book and order number.
        holder.bookmarkListItemDlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("BOOKMARK", "in delete:" + bookmarkAudioList.size());
                // With a single bookmark left, deleting it empties the list. The bottom bar is
                // then restyled to the player tab, the audio list is reloaded from the database,
                // and a new AudioAdapter is installed in the fragment's RecyclerView.
                if (bookmarkAudioList.size() == 1) {
                    int audioIndex = bookmarkAudioList.get(position).getOrderNumber();
                    bookmarkAudioList.remove(position);
                    Log.v("BOOKMARK ADP", "audioIndex is:" + audioIndex);
                    updateBookmark(0, AudioReaderActivity.bookId, audioIndex, getCurrentDateAndTimeForBookMarks());
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                    AudioPlayerFragment.bottom_tv_player.setTextColor(appContext.getResources().getColor(R.color.audio_list_bottom_bar_text_color));
                    AudioPlayerFragment.bottom_tv_bookmark.setTextColor(appContext.getResources().getColor(R.color.bottom_unselected_text_color));
                    AudioPlayerFragment.bottom_player.setBackgroundResource(R.drawable.player_tab_selected);
                    AudioPlayerFragment.bottom_bookmark.setBackgroundResource(R.drawable.bookmark_tab_unchecked);

                    AudioPlayerFragment.audioList = AudioPlayerFragment.loadAudioFromDB();
                    AudioPlayerFragment.mAdapter = new AudioAdapter(appContext, AudioPlayerFragment.audioList, AudioPlayerFragment.clickListener);
                    AudioPlayerFragment.recyclerView.setAdapter(AudioPlayerFragment.mAdapter);
                    AudioPlayerFragment.playerItem = "Player";
                    AudioPlayerFragment.currentTab = "Player";
                    AudioPlayerFragment.isPlayerBookmarkAvaliable();
                    // The stored current audio is an order number, and -1 means none is stored.
                    // The loop maps the order number to a list index to select that row and scroll
                    // to it, while showPreviousNextButtons is called even when the value is -1.
                    int orderNumber = AudioPlayerFragment.storage.loadCurrentAudioIndex(AudioReaderActivity.currentBookId);
                    if (orderNumber != -1) {
                        for (int i = 0; i <= AudioPlayerFragment.audioList.size() - 1; i++) {
                            if (AudioPlayerFragment.audioList.get(i).getOrderNumber() == orderNumber) {
                                AudioPlayerFragment.mAdapter.setSelection(i);
                                AudioPlayerFragment.recyclerView.getLayoutManager().scrollToPosition(i);
                            }
                        }
                    }
                    AudioPlayerFragment.showPreviousNextButtons(orderNumber, " ");
                } else if (bookmarkAudioList.size() > 1) {
                    Log.v("BOOKMARK", "in if delete:" + bookmarkAudioList.size() + " pos:" + position);
                    int audioIndex = bookmarkAudioList.get(position).getOrderNumber();
                    bookmarkAudioList.remove(position);
                    Log.v("BOOKMARK ADP", "audioIndex is:" + audioIndex);
                    updateBookmark(0, AudioReaderActivity.bookId, audioIndex, getCurrentDateAndTimeForBookMarks());
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                }
            }
        });
        // For the selected row, the toggle label is set straight away from showMoreState. The
        // posted runnable decides visibility and line limits later.
        if (selectedPos == position) {
            Log.d("AudioAdapter", "onBindViewHolder selectedPos" + selectedPos + "...progress...." + progress);
            try {
                if (showMoreState.containsKey("" + AudioReaderActivity.bookId + "_" + audio.getId())) {
                    if (showMoreState.get("" + AudioReaderActivity.bookId + "_" + audio.getId()) == STATE_EXPAND) {
                        Log.d("AudioAdapter", "onBindViewHolder expand");
                        holder.showmore.setText(showLess);
                    } else {
                        Log.d("AudioAdapter", "onBindViewHolder less1");
                        holder.showmore.setText(showMore);
                    }
                } else {
                    Log.d("AudioAdapter", "onBindViewHolder less2");
                    holder.showmore.setText(showMore);
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.audio_list_item, parent, false);
        return new MyViewHolder(view, listener);
    }

    /**
     * Holders are marked not recyclable, so each one stays with a single bound row. The click
     * listener is held through a weak reference so the holder does not keep it alive.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView showmore, title, index, duration, bookmarkListItem;
        public ImageView bookmarkListItemDlete;
        private WeakReference<ClickListener> listenerRef;

        public MyViewHolder(View view, ClickListener listener) {
            super(view);
            setIsRecyclable(false);
            listenerRef = new WeakReference<>(listener);
            index = (TextView) view.findViewById(R.id.audioListItemIndex);
            title = (TextView) view.findViewById(R.id.audioListItemName);
            showmore = (TextView) view.findViewById(R.id.audioListItemShowMore);
            duration = (TextView) view.findViewById(R.id.audioListItemDuration);
            bookmarkListItemDlete = (ImageView) view.findViewById(R.id.bookmarkListItemDlete);
            bookmarkListItem = (TextView) view.findViewById(R.id.bookmarkListItem);
            bookmarkListItem.setVisibility(View.VISIBLE);
            bookmarkListItemDlete.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // A row click clears every expansion state before passing the adapter position and
            // view on, so the rows rebound afterwards start collapsed.
            if (v.getId() != R.id.audioListItemShowMore) {
                showMoreState.clear();
                listenerRef.get().onPositionClicked(getAdapterPosition(), v);
            }
        }
    }

    /**
     * Resets progress and notifies both the old and the new position, so the old row loses its
     * highlight and the new one gains it on rebind.
     */
    public void setSelection(int position) {
        progress = 0;

        notifyItemChanged(selectedPos);

        selectedPos = position;

        notifyItemChanged(selectedPos);
    }

    /**
     * Opens the database read-write for each call, runs a parameterised UPDATE with every value
     * passed as text, and closes it in finally. Open and SQL failures are only logged, so the
     * caller's list removal goes ahead even when the row was not updated. updateBookmark(0, 12, 3,
     * date) sets isbookmark to "0" on the row with bookId 12 and orderNumber 3.
     */
    public void updateBookmark(int isBookmark, int bookId, int orderNumber, String date) {
        File dbFile = appContext.getDatabasePath(databaseName);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("UPDATE AudioMetaData SET isbookmark = ? , bookmarkUpdateDate = ? WHERE bookId = ? AND orderNumber = ?",
                    new Object[]{String.valueOf(isBookmark), String.valueOf(date), String.valueOf(bookId), String.valueOf(orderNumber)});
        } catch (SQLiteCantOpenDatabaseException sqe) {
            Log.d("TAG", "SQLiteCantOpenDatabaseException...." + sqe.getMessage());
        } catch (Exception e) {
            Log.d("TAG", "Exception e...." + e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Replaces the item at index and rebinds only that row.
     */
    public void updateDataItem(int index, Audio audio) {
        bookmarkAudioList.set(index, audio);
        notifyItemChanged(index);
    }

    /**
     * Stores the value that onBindViewHolder logs for the selected row, and setSelection sets it
     * back to 0.
     */
    public void updateProgress(int index, int progress) {
        this.progress = progress;
    }
}
