/*
 * Shows a grid of thumbnails for the current chapter and opens the chosen entry full screen. The
 * host activity must implement OnImageSelectedListener, and onAttach checks this. onCreateView
 * creates the ImageAdapter, restores the highlight from a static last-selected index and wires
 * item clicks. Content arrives later through updateImageContent, which works only after
 * onCreateView, because the adapter is created there. A click reads the title, description and
 * media type that ImageAdapter stored as view tags, then starts ImageFullScreen for images or
 * VideoFullScreen for anything else.
 */
package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.ImageShelfVO;

import java.util.List;

public class DetailFragment extends Fragment {

    // Container Activity must implement this interface
    public interface OnImageSelectedListener {
        public void onImageSelected(int position);
    }

    public interface ShowMe{
        public void show();
    }

    public interface HideMe{
        public void hide();
    }

    /**
     * Static, so the highlighted position survives a new fragment instance until onDestroy sets it
     * back to 0.
     */
    private static int mLastSelectedImage = 0;
    ImageAdapter imageAdapter;
    OnImageSelectedListener imageSelectedListener;
    /**
     * Held only so it can be written to and read back from the instance state bundle;
     * setURLContent changes it.
     */
    String currentURL = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Reads back the value written in onSaveInstanceState; the empty-string default covers
            // a bundle without the key.
            currentURL = savedInstanceState.getString("currentURL", "");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            imageSelectedListener = (OnImageSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnImageSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.grid_view, container, false);

        GridView gridView = (GridView) rootView.findViewById(R.id.gridview);

        imageAdapter = new ImageAdapter(this.getActivity());

        // Must stay after the adapter is created, because selectImage calls into imageAdapter.
        selectImage(mLastSelectedImage);

        gridView.setAdapter(imageAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Redraws the highlight at once and keeps the index in the static field so the
                // next onCreateView restores it.
                imageAdapter.setSelectedPosition(position);
                mLastSelectedImage = position;
                Intent i = new Intent();

                // media type 0 is an image, anything else is a video
                if ((Integer) v.getTag(R.id.IMAGE_MEDIATYPE) == 0) {
                    // The tags were set on the row view by ImageAdapter.getView; only the image
                    // viewer is given a description.
                    i.putExtra("ImageTitle", (String) v.getTag(R.id.IMAGE_TITLE));
                    i.putExtra("ImageDescription", (String) v.getTag(R.id.IMAGE_DESCRIPTION));
                    // getImagePath joins the adapter's directory and the entry's relative path,
                    // e.g. directory /books/x/ and path img/1.jpg give /books/x/img/1.jpg.
                    i.putExtra("ImagePath", imageAdapter.getImagePath(position));
                    i.putExtra("ImageBasePath", imageAdapter.getImageDir());
                    i.setClass(getActivity().getBaseContext(), ImageFullScreen.class);
                } else {
                    i.putExtra("ImageTitle", (String) v.getTag(R.id.IMAGE_TITLE));
                    i.putExtra("ImagePath", imageAdapter.getImagePath(position));
                    i.putExtra("ImageBasePath", imageAdapter.getImageDir());
                    i.setClass(getActivity().getBaseContext(), VideoFullScreen.class);
                }
                startActivity(i);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static index means a new fragment instance starts with the first entry
        // highlighted.
        mLastSelectedImage = 0;
        // imageAdapter is only assigned in onCreateView, so it is null if the view was never created.
        if (imageAdapter != null) {
            imageAdapter.setBitmap(null);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentURL", currentURL);

    }

    /**
     * Requires onCreateView to have run, since imageAdapter is null before then;
     * setSelectedPosition also redraws the grid.
     */
    public void selectImage(int position) {
        imageAdapter.setSelectedPosition(position);
    }

    public void setURLContent(String URL) {
        currentURL = URL;
    }

    /**
     * Replaces the directory and entry list held by the adapter and triggers a redraw; it has the
     * same precondition as selectImage.
     */
    public void updateImageContent(String relativeURLPath, List<ImageShelfVO> imageThumbURLsList) {
        imageAdapter.setImageContent(relativeURLPath, imageThumbURLsList);
    }

}
