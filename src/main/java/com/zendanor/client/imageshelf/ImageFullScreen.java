/*
 * Full-screen viewer for one image: a pinch-zoomable picture, its title and an HTML description in
 * a collapsible panel. onCreate reads ImagePath, ImageBasePath, ImageTitle and ImageDescription
 * from the Intent; for a missing title or description it falls back to string resources. It then
 * links a DynamicZoomControl, a PinchZoomListener and the ImageZoomView through one shared zoom
 * state. The reset methods change that state's pan and zoom and call notifyObservers so the view
 * redraws, and onDestroy detaches the touch listener and removes the observers. Relative image
 * sources in the description are rewritten against the base directory before the HTML is loaded
 * into the WebView.
 */
package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.sonyericsson.zoom.DynamicZoomControl;
import com.sonyericsson.zoom.ImageZoomView;
import com.sonyericsson.zoom.PinchZoomListener;

import java.io.File;

public class ImageFullScreen extends Activity {
    private static final String TAG = "TutorialZoomActivity4";

    private static final int MENU_ID_RESET = 0;

    private ImageZoomView mZoomTopView1;

    private DynamicZoomControl mZoomControl;

    private PinchZoomListener mPinchZoomListener;

    private boolean mGoingBackToNormalMode = false;

    /**
     * Static; each onCreate sets it to true, and otherwise it is only logged in onResume.
     */
    private static boolean mStartingFirstTime = true;

    private String imagePath;
    private String imageBasePath;
    private String imageTitle;
    private String imageDescription;
    private BitmapFactory.Options mBitmapOption;
    /**
     * The description toggle writes this and applies it to both the WebView and its enclosing
     * layout.
     */
    int descriptionHeight;

    /**
     * Returns the default drawable when the path is null or the file cannot be decoded, so the
     * zoom view always gets a bitmap; otherwise it returns the decoded file.
     */
    private Bitmap createBitmap(String imagePath) {
        if (imagePath == null) {
            return createDefaultBitmap();
        }
        if (BitmapFactory.decodeFile(imagePath) == null) {
            return createDefaultBitmap();
        }
        return BitmapFactory.decodeFile(imagePath);
    }

