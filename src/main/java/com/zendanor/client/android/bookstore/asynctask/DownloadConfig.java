/*
 * Refreshes a book's image-shelf rows from its XML configuration file off the UI thread.
 * doInBackground asks the client whether the file changed and deletes the book's existing rows. It
 * then opens the config stream and hands it to parseImageshelfXML, which SAX-parses it into
 * content-provider operations for client.addImageShelf. The outcome comes back as an Exception
 * result: null on success, one with the message "uptodate" when nothing changed, or the caught
 * error. onPostExecute only logs that result.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.epub.parser.saxhandler.ImageShelfHandler;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class DownloadConfig extends AsyncTask<String, String,Exception>{
	private Context context;
	private ServiceClient client;
	private String bookId;
    private GoogleVersionPreferences mGooglePreferences;
	private static final String TAG_DOWNLOAD_CONFIG_FILE = "Config File Download";
	
    public DownloadConfig(Context ctx, ServiceClient client, String bookId){
    	
    	this.context = ctx;
    	this.client = client;
    	this.bookId = bookId;
    	mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
    }
    
    /**
     * Turns off external general and parameter entities when the factory supports them. If
     * setFeature throws, parsing goes ahead with the factory defaults.
     */
    private void parseImageshelfXML(InputStream inputStream){
    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	try {
    		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	} catch (Exception e) {
    		// the parser may not support these features
    	}
    	SAXParser saxParser;
    	try {
    		
    	    saxParser = factory.newSAXParser();
			// An id with an underscore uses the part before the first underscore for the server
			// stamp; for example, "abc_2" gives "abc". The handler still gets the full id.
			if(!bookId.contains("_")){
				ImageShelfHandler handler = new ImageShelfHandler(context,bookId,client.getServerStamp(bookId));
				saxParser.parse(inputStream, handler);
				ArrayList<ContentProviderOperation> imageShelfOperations = handler.getImageShelfOperations();
				client.addImageShelf(imageShelfOperations);
			}
			else{
				String prefix=bookId.substring(0, bookId.indexOf("_"));
				ImageShelfHandler handler = new ImageShelfHandler(context,bookId,client.getServerStamp(prefix));
				saxParser.parse(inputStream, handler);
				ArrayList<ContentProviderOperation> imageShelfOperations = handler.getImageShelfOperations();
				client.addImageShelf(imageShelfOperations);
			}
	    	
		} catch (ParserConfigurationException e) {
			// Parser errors are wrapped as unchecked, so the catch-all in doInBackground receives
			// them and returns them as the task result.
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
    	
    }
    
	@Override
	protected Exception doInBackground(String... bookIds) {
		InputStream inputStream = null;
		// A passed id replaces the constructor's id; with no arguments, the constructor's id is
		// used.
		if(bookIds.length > 0){
			this.bookId = bookIds[0];
        }
		if(!client.checkIfFileGotUpdated(bookId)){
			Log.d("IMAGESHELF", "DownloadConfig uptodate");
			// This is a marker result rather than a failure. onPostExecute matches its message
			// case-insensitively and logs it at info level.
			return new Exception("uptodate");
		}
		Log.d("IMAGESHELF", "DownloadConfig from no of rows got deleted");
		// Rows are removed before the stream is fetched, so if fetching or parsing fails, the book
		// is left with no image-shelf rows.
		int rowsDeleted = client.deleteImageShelf(bookId);
		Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from no of rows got deleted:-"+rowsDeleted);
		try {
			// The config stream uses the same prefix rule as the server stamp, so "abc_2" fetches
			// the configuration for "abc".
			if(!bookId.contains("_"))
				inputStream = client.getConfigurationStream(bookId);
			else{
				String prefix=bookId.substring(0, bookId.indexOf("_"));
				inputStream = client.getConfigurationStream(prefix);
			}
			
			//parser parse the inputstream(xml file)
			parseImageshelfXML(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		} finally {
			// Closes the stream on every path. A failing close is ignored, so it cannot replace
			// the result already chosen.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		
		return null;
	   
	}
	
	
	@Override
	protected void onPostExecute(Exception e) {
		if(e == null)
			Log.i(TAG_DOWNLOAD_CONFIG_FILE, "Config file has been downloaded successfuly"+e);
		else if(e.getMessage() != null && e.getMessage().equalsIgnoreCase("uptodate"))
			Log.i(TAG_DOWNLOAD_CONFIG_FILE, "from post else if"+e);
		else
			Log.e(TAG_DOWNLOAD_CONFIG_FILE, "Config file has got some serious issue while downloading. Please check logs"+e.toString());
		super.onPostExecute(e);
	}

	@Override
	protected void onPreExecute() {
		Log.d("IMAGESHELF", "DownloadConfig onPreExecute");
		super.onPreExecute();
	}
	
}
