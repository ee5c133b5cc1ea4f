/*
 * Backs a ListView of one book's notes, held as EpubSelectionItem records, and runs the notes
 * tab's header and footer controls: color filters, edit and cancel, and delete. The three-argument
 * constructor builds an EpubSelectionHandler bound to this adapter and starts an
 * EpubSelectionThread for the book. Filter, search and delete actions each replace
 * mEpubSlectionThread with a new thread built with a different numeric code. The refresh methods
 * copy a list out of whichever thread was created last into nselection_list and redraw. The
 * TabHeaderFooterView taken from NotesFragment is shared state: getView and onClick read its
 * edit-mode flag and set its button drawables and visibility.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionHandler;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionListener;
import com.zendanor.client.android.bookstore.reader.activity.EpubSelectionThread;
import com.zendanor.client.android.bookstore.reader.activity.NotebookActivity;
import com.zendanor.client.android.bookstore.reader.activity.NotesFragment;
import com.zendanor.client.android.bookstore.reader.activity.TabHeaderFooterView;
import com.zendanor.client.android.bookstore.reader.awsanalytics.AppnameReaderAnalytics;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.epub.vo.EPub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts both as the list adapter and as the click listener for the footer buttons, which it
 * registers itself for in initializeHeaderFooterView.
 */
