/*
 * Routes broadcasts by their action string. A book-download action takes a serialized shelf item
 * from the extras, passes it to the download service class, then starts that service with only the
 * book id. An image-download action builds an image task from an id, URL and type, and queues it
 * on the client instance for the context. Any other action is ignored, with a note logged only at
 * debug level.
 */
package com.zendanor.client.android.bookstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bookstore.webservice.download.ImageDownloadTask;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

public class DownloadReceiver extends BroadcastReceiver {


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {



        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onReceive() :-  action ="+intent.getAction());
        }

        // Actions match case-insensitively; a null action fails every equalsIgnoreCase test and
        // falls through to the ignore branch.
        if ("com.zendanor.ebindia.android.bookstore.downloadbook".equalsIgnoreCase(intent.getAction())) {
            ShelfItem book = (ShelfItem) intent.getExtras().getSerializable("book.id");
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "Adding to book download basket :-" + book.getName());
            }
            // The full item is handed to the service class before the start, while the intent
            // itself carries only the id.
            BookDownloadService1.updateBookItem(book);
            Intent downloadService = new Intent(context, BookDownloadService1.class);
            downloadService.putExtra("bookId", book.getId());
            context.startService(downloadService);

            Log.d("DTAG", "downloadBook from DownloadReceiver");
            Log.i("download receiver", "Book id " + book.getId());
        } else if ("com.zendanor.ebindia.android.bookstore.downloadimage".equalsIgnoreCase(intent.getAction())) {
            String imageId = intent.getExtras().getString("download.book.id");
            String imageDownloadUrl = intent.getExtras().getString("catalog.image.url");
            // A missing type defaults to -1, which the guard below rejects.
            int imageType = intent.getExtras().getInt("catalog.image.type", -1);
            Logger.debug(getClass(),"download url is "+imageDownloadUrl);
            Logger.debug(getClass(),"image type  is "+imageType);
            Logger.debug(getClass(),"bookId   is "+imageId);


            // All three extras must be present and the type positive; otherwise the request is
            // dropped with no log beyond the values printed above.
            if (imageId != null && imageDownloadUrl != null && imageType > 0) {
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "Adding to image download basket :-" + imageId);
                }
                ImageDownloadTask imageDownloadTask = new ImageDownloadTask(imageId, imageType, imageDownloadUrl);
                BookstoreClient bookStoreClient = (BookstoreClient) BookstoreClient.getInstance(context);
                bookStoreClient.addToImageDownloadBasket(imageDownloadTask);

            }
        } else if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "Ignoring Intent :-  unknown action ");

        }

    }


}
