package com.zendanor.client.imageshelf;

import android.app.Activity;
import android.os.Bundle;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;

import java.io.File;
import java.util.List;

/**
 * The image shelf of the book being read: its chapters beside a grid of the chosen chapter's
 * images and videos. The book is the one the reader has open, or the one named by the "bookid"
 * extra; image paths are relative to the book's unpacked folder.
 */
public class MainActivity extends Activity implements ListFragment.OnChapterSelectedListener,
        DetailFragment.OnImageSelectedListener {

    /** The chapters that have images; ListFragment lists this very list. */
    public List<String> chapterList;

    private ServiceClient client;
    private String bookId;
    private String bookDirectory;
    private DetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageshelf_main);
        bookId = getIntent().getStringExtra("bookid");
        if (bookId == null) {
            bookId = ReaderActivity.bookId;
        }
        EPUBManager manager = EPUBManager.getInstance();
        bookDirectory = manager.getCacheDirectory() + File.separator;
        client = BookstoreClient.getInstance(this);
        chapterList = client.getChapterListForImageShelf(bookId, manager.isEnhancedBook());
        detailFragment = new DetailFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.imageshelf_chapters, new ListFragment())
                .replace(R.id.imageshelf_images, detailFragment).commit();
    }

    @Override
    public void onChapterSelected(String chapterName) {
        detailFragment.updateImageContent(bookDirectory, client.getImageListOfChapter(bookId, chapterName));
    }

    @Override
    public void onImageSelected(int position) {
        detailFragment.selectImage(position);
    }
}
