/*
 * Backs a sort-choice list in which each row shows a label and a checkmark. The checkmark is
 * visible only on the row equal to the shared static checkedRow. Drawing any row also writes the
 * matching sort constant into BaseActivity.currentSortOrder. The int constructor sets checkedRow
 * from a sort-order code, while the Context constructor only loads localized labels.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.Constants;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.elsapac.android.ebookstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-row sort menu (title A to Z, Z to A). The checked row is held in the static checkedRow, so every
 * instance shares it.
 */
public class SortingAdapter extends android.widget.BaseAdapter
{

  public static int checkedRow = 0;
  private List<String> arrayList = new ArrayList<String>();

  /**
   * Leaves checkedRow at whatever value an earlier instance set.
   */
  public SortingAdapter(Context context)
  {
    super();
    arrayList.add(context.getResources().getString(R.string.sort_title_A_Z));
    arrayList.add(context.getResources().getString(R.string.sort_title_Z_A));
  }

  /**
   * Uses fixed English labels rather than the string resources the Context constructor reads, and
   * unlike that constructor it updates checkedRow.
   */
  public SortingAdapter(int sortOrder) {
    arrayList.add("By Title (A-Z)");
    arrayList.add("By Title (Z-A)");

    // Maps a sort-order code to a row: 5 to 0, 6 to 1, 77 to 2. Any other code leaves checkedRow
    // unchanged.
    if (sortOrder == Constants.SORTBY_TITLE_ASC)
      checkedRow = 0;
    else if (sortOrder == Constants.SORTBY_RECENT)
      checkedRow = 2;
    else if (sortOrder == Constants.SORTBY_TITLE_DESC)
      checkedRow = 1;
      else
    return;        
  }

  @Override
  public int getCount() {
    return arrayList != null ? arrayList.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return arrayList != null ? arrayList.get(position) : null;
  }

  /**
   * Rows have no stable id, so every position reports -1.
   */
  @Override
  public long getItemId(int position) {
    return -1;
  }
  
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    convertView = inflater.inflate(R.layout.listitem2, null);

    TextView title = (TextView) convertView.findViewById(R.id.text1);
    ImageView imageView = (ImageView) convertView.findViewById(R.id.checkmark);
    // INVISIBLE rather than GONE keeps the checkmark's space, so labels line up whether or not a
    // row is checked.
    imageView.setVisibility((checkedRow == position ? View.VISIBLE : View.INVISIBLE));
    title.setTextColor(android.graphics.Color.BLACK);

    title.setText(arrayList.get(position));

    // The global sort order comes from checkedRow, not from position, so every row drawn writes
    // the same value; for example, checkedRow 1 stores SORTBY_TITLE_DESC whichever row is being
    // drawn.
    if (checkedRow == 0)
      BaseActivity.currentSortOrder = Constants.SORTBY_TITLE_ASC;
    else if (checkedRow == 1)
      BaseActivity.currentSortOrder = Constants.SORTBY_TITLE_DESC;
    else if (checkedRow == 2)
      BaseActivity.currentSortOrder = Constants.SORTBY_RECENT;

    return convertView;
  }
}
