/*
 * Backs the thumbnail grid, where each cell shows an entry's title and either a thumbnail decoded
 * from disk or a video placeholder. The selected position gets a different background.
 * DetailFragment supplies the base directory and entry list through setImageContent and the
 * highlight through setSelectedPosition. Both setters call notifyDataSetChanged, so the grid
 * redraws. getView also stores the title, description and media type as tags on the returned view,
 * and the fragment's click handler reads them back to build its Intent.
 */
package com.zendanor.client.imageshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.epub.vo.ImageShelfVO;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ImageAdapter extends BaseAdapter implements ListAdapter {

    private Context mContext;
    /**
     * The index that gets the active background; getView compares each position against it.
     */
    private int mPositionOfSelectedImage = 0;
    private Bitmap bitmap;
    /**
     * Null until setImageContent is called; in that case getCount reports 0, so the grid asks for
     * no cells.
     */
    private List<ImageShelfVO> mImageShelfVO;
    private String imageDir;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    String getImageDir() {
        return imageDir;
    }

    String getImagePath(int position) {
        // Plain string concatenation, so either imageDir must end with a separator or the entry
        // path must start with one.
        return imageDir + mImageShelfVO.get(position).getPath();
    }

    void setSelectedPosition(int position) {
        mPositionOfSelectedImage = position;
        notifyDataSetChanged();
    }

    void setImageContent(String imageURLPath, List<ImageShelfVO> imageThumbURLsList) {
        imageDir = imageURLPath;
        mImageShelfVO = imageThumbURLsList;
        notifyDataSetChanged();
    }

    public int getCount() {
        if (mImageShelfVO != null)
            return mImageShelfVO.size();
        else
            return 0;
    }

    /**
     * Items are not exposed through the adapter; callers use getImagePath and the view tags
     * instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        FileDescriptor fd = new FileDescriptor();
        LinearLayout horizontalLayout = (LinearLayout) inflater.inflate(R.layout.imageshelf_row_item, parent,
                false);

        ImageView imageView;
        TextView mImageTitle;

        if (convertView == null) { // if it's not recycled, initialize some
                                    // attributes
            imageView = (ImageView) horizontalLayout.findViewById(R.id.imageshelf_thumb_icon);
            mImageTitle = (TextView) horizontalLayout.findViewById(R.id.imageshelf_image_title);
            imageView.setPadding(8, 8, 8, 8);

        } else {
            imageView = (ImageView) horizontalLayout.findViewById(R.id.imageshelf_thumb_icon);
            mImageTitle = (TextView) horizontalLayout.findViewById(R.id.imageshelf_image_title);
        }
        // The title is shown for both images and videos; only the artwork below depends on the
        // media type.
        mImageTitle.setText(mImageShelfVO.get(position).getTitle());
        // media type 0 is an image, anything else is a video
        if (mImageShelfVO.get(position).getMediaType() == 0) {

            String userSpecificLocation = getImagePath(position);

            FileInputStream fis = null;
            try {
                // If opening fails, the exception is printed and fd keeps the unopened descriptor
                // created at the top, and the decoder receives that descriptor.
                fis = new FileInputStream(userSpecificLocation);
                fd = fis.getFD();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Decoded while the stream is still open, because closing fis below also closes the
            // descriptor; 95 and 95 are passed as the requested size.
            bitmap = Utility.decodeSampledBitmapFromDescriptor(fd, 95, 95);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            imageView.setImageBitmap(bitmap);
            // Selected image cells get the active background and all other image cells get the
            // normal one.
            if (position == mPositionOfSelectedImage)
                imageView.setBackgroundResource(R.drawable.imageshelf_image_bg_active);
            else
                imageView.setBackgroundResource(R.drawable.imageshelf_image_bg_normal);
        } else {
            // Video entries get no bitmap; a placeholder drawable, active or normal depending on
            // selection, is set as the background instead.
            if (position == mPositionOfSelectedImage)
                imageView.setBackgroundResource(R.drawable.video_placeholder_active);
            else
                imageView.setBackgroundResource(R.drawable.video_placeholder_normal);
        }

        // These three tags are what DetailFragment's click handler reads; it casts IMAGE_MEDIATYPE
        // back to Integer, so the type stored here must box to Integer.
        horizontalLayout.setTag(R.id.IMAGE_TITLE, mImageShelfVO.get(position).getTitle());
        horizontalLayout.setTag(R.id.IMAGE_DESCRIPTION, mImageShelfVO.get(position).getDescription());
        horizontalLayout.setTag(R.id.IMAGE_MEDIATYPE, mImageShelfVO.get(position).getMediaType());

        // Drops the field's reference once the bitmap has been handed to the ImageView.
        bitmap = null;
        return horizontalLayout;
    }

    /**
     * DetailFragment.onDestroy calls this with null to release the adapter's bitmap reference.
     */
    public void setBitmap(Bitmap bitmapTobeSet) {
        bitmap = bitmapTobeSet;
    }
}
