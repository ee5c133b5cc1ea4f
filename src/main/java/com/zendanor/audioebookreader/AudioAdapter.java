/*
 * Feeds a RecyclerView with a list of Audio tracks, one row per track. Each row shows the track's
 * order number, title and duration, highlights the selected row, and lets titles longer than three
 * lines collapse or expand. A row tap goes to the ClickListener through its holder. The row's
 * delete icon removes the track, resets the full-screen player views held as static fields of
 * AudioPlayerFragment, clears the track's bookmark in SQLite and redraws the list. Expand choices
 * live in the static showMoreState map, so they survive rebinding and are shared by every adapter
 * instance.
 */
package com.zendanor.audioebookreader;

import android.app.Application;
import android.database.Cursor;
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

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {
    /**
     * Shared across all adapters. The key is bookId, an underscore and the audio id, so bookId 12
     * and audio id 3 give "12_3". A key holding STATE_EXPAND means that title is shown in full.
     */
    public static HashMap<String, Integer> showMoreState = new HashMap<>();
    private String TAG = getClass().getSimpleName();
    private List<Audio> audiosList;
    /**
     * Index of the highlighted row. NO_POSITION never equals a real position, so with it no row is
     * drawn as selected.
     */
    public int selectedPos = RecyclerView.NO_POSITION;
    private float progress = 0;
    private Application appContext = null;
    private String playPause = "pause";
    private Boolean selectItem = false;
    private final ClickListener listener;
    private StorageUtil storage;
    private String showMore = "Show more";
    private String showLess = "Show less";
    /**
     * Titles that wrap past this many lines are cut to it, and the show more/less toggle appears.
     */
    private int maxLines = 3;
    boolean fullScreen;
    /**
     * The only value ever stored in showMoreState; collapsing a title removes its key rather than
     * storing another value.
     */
    public final int STATE_EXPAND = 1;
    /**
     * File name resolved with getDatabasePath by the delete handler and updateBookmark; only the
     * four-argument constructor assigns it.
     */
    public String databaseName;

    /**
     * Leaves fullScreen false and databaseName null and touches no player views.
     */
    public AudioAdapter(Application appContext, List<Audio> audiosList, ClickListener clickListener) {
        this.audiosList = audiosList;
        this.listener = clickListener;
        this.appContext = appContext;

    }

    public AudioAdapter(Application appContext, List<Audio> audiosList, boolean fullScreen, ClickListener clickListener) {
        this.audiosList = audiosList;
        this.listener = clickListener;
        this.appContext = appContext;
        this.fullScreen = fullScreen;
        // Reads the database name first, because every later database access in this class opens
        // that file.
        databaseName = AudioPlayerFragment.storage.loadDBname();

        // With an empty list in full-screen mode, puts the player in an idle state: controls
        // disabled, both times "0.00", seek bar at zero, and play/pause tag 3 stored for the
        // current book.
        if (audiosList.size() == 0 && fullScreen) {

            AudioPlayerFragment.bookmark.setEnabled(false);
            AudioPlayerFragment.fullScreenPlayPauseButton.setEnabled(false);
            AudioPlayerFragment.bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
            AudioPlayerFragment.fullScreenDurationRemaining.setText("0.00");
            AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");
            AudioPlayerFragment.fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
            AudioPlayerFragment.fullScreenAudioIndex.setText("");
            AudioPlayerFragment.fullScreenAudioTitle.setText("");
            AudioPlayerFragment.fullScreenAudioSeekBar.setProgress(0);
            AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);
            AudioPlayerFragment.storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
        }
    }

    /**
     * Bookmark update stamp: month name, two-digit day, year and 12-hour time with an AM/PM
     * marker, formatted in the default locale at call time.
     */
    public String getCurrentDateAndTimeForBookMarks() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        return audiosList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title, duration, index, showmore;
        public ImageView bookmarkListItemDlete;
        public TextView bookmarkListItem;
        private WeakReference<ClickListener> listenerRef;

        public MyViewHolder(View view, ClickListener listener) {
            super(view);
            // Holders are not returned to the recycled pool, so RecyclerView makes new holders
            // instead of reusing another row's views.
            setIsRecyclable(false);
            // Holds the listener weakly, so a holder does not keep the listener alive.
            listenerRef = new WeakReference<>(listener);
            index = (TextView) view.findViewById(R.id.audioListItemIndex);
            title = (TextView) view.findViewById(R.id.audioListItemName);
            showmore = (TextView) view.findViewById(R.id.audioListItemShowMore);
            duration = (TextView) view.findViewById(R.id.audioListItemDuration);
            bookmarkListItemDlete = (ImageView) view.findViewById(R.id.bookmarkListItemDlete);
            bookmarkListItem = (TextView) view.findViewById(R.id.bookmarkListItem);
            Log.v("AudioAdapter", "in else" + fullScreen);
            bookmarkListItem.setVisibility(View.GONE);
            bookmarkListItemDlete.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that are not on the toggle clear every stored expand state, for all books, then
            // report the holder's adapter position.
            if (v.getId() != R.id.audioListItemShowMore) {
                showMoreState.clear();
                listenerRef.get().onPositionClicked(getAdapterPosition(), v);
            }
        }

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // The selected row gets a light grey background and bold index, title and duration; every
        // other row is white with normal text.
        holder.itemView.setBackgroundColor(selectedPos == position ? Color.parseColor("#f2f2f2") : Color.WHITE);
        holder.title.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.index.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));
        holder.duration.setTypeface(selectedPos == position ? Typeface.defaultFromStyle(Typeface.BOLD) : Typeface.defaultFromStyle(Typeface.NORMAL));

        final Audio audio = audiosList.get(position);
        holder.duration.setText(audio.getDuration());
        holder.index.setText(String.valueOf(audio.getOrderNumber()));
        holder.title.setText(audio.getTitle());
        // Both bookmark views are hidden again on each bind, as the holder also does when it is
        // built.
        holder.bookmarkListItem.setVisibility(View.GONE);
        holder.bookmarkListItemDlete.setVisibility(View.GONE);

        // Line count is only known after layout, so the show more/less state is applied in a posted runnable
        holder.title.post(new Runnable() {
            @Override
            public void run() {
                // A title over maxLines whose key holds STATE_EXPAND is shown at up to 100 lines
                // with "Show less". Any other title that fits is shown with the toggle hidden, and
                // a longer one is cut to maxLines with the toggle shown. Example: a five-line
                // title with no stored key is cut to three lines.
                int line = holder.title.getLineCount();
                if (line > maxLines && showMoreState.containsKey("" + AudioReaderActivity.bookId + "_" + audio.getId())) {
                    if (showMoreState.get("" + AudioReaderActivity.bookId + "_" + audio.getId()) == STATE_EXPAND) {
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(100);
                        holder.title.setText(audio.getTitle());
                        holder.showmore.setText(showLess);
                    } else {
                        if (line <= maxLines) {
                            holder.showmore.setVisibility(View.GONE);
                            holder.title.setText(audio.getTitle());
                        } else {
                            holder.showmore.setVisibility(View.VISIBLE);
                            holder.title.setMaxLines(maxLines);
                            holder.title.setText(audio.getTitle());
                        }
                    }
                } else {
                    if (line <= maxLines) {
                        holder.showmore.setVisibility(View.GONE);
                        holder.title.setText(audio.getTitle());
                    } else {
                        holder.showmore.setVisibility(View.VISIBLE);
                        holder.title.setMaxLines(maxLines);
                        holder.title.setText(audio.getTitle());
                    }
                }
            }
        });


        // Compares the toggle's current text with "Show more", ignoring case. Expanding stores
        // STATE_EXPAND under the "bookId_audioId" key, and collapsing removes that key, so the
        // next bind restores the choice.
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

        // Uses the position captured when this row was bound to find the track to delete.
        holder.bookmarkListItemDlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audiosList.size() > 0) {
                    // The order number is read before the removal, because the entry is gone
                    // afterwards. It serves as the query key, the value matched in bookmarkList
                    // and the audio id passed to updateBookmark. Rows inserted by AudioBookHandler
                    // use the same number for both columns.
                    int orderNumber = audiosList.get(position).getOrderNumber();
                    audiosList.remove(position);
                    // Last track removed: the same idle reset as the constructor, plus next and
                    // previous disabled with their labels greyed.
                    if (audiosList.size() == 0) {
                        AudioPlayerFragment.bookmark.setEnabled(false);
                        AudioPlayerFragment.fullScreenPlayPauseButton.setEnabled(false);
                        AudioPlayerFragment.bookmark.setBackgroundResource(R.drawable.bookmark_unchecked);
                        AudioPlayerFragment.fullScreenDurationRemaining.setText("0.00");
                        AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");
                        AudioPlayerFragment.fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        AudioPlayerFragment.fullScreenAudioIndex.setText("");
                        AudioPlayerFragment.fullScreenAudioTitle.setText("");
                        AudioPlayerFragment.fullScreenAudioSeekBar.setProgress(0);
                        AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);
                        AudioPlayerFragment.storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);
                        AudioPlayerFragment.fullScreenNextButton.setBackgroundResource(R.drawable.player_next_inactive);
                        AudioPlayerFragment.fullScreenNextButton.setEnabled(false);
                        AudioPlayerFragment.tv_next.setEnabled(false);
                        AudioPlayerFragment.tv_next.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                        AudioPlayerFragment.tv_prev.setEnabled(false);
                        AudioPlayerFragment.tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                        AudioPlayerFragment.fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                        AudioPlayerFragment.fullScreenPreviousButton.setEnabled(false);
                    } else {
                        // Tracks remain: the first one becomes the shown track, with index "1",
                        // nothing played and its full duration remaining.
                        AudioPlayerFragment.fullScreenAudioTitle.setText(audiosList.get(0).getTitle());
                        AudioPlayerFragment.fullScreenAudioIndex.setText("1");
                        AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");
                        AudioPlayerFragment.fullScreenDurationRemaining.setText("" + audiosList.get(0).getDuration());
                        AudioPlayerFragment.fullScreenDuratioPlayed.setText("0.00");
                        AudioPlayerFragment.fullScreenPlayPauseButton.setBackgroundResource(R.drawable.fullscreen_play);
                        AudioPlayerFragment.fullScreenAudioSeekBar.setProgress(0);
                        AudioPlayerFragment.fullScreenPlayPauseButton.setTag(3);
                        AudioPlayerFragment.storage.storeFullScreenPlayPauseButtonTag(3, AudioReaderActivity.bookId);

                    }

                    // A single remaining track has nowhere to step to, so next and previous are
                    // disabled.
                    if (audiosList.size() == 1) {
                        AudioPlayerFragment.tv_prev.setEnabled(false);
                        AudioPlayerFragment.tv_prev.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                        AudioPlayerFragment.fullScreenPreviousButton.setBackgroundResource(R.drawable.player_previous_inactive);
                        AudioPlayerFragment.fullScreenPreviousButton.setEnabled(false);
                        AudioPlayerFragment.fullScreenNextButton.setBackgroundResource(R.drawable.player_next_inactive);
                        AudioPlayerFragment.fullScreenNextButton.setEnabled(false);
                        AudioPlayerFragment.tv_next.setEnabled(false);
                        AudioPlayerFragment.tv_next.setTextColor(appContext.getResources().getColor(R.color.grainsboro));
                    }

                    // Opens the database read-write. If a bookmarked row with this order number
                    // exists, matching entries are removed from the fragment's bookmarkList. The
                    // cursor and database are closed before continuing.
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(appContext.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

                    String selectQuery = "SELECT * FROM " + AudioReaderConstants.AUDIO_METADATA_TABLE_NAME + " where " + AudioReaderConstants.AUDIO_IS_BOOKMARKED + " = 1 AND " + AudioReaderConstants.ORDER_NUMBER + " = " + orderNumber;
                    Cursor cursor = db.rawQuery(selectQuery, null);
                    if (cursor.getCount() > 0 && AudioPlayerFragment.bookmarkList.size() > 0) {
                        for (int j = 0; j < AudioPlayerFragment.bookmarkList.size(); j++) {
                            if (AudioPlayerFragment.bookmarkList.get(j).equals(orderNumber)) {
                                AudioPlayerFragment.bookmarkList.remove(j);
                            }
                        }
                    }
                    cursor.close();
                    db.close();

                    // Stops playback only when a player and its MediaPlayer both exist and audio
                    // is playing.
                    if (AudioPlayerFragment.player != null &&AudioPlayerFragment.player.getMediaPlayer() != null && AudioPlayerFragment.player.getMediaPlayer().isPlaying()) {

                        AudioPlayerFragment.player.getMediaPlayer().stop();
                    }

                    // Writes bookmark flag 0 and the current timestamp for this track of
                    // currentBookId. All rows are then redrawn, because every position after the
                    // removed one has shifted.
                    updateBookmark(0,AudioReaderActivity.currentBookId, orderNumber, getCurrentDateAndTimeForBookMarks());
                    notifyDataSetChanged();

                }
            }
        });

        // For the selected row only, the toggle text follows the stored state: "Show less" when
        // the key holds STATE_EXPAND, otherwise "Show more".
        if (selectedPos == position) {
            try {
                if (showMoreState.containsKey("" + AudioReaderActivity.bookId + "_" + audio.getId())) {
                    if (showMoreState.get("" + AudioReaderActivity.bookId + "_" + audio.getId()) == STATE_EXPAND) {
                        holder.showmore.setText(showLess);
                    } else {
                        holder.showmore.setText(showMore);
                    }

                } else {
                    holder.showmore.setText(showMore);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Every row inflates audio_list_item and gets this adapter's listener.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item, parent, false);
        return new MyViewHolder(v, listener);
    }

    /**
     * Notifies both the old and the new position, so the old row loses its highlight and the new
     * row gains it.
     */
    public void setSelection(int position) {
        progress = 0;
        notifyItemChanged(selectedPos);
        selectedPos = position;
        notifyItemChanged(selectedPos);
    }


    /**
     * Runs a parameterised UPDATE that sets the bookmark flag and date on the row matching bookId
     * and audioId; numbers are bound as strings. Example: (0, 12, 3, stamp) unmarks audio 3 of
     * book 12. Open or SQL failures are only logged, and the database is closed in finally either
     * way.
     */
    public void updateBookmark(int isBookmark, int bookId, int audioId, String bookmarkUpdateDate) {
        File dbPath = appContext.getDatabasePath(databaseName);
        SQLiteDatabase sqLiteDatabase = null;


        try {
            sqLiteDatabase = SQLiteDatabase.openDatabase(dbPath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            sqLiteDatabase.execSQL("UPDATE " + AudioReaderConstants.AUDIO_METADATA_TABLE_NAME + " SET " + AudioReaderConstants.AUDIO_IS_BOOKMARKED + " = ?" +
                    " , " + AudioReaderConstants.AUDIO_BOOKMARKED_DATE + " = ? " +
                    "WHERE " + AudioReaderConstants.BOOK_ID + " = ? AND " + AudioReaderConstants.AUDIO_ID + " = ?",
                    new Object[]{String.valueOf(isBookmark), bookmarkUpdateDate, String.valueOf(bookId), String.valueOf(audioId)});


        } catch (SQLiteCantOpenDatabaseException sqLiteCantOpenDatabaseException) {
            Log.d("TAG", "SQLiteCantOpenDatabaseException...." + sqLiteCantOpenDatabaseException.getMessage());

        } catch (Exception e) {
            Log.d("TAG", "Exception e...." + e.getMessage());
        } finally {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }


    /**
     * Replaces one list entry and redraws only that row.
     */
    public void updateDataItem(int selectedPos, Audio item) {
        audiosList.set(selectedPos, item);
        notifyItemChanged(selectedPos);
    }


    /**
     * Stores the value and logs it; no row is notified.
     */
    public void updateProgress(int selectedPos, int progress) {
        Log.d("AudioAdapter", "updateProgress " + progress + "...position...." + selectedPos + "....selectedPos...." + this.selectedPos);
        this.progress = progress;
    }

}
