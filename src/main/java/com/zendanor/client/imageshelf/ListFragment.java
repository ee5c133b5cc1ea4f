/*
 * Lists chapter names and tells the host which chapter was chosen. The host must be a MainActivity
 * whose chapterList field supplies the names, and it must implement both OnChapterSelectedListener
 * and DetailFragment.OnImageSelectedListener. The list is built in onActivityCreated, once the
 * view exists. onResume then re-selects the chapter held in a static index, which onDestroy resets
 * to 0. Choosing a chapter also resets the image selection to position 0.
 */
package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.List;

public class ListFragment extends Fragment {
    
    ListView  listView;

    /**
     * Taken from the host's chapterList in displayListView; the click handler and selectChapter
     * index into it by list position.
     */
    List<String>  chapters;
    
    // Container Activity must implement this interface
    public interface OnChapterSelectedListener {
        public void onChapterSelected(String chapterName);
    }
    
    OnChapterSelectedListener chapterListener;
    DetailFragment.OnImageSelectedListener imageListener;
    /**
     * Static, so the chosen chapter survives a new fragment instance until onDestroy.
     */
    private static int mLastSelectedChapterPosition = 0;
    
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	// Order: the chapter listener is told first, then the index is remembered, then the
        	// image selection goes back to the first entry.
        	chapterListener.onChapterSelected((chapters.get(position)));
        	mLastSelectedChapterPosition = position;
        	imageListener.onImageSelected(0);
        }        
    }
    
    private void displayListView(){
        // The cast throws ClassCastException if the host is not a MainActivity.
        chapters = ((MainActivity)this.getActivity()).chapterList;
        
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.chapter_list_item, chapters);
        // getView() returns the view made in onCreateView, which exists by the time
        // onActivityCreated runs.
        listView = (ListView) getView().findViewById(R.id.listofURLs);
        listView.setAdapter(dataAdapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new DrawerItemClickListener());
    }
    
    /**
     * Needs listView from displayListView and a valid index into chapters; it marks the row
     * checked and notifies the host like a click does, but leaves the image selection unchanged.
     */
    void selectChapter(int position) {
        listView.setItemChecked(position, true);
        chapterListener.onChapterSelected(chapters.get(position));
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("ListFragment","onActivityCreated().");       
        Log.v("ListsavedInstanceState",savedInstanceState==null?"true":"false");
               
        displayListView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
            chapterListener = (OnChapterSelectedListener) activity;
            // Both casts share one catch, so a host that lacks either interface fails here.
            imageListener = (DetailFragment.OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChapterSelectedListener");
        }
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("ListFragment","onCreate()");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.v("ListFragment","onCreateView()");
        Log.v("ListContainer",(container==null?"true":"false"));
        Log.v("ListsavedInstanceState",(savedInstanceState==null?"true":"false"));
        
        
        if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed.
            return null;
        }
        
        
            return inflater.inflate(R.layout.list_view, container, false);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next instance starts at the first chapter.
        mLastSelectedChapterPosition = 0;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so the host is told the chapter again each time the fragment
        // returns to the foreground.
        selectChapter(mLastSelectedChapterPosition);
    }
}
