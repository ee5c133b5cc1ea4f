/*
 * Adapts the table-of-contents tree to MultiLevelListView: each GroupItem's sub-item list supplies
 * the children, and rows are inflated once and reused through a ViewHolder kept in the view's tag.
 * Groups flagged for a letter icon show a rounded badge of the name's first character in place of
 * the level beam. Other rows show a beam set to their level. The selected position lives in a
 * static field, so the highlight the fragment sets on a tap persists across adapter instances.
 */
package com.zendanor.client.android.bookstore.reader.epub.nav;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.GroupItem;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.LevelBeamView;

import java.util.List;

import pl.openrnd.multilevellistview.ItemInfo;
import pl.openrnd.multilevellistview.MultiLevelListAdapter;
import pl.openrnd.multilevellistview.Node;

public class ListAdapter extends MultiLevelListAdapter {

    Activity activity;
    /**
     * Zero doubles as "no selection", so getViewForObject never highlights the row at position
     * zero.
     */
    public static int selectedNavPos=0;
    public ListAdapter(Activity activity) {

        this.activity=activity;
    }



    public int getSelectedNavPos() {
        return selectedNavPos;
    }

    public void setSelectedNavPos(int selectedNavPos) {
        // Writes the static field, so the change is seen by every ListAdapter.
        ListAdapter.selectedNavPos = selectedNavPos;
    }

    @Override
    public boolean isExpandable(Object item) {
        // Casts to GroupItem, so any object passed here must be one; a group with an empty
        // sub-item list is shown as a leaf.
        GroupItem node = (GroupItem) item;
        return node.getSubItems().size() > 0;
    }


    @Override
    public List<?> getSubObjects(Object object) {
        GroupItem node = (GroupItem) object;
        return node.getSubItems();
    }



    @Override
    public View getViewForObject(Object object, View convertView, ItemInfo itemInfo, Node node,int position) {
        ViewHolder holder;
        // Only a fresh row is inflated and its child views looked up; a recycled row brings its
        // holder in the tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(R.layout.epub_nav_toc_data_item, null);

            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.main);
            holder.nameText = (TextView) convertView.findViewById(R.id.dataItemName);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.dataItemArrow);
            holder.levelBeam = (LevelBeamView) convertView.findViewById(R.id.dataItemLevelBeam);
            holder.letterIcon= (ImageView) convertView.findViewById(R.id.letterIcon);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        BaseItem item = (BaseItem) object;
        Log.e("TOC fragment", "toc text.... "+item.getName() +" is expandable "+itemInfo.isExpandable());
        Log.d("TOC fragment", "toc text...."+item.getName());

        holder.nameText.setText(item.getName());


        if(object instanceof  GroupItem && ((GroupItem)object).isShowLetterIcon()){

            // Takes the first character of the name, so a badge row needs a non-empty name; the
            // badge is grey with a corner radius of 10.
            TextDrawable letterIcon=TextDrawable.builder().beginConfig().bold().endConfig().buildRoundRect(String.valueOf(item.getName().charAt(0)), Color.GRAY,10);
            holder.letterIcon.setVisibility(View.VISIBLE);
            holder.mainLayout.setBackgroundColor(Color.parseColor("#7d92be"));
            holder.letterIcon.setImageDrawable(letterIcon);
            holder.levelBeam.setVisibility(View.GONE);
        }else {
            holder.letterIcon.setVisibility(View.GONE);
            holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.levelBeam.setVisibility(View.VISIBLE);
        }

        holder.arrowIcon.setVisibility(View.GONE);
        // Applied to every row after the branch, clearing colours a recycled row may keep from an
        // earlier selection.
        holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
        holder.nameText.setTextColor(Color.parseColor("#747070"));

        // With position 3 stored, the row at position 3 turns white text on grey-blue and every
        // other row keeps grey text on a clear background.
        if(getSelectedNavPos()!=0 && position==getSelectedNavPos()) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#7d92be"));
            holder.nameText.setTextColor(Color.parseColor("#FFFFFF"));
        }
        // Sets the beam for the item's depth even when the beam is hidden.
        holder.levelBeam.setLevel(itemInfo.getLevel());

        return convertView;
    }

    /**
     * view holder class
     */
    private class ViewHolder {
        RelativeLayout mainLayout;
        TextView nameText;
        ImageView arrowIcon;
        LevelBeamView levelBeam;
        ImageView letterIcon;
    }
}
