/*
 * Builds the two-level filter list for a category dialog. Groups are an "all" entry, format
 * entries derived from the bookstore's book formats and types, the bookshelf's categories and two
 * download-state entries, each with its subcategories as children. Clicking a group or child
 * checkbox toggles a value in one of four lists (formats, itemTypes, downloadStatuses,
 * categoryIds), and BaseActivity.map is then rebuilt from those lists. Checkbox states live in
 * static lists shared by every instance; the constructor fills them through initCheckStates after
 * refreshPage and the child lists are loaded. The listener is asked to expand a group when its
 * checkbox is clicked while collapsed, or when its arrow is clicked.
 */
package com.zendanor.client.android.bookstore.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.elsapac.android.ebookstore.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryAdapter extends BaseExpandableListAdapter {

	/**
	 * Notified at the end of refreshPage.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	/**
	 * Group categories in display order, as built by refreshPage; click handlers use the group
	 * position as an index here to find the clicked group's id.
	 */
	private List<Category> categories;
	private List<Category> empty;
	List<Category> visibleSubcategories;
	List<Category> groupCategories = new ArrayList<Category>();
	/**
	 * Indexed as [group][child]. Because the list is static, every adapter instance shares it, and
	 * initCheckStates inserts at positions 0..n-1 without clearing it first.
	 */
	public static ArrayList<ArrayList<Boolean>> selectedChildCheckBoxStates = new ArrayList<ArrayList<Boolean>>();
	/**
	 * Index 0 is the "all" group; it is set true whenever no filter value is selected in any of
	 * the four filter lists.
	 */
	public static ArrayList<Boolean> selectedParentCheckBoxesState = new ArrayList<Boolean>();
	public static boolean saubcategoriesVisible = false;
	private List<Category> subcategories;
	/**
	 * Child lists per group: entry i holds the subcategories fetched for categories.get(i) in the
	 * constructor. Its size is the group count reported to the list view.
	 */
	private ArrayList<ArrayList<Category>> mGroupList = new ArrayList<ArrayList<Category>>();
	List<String> clickedCategoryIds = new ArrayList<String>();
	/**
	 * Receives 1 for the "eBook" group and 20 for the "article" group; published under the
	 * "itemtype" key.
	 */
	List<Integer> itemTypes = new ArrayList<Integer>();
	/**
	 * Receives 0 for "all", 19 for "journal", 3 for "videoBook" and 2 for "audio"; published under
	 * the "format" key.
	 */
	List<Integer> formats = new ArrayList<Integer>();
	/**
	 * Receives 7 for "yettodownload" and 2 for "downloaded"; published under the "download_status"
	 * key.
	 */
	List<Integer> downloadStatuses = new ArrayList<Integer>();
	/**
	 * Integer-parsed ids of checked bookshelf category groups and subcategory children; published
	 * under the "categories" key.
	 */
	List<Integer> categoryIds = new ArrayList<Integer>();
	Context context;
	public static int counter = 0;
	// The checked row of the category dialog, set by BaseActivity.
	public static int checkedRow = 0;
	Category videoCategory;
	Category yetToDownloadCategory;
	Category downloadedCategory;
	Category allCategory;
	Category audioCategory;
	Category articleCategory;
	Category eBookCategory;
	Category magazineCategory;
	/**
	 * Format groups in the order their first matching entry appeared, each added at most once;
	 * refreshPage inserts them right after "all".
	 */
	List<Category> formatCategories = new ArrayList<Category>();

	/**
	 * Example: if getAllBooksformat returns ["7","19","8"], the loop adds eBook, then journal,
	 * then skips "8" because eBookCategory is already set, so formatCategories becomes [eBook,
	 * journal].
	 */
	public CategoryAdapter(Context context) {

		this.context = context;
		ArrayList<String> bookformatData = BookstoreClient.getInstance(context)
				.getAllBooksformat();
		Log.d("@@@@@@@@@", "values bookformatData::" + formatCategories.size());
		if(bookformatData!=null){
		 for (int i = 0; i < bookformatData.size(); i++)
		 {
			 // These are substring tests, and the first match wins: "17" contains "7" and becomes
			 // eBook, while "23" fails the "7", "8" and "19" tests but contains "3" and becomes
			 // video.
			 if(bookformatData.get(i).contains("7") || bookformatData.get(i).contains("8")){
				 if (eBookCategory == null) { 
					 eBookCategory = new Category();
					 eBookCategory.setName(context.getResources().getString(R.string.eBooks));
					 eBookCategory.setId("eBook");
					 formatCategories.add(eBookCategory);
					 Log.d("@@@@@@@@@", "values bookformatData::" + formatCategories.size());
				 }
			 }else if(bookformatData.get(i).contains("19")){ 
				 if (magazineCategory == null) {
					 magazineCategory = new Category();
					 magazineCategory.setName(context.getResources().getString(R.string.magazine));
					 magazineCategory.setId("journal");
					 formatCategories.add(magazineCategory);
				 }
			 }else if(bookformatData.get(i).contains("3")){  if (videoCategory == null) {
				 videoCategory  = new Category();
				 videoCategory.setName(context.getResources().getString(R.string.videos));
				 videoCategory.setId("videoBook");
				 formatCategories.add(videoCategory);
			 }
			 }
			 else if(bookformatData.get(i).contains("4")){
				 if (articleCategory == null) {
					 articleCategory = new Category();
					 articleCategory.setName(context.getResources().getString(R.string.articles));
					 articleCategory.setId("article");
					 formatCategories.add(articleCategory);
				 }
			 }
			 else if(bookformatData.get(i).contains("2")){
				 if (audioCategory == null) {
					 audioCategory = new Category();
					 audioCategory.setName(context.getResources().getString(R.string.audio));
					 audioCategory.setId("audio");
					 formatCategories.add(audioCategory);
				 }
				 }
			} 
		 // This block sits inside the non-null check on bookformatData, so book types are read
		 // only when formats were returned. A "20" entry adds the article group only if format "4"
		 // did not already add it.
		 ArrayList<String> bookTypesData = BookstoreClient
					.getInstance(context).getAllBooksTypes();
			Log.d("@@@@@@@@@", "values bookformatData::" + formatCategories.size());
			 if (bookTypesData != null) {
		        for(int i=0;i<bookTypesData.size();i++){
		     if(bookTypesData.get(i).contains("20")){
				 if (articleCategory == null) {
					 articleCategory = new Category();
					 articleCategory.setName(context.getResources().getString(R.string.articles));
					 articleCategory.setId("article");
					 formatCategories.add(articleCategory);
				 }
			 }
		} }
	 }
		
		
				
		Log.v("@@@@@@@@@", "CtegoryAdapter constructor");
		// Must run before the loop below, which reads the groupCategories and categories lists
		// that refreshPage fills.
		refreshPage("0");

		// groupCategories is filled only for signed-up users, so otherwise mGroupList stays empty
		// and no groups are shown.
		for (int i = 0; i < groupCategories.size(); i++) {
			ArrayList<Category> list = new ArrayList<Category>();
			subcategories = BookstoreClient.getInstance(context)
					.getSubCategories(categories.get(i).getId());

			for (int j = 0; j < subcategories.size(); j++) {
				list.add(subcategories.get(j));
			}
			mGroupList.add(i, list);
		}
		// Sizes the shared check-state lists to match mGroupList, with every child starting
		// unchecked.
		initCheckStates(false);
	}

	/**
	 * For each group, inserts one parent state (group 0 is always true, the rest get val) and one
	 * child-state list holding val for each child in that group.
	 */
	private void initCheckStates(boolean val) {
		// Initializing group parent checkbox selection states; the first group starts checked

		for (int i = 0; i < mGroupList.size(); i++) {
			if (i == 0) {
				selectedParentCheckBoxesState.add(0, true);
			} else {
				selectedParentCheckBoxesState.add(i, val);
			}

			// initializing child checkboxes selection status to val
			ArrayList<Boolean> tempChild = new ArrayList<Boolean>();
			for (int j = 0; j < mGroupList.get(i).size(); j++) {
				tempChild.add(val);
			}
			selectedChildCheckBoxStates.add(i, tempChild);

		}

	}

	/**
	 * Whole-word match: with source "12,45", subItem "4" finds nothing because it is surrounded by
	 * word characters, while "45" and "12" both match. subItem is placed into the pattern as
	 * given.
	 */
	private static boolean isContain(String source, String subItem) {
	    String pattern = "\\b"+subItem+"\\b";
	    Pattern p=Pattern.compile(pattern);
	    Matcher m=p.matcher(source);
	    return m.find();
	}
	/**
	 * The new lists must match the sizes in selectedChildCheckBoxStates, because getChildView
	 * reads a check state at the same group and child positions.
	 */
	public void setmGroupList(ArrayList<ArrayList<Category>> mGroupList) {
		this.mGroupList = mGroupList;
	}

	// Listener notified about total changes and group expansion requests.
	TotalListener listener;

	public void setmListener(TotalListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports a total of 0 to the listener, so a listener must be set first. The nested loops only
	 * log indices.
	 */
	private void showTotal(int checkGroupPosition) {

		for (int j=0; j < selectedChildCheckBoxStates.size(); j++) {
			Log.d("TAG", "J = " + j);
			for (int i=0; i < selectedChildCheckBoxStates.get(checkGroupPosition).size(); i++) {
				Log.d("TAG", "I = " + i);
				if (selectedChildCheckBoxStates.get(j).get(i)) {
				}
			}
		}
		listener.onTotalChanged(0);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (mGroupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are plain positions; hasStableIds returns false to match.
		return childPosition;
	}

	/**
	 * Binds a subcategory checkbox. The label and check state come from mGroupList and the shared
	 * state list at the same positions.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View v, ViewGroup parent) {
		try {

			ViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) this.context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.child_layout, null);
				holder = new ViewHolder();

				holder.childCheckBox = (CheckBox) v
						.findViewById(R.id.child_check_box);
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.childCheckBox.setText((mGroupList.get(groupPosition))
					.get(childPosition).getName());
			holder.childCheckBox
					.setChecked(selectedChildCheckBoxStates.get(groupPosition)
							.get(childPosition));
			// A fresh listener is attached on every bind, so a recycled view always captures the
			// positions it is currently showing.
			holder.childCheckBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						// Integer.valueOf throws on a non-numeric id. The catch below prints the
						// error, and the finally block still redraws the list.
						if (!categoryIds
								.contains(Integer.valueOf((mGroupList.get(groupPosition))
										.get(childPosition).getId()))) {
							categoryIds.add(Integer.valueOf((mGroupList.get(groupPosition))
									.get(childPosition).getId()));
							selectedChildCheckBoxStates.get(groupPosition)
									.set(childPosition, true);
						} else {

							// Ids are added only when absent, so at most one entry matches here
							// and is removed.
							for (int i = 0; i < categoryIds.size(); i++) {
								if (categoryIds
										.get(i)
										.equals(Integer.valueOf((mGroupList.get(groupPosition))
												.get(childPosition).getId()))) {
									categoryIds.remove(i);
									selectedChildCheckBoxStates.get(
											groupPosition).set(childPosition,
											false);
								}

							}
						}
						// Rebuilds the shared filter map. If all four lists are empty, the map
						// becomes {format:[0]} and "all" is checked. Otherwise format 0 is
						// dropped, each non-empty list is put under its key, and "all" is
						// unchecked. The map holds these same list objects, so later toggles also
						// change its contents.
						if ((formats.size() == 0) && (downloadStatuses.size() == 0) && (categoryIds.size() == 0) && (itemTypes.size() == 0) ) {
							BaseActivity.map.clear();
							formats.add(0);
							BaseActivity.map.put("format", formats);
							selectedParentCheckBoxesState.set(0, true);

						}else{
							BaseActivity.map.clear();
							selectedParentCheckBoxesState.set(0, false);

							if(formats.contains(0))
								formats.remove(Integer.valueOf(0));
							if(!formats.isEmpty())
								BaseActivity.map.put("format", formats);
							if(!itemTypes.isEmpty())
								BaseActivity.map.put("itemtype", itemTypes);
							if(!downloadStatuses.isEmpty())
								BaseActivity.map.put("download_status", downloadStatuses);
							if(!categoryIds.isEmpty())
								BaseActivity.map.put("categories", categoryIds);
						}
						

						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						// Runs even after a failure, so the checkboxes are redrawn from the state
						// lists.
						notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			// Any binding error is printed, and the view is returned as far as it was bound.
			e.printStackTrace();
		}
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (mGroupList.get(groupPosition)).size();
	}

	/**
	 * Returns 0 before refreshPage has set categories.
	 */
	public int getCount() {
		return categories != null ? categories.size() : 0;

	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's child list, not its Category.
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View v, ViewGroup parent) {

		ViewHolder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.group_layout, null);
			holder = new ViewHolder();

			holder.groupName = (CheckBox) v.findViewById(R.id.group_chk_box);
			holder.img_expand = (ImageView) v.findViewById(R.id.img_expand);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		try {
			// Fetches this group's subcategories on every bind into the shared subcategories
			// field. If groupPosition is past the end of categories, the field keeps its previous
			// value.
			subcategories = BookstoreClient.getInstance(context)
					.getSubCategories(categories.get(groupPosition).getId());

		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		// The arrow is shown only for groups with children; its image follows isExpanded.
		if (subcategories.size() > 0) {

			holder.img_expand.setVisibility(View.VISIBLE);
			holder.img_expand
					.setImageResource(isExpanded ? R.drawable.expand
							: R.drawable.collapse);

		} else {
			holder.img_expand.setVisibility(View.INVISIBLE);
		}

		holder.groupName.setText(groupCategories.get(groupPosition).getName());
		Log.v("subcategories", "@$selectedParentCheckBoxesState"+ selectedParentCheckBoxesState.size());
		Log.v("subcategories", "@$groupPosition"+ groupPosition);

		// A position with no stored state gets false appended, and the checkbox keeps whatever
		// check state the recycled view already had.
		if (selectedParentCheckBoxesState.size() <= groupPosition) {
			selectedParentCheckBoxesState.add(groupPosition, false);
		} else {
			holder.groupName.setChecked(selectedParentCheckBoxesState
					.get(groupPosition));

		}
		final ViewHolder finalHolder = holder;

		holder.groupName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refetches the subcategories, then toggles the filter value tied to the clicked
				// group's id. The id comparisons below decide which filter list changes.
				subcategories = BookstoreClient.getInstance(context)
						.getSubCategories(
								categories.get(groupPosition).getId());
				Log.v("subcategories", "@subcategories"
						+ subcategories.size());
				Log.v("subcategories",
						"@id is:" + categories.get(groupPosition).getId());
				clickedCategoryIds.add(categories.get(groupPosition)
						.getId());
				// This check stands apart from the if/else chain below, so an "all" click also
				// reaches the final else, where the "all" guard prevents an integer parse.
				if (categories.get(groupPosition).getId().equals("all")) {
					if (!(formats.contains(0))) {

						formats.add(0);
						selectedParentCheckBoxesState.set(groupPosition,
								true);
					} else {

						for (int i = 0; i < formats.size(); i++) {
							if (formats.get(i).equals(0)) {
								formats.remove(i);
								selectedParentCheckBoxesState.set(
										groupPosition, false);
							}

						}
					}

				}

				// "eBook" toggles item type 1 and "article" toggles item type 20, each mirrored in
				// that group's parent check state.
				if (categories.get(groupPosition).getId()
						.equals("eBook")
						|| categories.get(groupPosition)
								.getId().equals("article")) {
					if (categories.get(groupPosition).getId()
							.equals("eBook")) {

						if (!(itemTypes.contains(1))) {

							itemTypes.add(1);
							selectedParentCheckBoxesState.set(
									groupPosition, true);
						} else {

							for (int i = 0; i < itemTypes.size(); i++) {
								if (itemTypes.get(i).equals(1)) {
									itemTypes.remove(i);
									selectedParentCheckBoxesState
											.set(groupPosition, false);
								}

							}
						}

					}
					else {

						if (!(itemTypes.contains(20))) {

							itemTypes.add(20);
							selectedParentCheckBoxesState.set(
									groupPosition, true);
						} else {

							for (int i = 0; i < itemTypes.size(); i++) {
								if (itemTypes.get(i).equals(20)) {

									itemTypes.remove(i);
									selectedParentCheckBoxesState.set(
											groupPosition, false);
								}

							}
						}

					}

				} else if (categories.get(groupPosition).getId().equals("videoBook") ||
						categories.get(groupPosition).getId().equals("journal") ||
						categories.get(groupPosition).getId().equals("audio")) {

					// Each of these three ids toggles its own value in formats: "journal" 19,
					// "videoBook" 3, "audio" 2.
					if (categories.get(groupPosition).getId().equals("journal")) {

						if (!(formats.contains(19))) {

							formats.add(19);
							selectedParentCheckBoxesState.set(
									groupPosition, true);

						} else {

							for (int i = 0; i < formats.size(); i++) {
								if (formats.get(i).equals(19)) {
									formats.remove(i);
									selectedParentCheckBoxesState.set(
											groupPosition, false);
								}

							}
						}

					} else if (categories.get(groupPosition).getId().equals("videoBook")) {

						if (!(formats.contains(3))) {

							formats.add(3);
							selectedParentCheckBoxesState.set(
									groupPosition, true);

						} else {

							for (int i = 0; i < formats.size(); i++) {
								if (formats.get(i).equals(3)) {
									formats.remove(i);
									selectedParentCheckBoxesState.set(
											groupPosition, false);
								}

							}

							Log.v("subcategories", "#@format_array  size is:"+ formats.size());

						}
					}
					else if (categories.get(groupPosition).getId().equals("audio")) {

						if (!(formats.contains(2))) {

							formats.add(2);
							selectedParentCheckBoxesState.set(
									groupPosition, true);

						} else {

							for (int i = 0; i < formats.size(); i++) {
								if (formats.get(i).equals(2)) {
									formats.remove(i);
									selectedParentCheckBoxesState.set(
											groupPosition, false);
								}

							}

							Log.v("subcategories", "#@format_array  size is:"+ formats.size());

						}
					}

				}
				else if (categories.get(groupPosition).getId()
						.equals("yettodownload")) {

					// "yettodownload" toggles 7 in downloadStatuses.
					if ((downloadStatuses.contains(7))) {

						for (int i = 0; i < downloadStatuses.size(); i++) {
							if (downloadStatuses.get(i).equals(7)) {
								downloadStatuses.remove(i);
								selectedParentCheckBoxesState.set(
										groupPosition, false);
							}

						}
					} else {

						downloadStatuses.add(7);
						selectedParentCheckBoxesState.set(
								groupPosition, true);
					}

				}

				else if (categories.get(groupPosition).getId()
						.equals("downloaded")) {

					// "downloaded" toggles 2 in downloadStatuses.
					if ((downloadStatuses.contains(2))) {

						for (int i = 0; i < downloadStatuses.size(); i++) {
							if (downloadStatuses.get(i).equals(2)) {
								downloadStatuses.remove(i);
								selectedParentCheckBoxesState.set(
										groupPosition, false);
							}

						}
					} else {

						downloadStatuses.add(2);
						selectedParentCheckBoxesState.set(
								groupPosition, true);
					}

				}

				else {
					// Any other group is a bookshelf category whose id must parse as an integer.
					if (!(categories.get(groupPosition).getId()
							.equals("all"))) {
						if (!(categoryIds.contains(Integer.valueOf(categories.get(
								groupPosition).getId())))) {

							categoryIds.add(Integer.valueOf(categories.get(groupPosition)
									.getId()));
							selectedParentCheckBoxesState.set(
									groupPosition, true);
						} else {

							for (int i = 0; i < categoryIds.size(); i++) {
								if (categoryIds.get(i).equals(
										Integer.valueOf(categories.get(groupPosition)
												.getId()))) {
									categoryIds.remove(i);
									selectedParentCheckBoxesState.set(
											groupPosition, false);
								}

							}
						}

					}

				}
				// Example: with nothing selected, clicking "journal" gives formats [19] and the
				// map {format:[19]}, with "all" unchecked. Clicking it again empties all four
				// lists, so the map becomes {format:[0]} and "all" is checked.
				if ((formats.size() == 0) && (downloadStatuses.size() == 0) && (categoryIds.size() == 0) && (itemTypes.size() == 0) ) {
					BaseActivity.map.clear();
					formats.add(0);
					BaseActivity.map.put("format", formats);
					selectedParentCheckBoxesState.set(0, true);

				}else{
					BaseActivity.map.clear();
					selectedParentCheckBoxesState.set(0, false);

					if(formats.contains(0))
						formats.remove(Integer.valueOf(0));
					if(!formats.isEmpty())
						BaseActivity.map.put("format", formats);
					if(!itemTypes.isEmpty())
						BaseActivity.map.put("itemtype", itemTypes);
					if(!downloadStatuses.isEmpty())
						BaseActivity.map.put("download_status", downloadStatuses);
					if(!categoryIds.isEmpty())
						BaseActivity.map.put("categories", categoryIds);
				}


				// A group without subcategories sets visibleSubcategories to the empty field
				// instead.
				if (subcategories != null) {
					if (subcategories.size() > 0) {
						Log.v("subcategories",
								"subcategories" + subcategories.size());

						visibleSubcategories = subcategories;
					} else {
						Log.i("",
								"subcategories===>"
										+ String.valueOf(subcategories));
						visibleSubcategories = empty;
					}
				}

				Log.d("TAG", "isExpanded = " + isExpanded);
				// A checkbox click can expand a collapsed group but never collapses an open one.
				if (!isExpanded) {

					listener.expandGroupEvent(groupPosition, isExpanded);
				}

				notifyDataSetChanged();
			}
		});
		// The arrow swaps its image at once and passes the current expanded state to the listener,
		// which decides whether to expand or collapse.
		holder.img_expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.v("@@@@@", "isExpanded is:" + isExpanded);
				if (!isExpanded) {
					finalHolder.img_expand
							.setImageResource(R.drawable.collapse);
				} else {
					finalHolder.img_expand.setImageResource(R.drawable.expand);
				}

				listener.expandGroupEvent(groupPosition, isExpanded);

			}
		});

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Object getItem(int position) {
		return categories != null ? categories.get(position) : null;
	}

	public long getItemId(int position) {
		return -1;
	}

	/**
	 * Example: the subcategories of categoryID have ids 5 and 9, and the bookshelf returns
	 * ["5,12"], so 9 is removed. For a signed-up user with formatCategories [eBook, journal], the
	 * result is [all, eBook, journal, 5, yettodownload, downloaded].
	 */
	public void refreshPage (String categoryID) {
		
		categories = BookstoreClient.getInstance(context).getSubCategories(categoryID);
		ArrayList<String> CategoriesFromBookshelf = BookstoreClient.getInstance(context).getAllCategoriesFromBookshelf();
		int k ;
		ArrayList<Category> valuesToRemove =  new ArrayList<Category>(); 
		k = categories.size();
		if(CategoriesFromBookshelf!=null)
		{
			for(int j=0; j<k; j++){
				int bookCountInCategory=0;
				Category categ = categories.get(j);
				String id = categ.getId();
			
				for(int i=0;i<CategoriesFromBookshelf.size();i++){
					// Counts bookshelf entries that contain this id as a whole word; a category
					// with a count of 0 is dropped.
					if(isContain(CategoriesFromBookshelf.get(i), id)){
						bookCountInCategory++;
					}
				
				}
				if(bookCountInCategory > 0){
		
				}else{
					valuesToRemove.add(categ);
				}
				
		          }
			// Removal happens after the scan, so the indexes used inside the scan stay valid.
			for(int x=0;x<valuesToRemove.size();x++ ){
				
				categories.remove(valuesToRemove.get(x));
			}
		
	 } else {
			// With no bookshelf data, no fetched category is kept; only the fixed entries added
			// below remain.
			categories.clear();
		}
		
		// The three fixed categories are created once and reused; their names and ids are set
		// again on every refresh.
		if (allCategory == null) {
			allCategory = new Category();
		}
		if (yetToDownloadCategory == null) {
			yetToDownloadCategory = new Category();
		}
		if (downloadedCategory == null) {
			downloadedCategory = new Category();
		}
		allCategory.setName(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_all));
		allCategory.setId("all");
		yetToDownloadCategory.setName(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_yettodownload));
		yetToDownloadCategory.setId("yettodownload");
		downloadedCategory.setName(context.getResources().getString(com.zendanor.ebindia.android.journal.R.string.store_home_footer_downloaded));
		downloadedCategory.setId("downloaded");
		if (categories == null) {
			categories = new ArrayList<Category>();
		}
		// "all" always goes first, which is why parent state 0 and format 0 stand for it.
		categories.add(0, allCategory);
		if (BookstoreClient.getInstance(context).isSignedUp()) {
			for (int i = 0; i < formatCategories.size(); i++) {
				// Inserting at i+1 keeps the format groups in constructor order, directly after
				// "all".
				categories.add(i+1,formatCategories.get(i));
			}
			categories.add(yetToDownloadCategory);
			categories.add(downloadedCategory);

			// Appends to groupCategories, which is not cleared here.
			for (int i = 0; i < categories.size(); i++) {
				Category categoryObj = categories.get(i);
				groupCategories.add(categoryObj);
			}
		}

		mDataSetObservable.notifyChanged();

	}

	/**
	 * Child rows use only childCheckBox; group rows use groupName and img_expand.
	 */
	public class ViewHolder {

		public CheckBox childCheckBox;
		public CheckBox groupName;
		public ImageView img_expand;
	}
}