public class NotesAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context ncontext;
    /**
     * Replaced as a whole by the three refresh methods; getView indexes it directly, so it must
     * not shrink between getCount and the row binding.
     */
    public List<EpubSelectionItem> nselection_list;
    /**
     * Holder of the row most recently bound; each getView call overwrites it.
     */
    private ViewHolder holder;
    /**
     * Recreated on every inflation, so it refers only to the animation of the newest inflated row.
     */
    private AlphaAnimation appear;
    /**
     * Set from outside through setVisibleHolder; getView keeps the delete checkbox visible on the
     * row whose position matches it.
     */
    ViewHolder visibleHolder;
    /**
     * The refresh methods and initializeHeaderFooterView read lists from this thread, so whichever
     * action created it last decides what they show.
     */
    private EpubSelectionThread mEpubSlectionThread;
    private EpubSelectionHandler mEpubSelectionHandler;
    /**
     * Written for every row in getView, so it only reflects the selected state of the last row
     * bound.
     */
    private boolean enableDelete;
    private String Bookid;
    /**
     * Assigned only by the three-argument constructor; getView, onClick and the highlight methods
     * all dereference it.
     */
    TabHeaderFooterView headerFooterView;
    private ServiceClient mEpubDBController;
    private ListView list;
    String epubIdentifier;

    public AppnameReaderAnalytics awsreaderanalytics;
    public EPUBManager manager;
    public EPub book;

    /**
     * Stores only the context and list view, leaving the handler, thread and header view null, so
     * the rendering and click paths rely on the other constructor.
     */
    public NotesAdapter(final Context context, final ListView listView) {
        ncontext = context;
        list = listView;
    }

    /**
     * Order matters: the handler must exist before setNoteList passes it to the new thread, and
     * the header view is read here once, not on each use.
     */
    public NotesAdapter(final Context context, final String epubId,AppnameReaderAnalytics awsreaderAnalytics) {
        ncontext = context;
        mEpubSelectionHandler = new EpubSelectionHandler(this, context);
        epubIdentifier = epubId;
        headerFooterView = NotesFragment.getHeaderFooterView();
        awsreaderanalytics=awsreaderAnalytics;
        // On a freshly built object manager is still null, so the singleton and its book are
        // always fetched here.
        if(manager==null){
            manager  = EPUBManager.getInstance();
            book = manager.getEPub();
        }
        setNoteList();
    }
    
    /**
     * Sends a click event with an empty attribute map; only the first clickEvents call depends on
     * isEnhancedBook, so enhanced books report under both names and others only under "Reader".
     */
    private void awsButtonEvents(String buttonType,View tag){
        HashMap<String,String> aatributes = new HashMap<String,String>();
        // Any exception, including a null analytics object, is caught and ignored, so a failed
        // analytics call never stops the button handling that invoked it.
        try{
            if(manager.isEnhancedBook())
                awsreaderanalytics.clickEvents("enhancedReader", buttonType, tag,aatributes);                    
                awsreaderanalytics.clickEvents("Reader", buttonType, tag,aatributes);
            
        }catch(Exception e){}
    }
    
    /**
     * Same reporting pattern as awsButtonEvents, with the chosen color name added under
     * "typeOfColor" and the event fixed to "noteColorSelect".
     */
    private void awsColorevents(String colorname,View tag){
        
        HashMap<String,String> aatributes = new HashMap<String,String>();
        aatributes.put("typeOfColor", colorname);
        
        try{
        if(manager.isEnhancedBook())
            awsreaderanalytics.clickEvents("enhancedReader", "noteColorSelect", tag,aatributes);                    
            awsreaderanalytics.clickEvents("Reader", "noteColorSelect", tag,aatributes);
        
        }catch(Exception e){}
            
        
    }

    /**
     * Reads the string as milliseconds since the epoch and formats it as month-day-year in the
     * device time zone. "0" gives 01-01-1970 in UTC zones but 12-31-1969 west of UTC. A null or
     * non-numeric string makes parseLong throw; the stack trace is printed, lValue stays null and
     * today's date is shown instead.
     */
    private String changeTimeStampToDate(final String strUnixTime) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
        Long lValue = null;
        try {
            lValue = Long.parseLong(strUnixTime);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (lValue != null) {
            return simpleDateFormat.format(new Date(lValue));
        } else {
            return simpleDateFormat.format(new Date());
        }

    }

    /**
     * Edit is only offered while there is at least one note to select; a null list counts as
     * empty.
     */
    private void enableDisableEditButton() {
        if ((nselection_list != null) && (nselection_list.size() > 0)) {
            headerFooterView.mEditbutton.setEnabled(true);
        } else {
            headerFooterView.mEditbutton.setEnabled(false);
        }
    }

    /**
     * Maps a stored color string, ignoring case, to an index from 1 to 6, with "underline" as 6.
     * For example "#78B4F3" gives 2. Unknown strings give 0, and so does a null colorId, whose
     * NullPointerException is caught and printed.
     */
    private int findColor(final String colorId) {
        try {
            if (colorId.equalsIgnoreCase("#dfbdf9")) {
                return 1;
            } else if (colorId.equalsIgnoreCase("#78b4f3")) {
                return 2;
            } else if (colorId.equalsIgnoreCase("#91ec88")) {
                return 3;
            } else if (colorId.equalsIgnoreCase("#ffff55")) {
                return 4;
            } else if (colorId.equalsIgnoreCase("#ff5b3b")) {
                return 5;
            } else if (colorId.equalsIgnoreCase("underline")) {
                return 6;
            }
        } catch (final Exception e) {
            e.printStackTrace();
            return 0;

        }
        return 0;
    }

    /**
     * Turns a findColor index into a view color code; 0 and any other value fall to
     * VIEW_COLOR_CODE7. For example "#ffff55" gives 4 and then VIEW_COLOR_CODE4, while an unknown
     * color string ends at CODE7.
     */
    private void hightLightColor(final int colorIndex) {
        int viewColorCode;
        switch (colorIndex) {
        case 1:
            viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE1;
            break;
        case 2:
            viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE2;
            break;
        case 3:
            viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE3;
            break;
        case 4:
            viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE4;
            break;
        case 5:
            viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE5;
            break;
        case 6:
            viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE6;
            break;
        default:
            viewColorCode = EpubSelectionListener.VIEW_COLOR_CODE7;
            break;
        }
        // setColorHighLighted compares the code against R.id values, so a specific button is
        // marked only when the constant equals that button's id; any other code marks the "all"
        // button.
        setColorHighLighted(viewColorCode);
    }

    /**
     * Gives exactly one of the seven filter buttons its selected drawable and resets the other
     * six, so adding a button means updating every branch.
     */
    private void setColorHighLighted(final int aViewColorCode) {
        if (R.id.hilight_color1 == aViewColorCode) {
            headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1_selected);
            headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
            headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
            headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
            headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
            headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
            headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
        } else if (R.id.hilight_color2 == aViewColorCode) {
            headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2_selected);
            headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
            headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
            headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
            headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
            headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
            headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
        } else if (R.id.hilight_color3 == aViewColorCode) {
            headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3_selected);
            headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
            headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
            headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
            headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
            headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
            headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
        } else if (R.id.hilight_color4 == aViewColorCode) {
            headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4_selected);
            headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
            headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
            headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
            headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
            headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
            headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
        } else if (R.id.hilight_color5 == aViewColorCode) {
            headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5_selected);
            headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
            headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
            headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
            headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
            headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
            headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
        } else if (R.id.hilight_underline == aViewColorCode) {
            headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline_selected);
            headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
            headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
            headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
            headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
            headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
            headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort);
        } else {
            // any other code selects the "all colors" button
            headerFooterView.mColorButtonAll.setBackgroundResource(R.drawable.sort_selected);
            headerFooterView.mColorButtonVoilet.setBackgroundResource(R.drawable.highlights_color1);
            headerFooterView.mColorButtonBlue.setBackgroundResource(R.drawable.highlights_color2);
            headerFooterView.mColorButtonGreen.setBackgroundResource(R.drawable.highlights_color3);
            headerFooterView.mColorButtonYellow.setBackgroundResource(R.drawable.highlights_color4);
            headerFooterView.mColorButtonRed.setBackgroundResource(R.drawable.highlights_color5);
            headerFooterView.mColorButtonUnderLine.setBackgroundResource(R.drawable.underline);
        }
    }

    /**
     * Code 6 selects the thread's initial load; this is the only place in the adapter that calls
     * start(), while the threads built in onClick and searchNotes are driven through specific
     * method calls instead.
     */
    private void setNoteList() {
        mEpubSlectionThread = new EpubSelectionThread(ncontext, mEpubSelectionHandler, 6, epubIdentifier);
        mEpubSlectionThread.start();
    }

    /**
     * Returning 0 for a null list means the ListView never asks getView for a row before a list
     * has arrived.
     */
    public int getCount() {
        if ((nselection_list != null) && (nselection_list.size() > 0)) {
            return nselection_list.size();
        } else {
            return 0;
        }
    }

    /**
     * A null list gives null; otherwise an out-of-range position throws from List.get.
     */
    public Object getItem(final int position) {
        if (nselection_list != null) {
            return nselection_list.get(position);
        } else {
            return null;
        }
    }

    /**
     * The id is the position itself, so ids change whenever the list is filtered, searched or
     * replaced.
     */
    public long getItemId(final int position) {
        return position;
    }

    public View getView(final int position, View view, final ViewGroup parent) {
        // Views are inflated only when the ListView has none to recycle; recycled views carry
        // their ViewHolder in the tag, so later binds skip the findViewById lookups.
        if (view == null) {
            final LayoutInflater li = (LayoutInflater) ncontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.tab_noterow, parent, false);

            // The font is loaded from assets each time a new row is inflated, not once per
            // adapter.
            Typeface font = Typeface.createFromAsset(ncontext.getAssets(), "fonts/roboto_medium.ttf");

            // One animation fades the row from 30% to full opacity over 1300 ms and is shared by
            // all four of its views; setFillAfter keeps them at full opacity once it ends.
            appear = new AlphaAnimation(0.3f, 1.0f);
            appear.setDuration(1300);
            appear.setFillAfter(true);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.N_title);
            holder.title.setAnimation(appear);
            holder.title.setTypeface(font);
            holder.content = (TextView) view.findViewById(R.id.N_content);
            holder.content.setAnimation(appear);
            holder.content.setTypeface(font);
            holder.creationDate = (TextView) view.findViewById(R.id.N_creationdate);
            holder.creationDate.setAnimation(appear);
            holder.creationDate.setTypeface(font);
            holder.background = (RelativeLayout) view.findViewById(R.id.notebg);
            holder.background.setAnimation(appear);
            // Set here only for fresh views; the assignment further down updates recycled holders
            // to their new position.
            holder.position = position;
            holder.deleteCheckBox = (CheckBox) view.findViewById(R.id.N_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        headerFooterView.BookmarkCheck(false);

        // INVISIBLE keeps the checkbox's space in the layout, so rows do not shift when edit mode
        // is toggled.
        if (headerFooterView.isEditMode) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.deleteCheckBox.setVisibility(View.INVISIBLE);
        }
        final EpubSelectionItem selectionItem = nselection_list.get(position);
        // The checkbox look comes from the item's selected flag, not from the CheckBox's own
        // checked state.
        if (selectionItem.getSelected()) {
            enableDelete = true;
            holder.deleteCheckBox.setButtonDrawable(R.drawable.bookselect);
        } else {
            enableDelete = false;
            holder.deleteCheckBox.setButtonDrawable(R.drawable.bookdeselect);

        }

        // A new listener is attached on every bind and captures this row's item, so a recycled
        // view toggles the item it now shows; notifyDataSetChanged redraws it with the matching
        // drawable.
        holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                selectionItem.setSelected(!selectionItem.getSelected());
                notifyDataSetChanged();
            }
        });

        final String opfID = selectionItem.getOpfId();

        final String changedDate = changeTimeStampToDate(selectionItem.getSelectionCreationDate());

        holder.title.setText(selectionItem.getSelectionDisplayText());
        holder.content.setText(selectionItem.getSelectionNotes());
        holder.creationDate.setText(changedDate);
        holder.position = position;
        final EpubSelectionItem anItem = nselection_list.get(position);
        // Only type-2 items get a colored background. Color index 0 takes the default case, which
        // leaves the background unchanged, including a drawable already set on a recycled row.
        if (anItem.getSelectionType().intValue() == 2) {
            switch (findColor(anItem.getSelectionColor())) {
            case 1:
                holder.background.setBackgroundResource(R.drawable.tab_note_violet);
                break;
            case 2:
                holder.background.setBackgroundResource(R.drawable.tab_note_blue);
                break;
            case 3:
                holder.background.setBackgroundResource(R.drawable.tab_note_green);
                break;
            case 4:
                holder.background.setBackgroundResource(R.drawable.tab_note_yellow);
                break;
            case 5:
                holder.background.setBackgroundResource(R.drawable.tab_note_red);
                break;
            case 6:
                holder.background.setBackgroundResource(R.drawable.tab_note_white);
                break;
            default:
                break;
            }
        }
        // When this row has the tracked position its checkbox stays visible even outside edit
        // mode, and the tracked holder is switched to the view now showing that position.
        if ((visibleHolder != null) && (holder.position == visibleHolder.position)) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
            visibleHolder = holder;
        }

        return view;
    }

    /**
     * Returned as Object so callers need not see the private holder type.
     */
    public Object getVisibleHolder() {
        return visibleHolder;
    }

    /**
     * Caches the row's child views; position is rewritten on every bind so it always matches the
     * item shown.
     */
    private static class ViewHolder {
        CheckBox deleteCheckBox;
        RelativeLayout background;
        TextView title;
        TextView content;
        TextView creationDate;
        int position;
    }

    /**
     * Requires the thread started by the constructor, since the color list is read from it; the
     * "all" button is marked as the starting filter.
     */
    public void initializeHeaderFooterView() {
        NotesFragment.getHeaderFooterView().setListenerToFooterView(this);
        refershNoteColorList();
        setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
    }

    /**
     * Each color button, and the "all" button, builds a code-8 thread and passes it the String tag
     * stored on the clicked view under that color's key; a tag of another type throws
     * ClassCastException. nselection_list is not replaced here, only by a later refresh call.
     */
    public void onClick(final View v) {
        final int vid = v.getId();
        if (R.id.hilight_color1 == vid) {
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);
            mEpubSlectionThread.filterEpubSlectionItems((String) v
                    .getTag(EpubSelectionListener.VIEW_COLOR_CODE1));
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE1);
        } else if (R.id.hilight_color2 == vid) {
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);
            mEpubSlectionThread.filterEpubSlectionItems((String) v
                    .getTag(EpubSelectionListener.VIEW_COLOR_CODE2));
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE2);
        } else if (R.id.hilight_color3 == vid) {
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);

            mEpubSlectionThread.filterEpubSlectionItems((String) v
                    .getTag(EpubSelectionListener.VIEW_COLOR_CODE3));
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE3);
        } else if (R.id.hilight_color4 == vid) {
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);
            mEpubSlectionThread.filterEpubSlectionItems((String) v
                    .getTag(EpubSelectionListener.VIEW_COLOR_CODE4));
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE4);
        } else if (R.id.hilight_color5 == vid) {
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);
            mEpubSlectionThread.filterEpubSlectionItems((String) v
                    .getTag(EpubSelectionListener.VIEW_COLOR_CODE5));
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE5);
        } else if (R.id.hilight_underline == vid) {
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);
            mEpubSlectionThread.filterEpubSlectionItems((String) v
                    .getTag(EpubSelectionListener.VIEW_COLOR_CODE6));
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE6);
        } else if (R.id.hilight_color_all == vid) {
            // Logs the size of the list that is current before the filter runs.
            Logger.debug(getClass(),
                    "COLORPICK::"
                            + ((nselection_list != null) ? ("" + nselection_list.size()) : ("is Null")));
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);
            mEpubSlectionThread.filterEpubSlectionItems((String) v
                    .getTag(EpubSelectionListener.VIEW_COLOR_CODE7));
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
        } else if (R.id.editbutton == vid || R.id.cancelbutton == vid) {
            if (!headerFooterView.isEditMode) {
                headerFooterView.mEditbutton.setVisibility(View.INVISIBLE);
                headerFooterView.mDeleteButton.setVisibility(View.VISIBLE);
                headerFooterView.mCancel.setVisibility(View.VISIBLE);
                headerFooterView.isEditMode = true;
                // Redraws every row so the delete checkboxes appear at once.
                notifyDataSetChanged();
                awsButtonEvents("noteEditClick",v);
            } else {
                headerFooterView.mEditbutton.setVisibility(View.VISIBLE);
                headerFooterView.mDeleteButton.setVisibility(View.INVISIBLE);
                headerFooterView.mCancel.setVisibility(View.INVISIBLE);
                headerFooterView.isEditMode = false;
                Log.e("EPubSelectionThread", " EPubSelectionThread cancel button clicked count="
                        + nselection_list.size());
                for (int index = 0; index < nselection_list.size(); index++) {
                    final EpubSelectionItem selectionItem = nselection_list.get(index);
                    selectionItem.setSelected(false);
                    Log.e("EPubSelectionThread", " EPubSelectionThread cancel it.");
                }
                notifyDataSetChanged();
                awsButtonEvents("noteCancelClick",v);
            }
        }

        else if (R.id.deletebutton == vid) {
            // Code 12 selects the removal path; the whole list is handed over with type 2, and the
            // thread is left to act on the items that carry the selected flag.
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 12, epubIdentifier);
            mEpubSlectionThread.removeEpubSelection(nselection_list, 2);
            // Counts selected items in nselection_list after the removal call returns. For
            // example, with three of five rows checked and the list left as it was, the delete
            // event reports 3.
            int selectedCount = 0;
            for (int index = 0; index < nselection_list.size(); index++) {
                if (nselection_list.get(index).getSelected()) {
                    selectedCount++;
                }
            }
            NotebookActivity.createAnnotationDeleteStatEvent("noteDelete", selectedCount);
        }

    }

    /**
     * The three refresh methods differ only in which list they read from the current thread; each
     * one then re-evaluates the edit button and redraws. A null list shows no rows and disables
     * edit.
     */
    public void refershNoteColorList() {
        nselection_list = mEpubSlectionThread.getEpubSlectionColorList();
        enableDisableEditButton();
        notifyDataSetChanged();

    }

    public void refreshNoteList() {
        nselection_list = mEpubSlectionThread.getEpubSlectionList();
        Logger.debug(getClass(),
                "refreshNoteList::"
                        + ((nselection_list != null) ? ("" + nselection_list.size()) : "is null"));
        enableDisableEditButton();
        notifyDataSetChanged();
    }

    public void refreshNotesSearchList() {
        nselection_list = mEpubSlectionThread.getEpubSlectionSearchList();
        Logger.debug(getClass(),
                "refreshNoteList::"
                        + ((nselection_list != null) ? ("" + nselection_list.size()) : ("is Null")));
        enableDisableEditButton();
        notifyDataSetChanged();
    }

    /**
     * When the thread class holds a current color code, the search is re-run as a type-2 search on
     * that color with a code-8 thread, searchString is ignored, and the matching filter button is
     * marked through findColor and hightLightColor.
     */
    public void searchNotes(final String searchString) {
        if (EpubSelectionThread.getCurrentColorCode() != null) {
            mEpubSlectionThread =
                    new EpubSelectionThread(ncontext, mEpubSelectionHandler, 8, epubIdentifier);
            mEpubSlectionThread.searchEpubSlectionItem(2, EpubSelectionThread.getCurrentColorCode());
            // This redraws the list that is current now; the search results appear only once a
            // refresh method replaces nselection_list.
            notifyDataSetChanged();
            hightLightColor(findColor(EpubSelectionThread.getCurrentColorCode()));
        } else {
            // Without a color code, a non-null searchString starts a code-10 text search; the
            // "all" button is marked in both cases, including when searchString is null.
            if (searchString != null) {
                mEpubSlectionThread =
                        new EpubSelectionThread(ncontext, mEpubSelectionHandler, 10, epubIdentifier);
                mEpubSlectionThread.searchEpubSlectionItem(2, searchString);
                notifyDataSetChanged();
            }
            setColorHighLighted(EpubSelectionListener.VIEW_COLOR_CODE7);
        }
    }

    /**
     * @param holder
     *            the visibleHolder to set
     */
    public void setVisibleHolder(final Object holder) {
        // The cast accepts null, but any object other than this adapter's ViewHolder throws
        // ClassCastException.
        visibleHolder = (ViewHolder) holder;
    }
}