    private Bitmap createDefaultBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.imageshelf_image_bg_normal);
    }

    private void resetZoomState() {
        // Pan 0.5 on both axes centres the image, and zoom 0.8 sets the starting scale;
        // notifyObservers pushes the new state to the zoom view.
        mZoomControl.getZoomState().setPanX(0.5f);
        mZoomControl.getZoomState().setPanY(0.5f);
        mZoomControl.getZoomState().setZoom(0.8f);
        mZoomControl.getZoomState().notifyObservers();
    }

    private void resetZoomStateToLandscap() {
        mZoomControl.getZoomState().setPanX(0.5f);
        mZoomControl.getZoomState().setPanY(0.5f);
        mZoomControl.getZoomState().notifyObservers();
    }

    private void resetZoomStateToPortrait() {
        mZoomControl.getZoomState().setPanX(0.5f);
        mZoomControl.getZoomState().setPanY(0.5f);
        mZoomControl.getZoomState().notifyObservers();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK to a caller that started this activity for a result, then lets the
        // default back handling finish it.
        this.setResult(Activity.RESULT_OK);
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both branches only re-centre the pan; the user's current zoom level is kept across
        // rotation.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetZoomStateToPortrait();
        } else {
            resetZoomStateToLandscap();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.imageshelf_full_screen);
        // The zoom control owns the zoom state that is shared with the view below, and the pinch
        // listener drives it through setZoomControl.
        mZoomControl = new DynamicZoomControl();
        mZoomControl.setmContext(this);
        mStartingFirstTime = true;
        mPinchZoomListener = new PinchZoomListener(getApplicationContext());
        mPinchZoomListener.setZoomControl(mZoomControl);

        mZoomTopView1 = (ImageZoomView) findViewById(R.id.imageshelf_full_image);
        // From here on, the view redraws whenever the shared zoom state notifies its observers.
        mZoomTopView1.setZoomState(mZoomControl.getZoomState());
        // Resource defaults, used only when the Intent lacks the matching extra.
        imageTitle = this.getResources().getString(R.string.image_title);
        imageDescription = this.getResources().getString(R.string.image_description);

        if (this.getIntent() != null) {
            // Each extra overrides only when it is present; ImageBasePath has no default and is
            // used below to build a file URI.
            if (this.getIntent().getExtras().containsKey("ImagePath"))
                imagePath = this.getIntent().getStringExtra("ImagePath");
            if (this.getIntent().getExtras().containsKey("ImageBasePath"))
                imageBasePath = this.getIntent().getStringExtra("ImageBasePath");
            if (this.getIntent().getExtras().containsKey("ImageDescription"))
                imageDescription = this.getIntent().getStringExtra("ImageDescription");
            if (this.getIntent().getExtras().containsKey("ImageTitle"))
                imageTitle = this.getIntent().getStringExtra("ImageTitle");
        }

        TextView mImageTitle = (TextView) findViewById(R.id.imageshelf_full_title);
        mImageTitle.setText(imageTitle);
        final WebView imageDescriptionWebView = (WebView) findViewById(R.id.imageshelf_full_description);
        final ImageView collapseIcon = (ImageView) findViewById(R.id.imageshelf_full_description_collapse);
        final RelativeLayout descriptionLayout = (RelativeLayout) findViewById(R.id.imageshelf_full_description_layout);

        // Wraps the description fragment in a minimal HTML document for the WebView.
        imageDescription = "<?xml version='1.0' encoding='utf-8'?><html><body>" + imageDescription
                + " </body></html>";
        Uri.encode(imageDescription);
        Uri baseURL = Uri.fromFile(new File(imageBasePath));
        if (imageDescription.contains("<img"))
            imageDescription = imageDescription.replaceAll("<img src=\"", "<img src=\"" + baseURL + "/");

        // Passing the same base URL lets other relative references in the description resolve
        // against the base directory as well.
        imageDescriptionWebView.loadDataWithBaseURL(baseURL.toString(), imageDescription, "text/html", "UTF-8", null);
        mZoomTopView1.setImage(createBitmap(imagePath));
        // Set after setImage because the quotient is read from the loaded image; resetZoomState
        // then applies the starting pan and zoom.
        mZoomControl.setAspectQuotient(mZoomTopView1.getAspectQuotient());
        resetZoomState();
        mZoomTopView1.setOnTouchListener(mPinchZoomListener);
        // The panel starts at the collapsed height, which matches expanded = false in the click
        // listener below.
        LayoutParams params1 = descriptionLayout.getLayoutParams();
        params1.height = (int) getResources().getDimension(R.dimen.imageshelf_full_description_collapse_height);
        descriptionLayout.setLayoutParams(params1);
        descriptionLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        collapseIcon.setOnClickListener(new View.OnClickListener() {
            // State kept per listener instance, so the first click expands the panel and the next
            // one collapses it.
            boolean expanded = false;

            public void onClick(View v) {
                if (expanded) {
                    descriptionHeight = (int) getResources().getDimension(
                            R.dimen.imageshelf_full_description_collapse_height);
                    expanded = false;
                    collapseIcon.setImageResource(R.drawable.shrink_imagecaption_icon);
                } else {
                    descriptionHeight = (int) getResources().getDimension(
                            R.dimen.imageshelf_full_description_expanded_height);
                    expanded = true;
                    collapseIcon.setImageResource(R.drawable.expanded_imagecaption_icon);
                }
                // The same height goes to the WebView and to its container, so the two resize
                // together.
                LayoutParams params = imageDescriptionWebView.getLayoutParams();
                params.height = descriptionHeight;
                imageDescriptionWebView.setLayoutParams(params);
                params = descriptionLayout.getLayoutParams();
                params.height = descriptionHeight;
                descriptionLayout.setLayoutParams(params);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group 0, id MENU_ID_RESET, order 2; choosing it runs resetZoomState through
        // onOptionsItemSelected.
        menu.add(0, MENU_ID_RESET, 2, "Reset");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Removing the touch listener and the zoom state's observers drops the links made in
        // onCreate.
        mZoomTopView1.setOnTouchListener(null);
        mZoomControl.getZoomState().deleteObservers();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only a request to the runtime, which is free to ignore it.
        System.gc();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ID_RESET:
            resetZoomState();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume" + mStartingFirstTime);

    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop from tutorial" + mGoingBackToNormalMode);
        super.onStop();
    }
}
