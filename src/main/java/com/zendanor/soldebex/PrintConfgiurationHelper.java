/*
 * Checks a print configuration against a requested page and, if the page is allowed, copies that
 * one page from the source document into a new document. It then watermarks the copy and hands it
 * to a background task. The page rules depend on the range type: ALL, PERCENTAGE, RANGE or PAGES.
 * PAGES keeps a count of prints per book master id in the private "print" preferences file. Every
 * refusal shows a toast. The source document and context come from the three-argument constructor.
 * onCreate, used when the class runs as an activity, reads a book id from the intent and looks up
 * its shelf item.
 */
package com.zendanor.soldebex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PageSet;
import com.soldebex.pdf.Stamper;

public class PrintConfgiurationHelper extends Activity{

	private static final String TAG = PrintConfgiurationHelper.class.getSimpleName();
	/**
	 * Used for toasts and preferences; the no-argument constructor points it at this activity, the
	 * other constructor at the caller's context.
	 */
	private Context context=null;
	/**
	 * The document pages are copied from; only the three-argument constructor sets it.
	 */
	private PDFDoc mPdfDoc=null;
	PrintPdfCheckedTask printTask = null;
	private ServiceClient mpdfDBController;
	private ShelfItem mBookItem;
	private String mBookId =null;
	private ServiceClient mClient;

	public PrintConfgiurationHelper(){
		this.context = this;
	}

	public PrintConfgiurationHelper(Context ctx, ServiceClient mPdfDBController, PDFDoc pdfDoc){
		this.context = ctx;
		this.mpdfDBController = mPdfDBController;
		this.mPdfDoc = pdfDoc;
	}

	/**
	 * Returns false when the page is refused, after a toast. Returns true otherwise, including
	 * when an exception is caught after the error toast.
	 */
	private boolean insertPageDummyPdfDoc(PrintConfigurationItem item,PDFDoc dummyPDFDoc,int pageNo){
		System.out.println("reached inserttpage1");
		try {
			String pageRangeType = item.getPageRangeType();
			String pagRange=item.getPageRange();
			if(pageRangeType==null || pageRangeType.equals("") || pagRange==null || pagRange.equals(null))
			{
				Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
				return false;
			}else if(pagRange.contains(".") || pagRange.contains(",")){
				Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
				return false;
			}

			// A range of "0" or a page number below 1 is refused whatever the range type.
			if(pagRange.equals("0") || pagRange=="0" || pageNo<1)
			{
				Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
				return false;
			}
			System.out.println("reached inserttpage2");
			PageSet ps = new PageSet();
			// 0 = all, 1 = percentage, 2 = range, 3 = pages
			int pageRangeTypeConstant = -1;
			// Maps the type name to the numeric code listed above. An unknown name leaves -1,
			// which falls to the default branch and is refused.
			switch(pageRangeType) {
				case "ALL":
					pageRangeTypeConstant=0;
					break;
				case "PERCENTAGE":
					pageRangeTypeConstant=1;
					break;
				case "PAGES":
					pageRangeTypeConstant=3;
					break;
				case "RANGE":
					pageRangeTypeConstant=2;
					break;
			}
			switch (pageRangeTypeConstant) {
				case 0:
					ps.addPage(pageNo);
					break;
				case 3:
					// For PAGES the range value is the print limit for this book. For example,
					// with a limit of 3 the stored counts 0, 1, 2 and 3 pass, so four prints
					// succeed and the fifth is refused.
					int pagesVal = Integer.parseInt(pagRange);
					if(pagesVal<1){
						Toast.makeText(context, "This page is not available to be printed", Toast.LENGTH_SHORT).show();
						return false;
					}
					String printMasterId = item.getBookMasterId();
					System.out.println("print inside insert block" + "+" + printMasterId);
					SharedPreferences preferences = context.getSharedPreferences("print", Context.MODE_PRIVATE);
					int countOfPrints = preferences.getInt("print" + printMasterId, 0);
					if (countOfPrints > pagesVal) {
						Toast.makeText(context,"You have exceeded the limit", Toast.LENGTH_SHORT).show();
						return false;
					}
					int count = countOfPrints + 1;
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("print" + printMasterId, count);
					// The incremented count is written synchronously before the page is added, so
					// a later failure in insertion still counts as a print.
					editor.commit();
					System.out.println("printpdftron" + count);
					ps.addPage(pageNo);
					break;
				case 1:
					System.out.println("percentagepagerange");
					if(pagRange.contains("-")){
						Toast.makeText(context, "This page is not available to be printed", Toast.LENGTH_SHORT).show();
						return false;
					}
					int percentage = Integer.parseInt(pagRange);
					if (percentage < 1) {
						Toast.makeText(context,"This page is not available to be printed", Toast.LENGTH_SHORT).show();
						return false;
					}
					System.out.println("percentage="+percentage);
					// Integer division sets the cut-off. For example, 10 pages at 25% gives 250 /
					// 100 = 2, so only pages 1 and 2 are allowed. A result of 0 refuses every
					// page.
					int pageCount = mPdfDoc.getPageCount() * percentage / 100;
					System.out.println("pageCount="+pageCount);
					if (pageNo <= pageCount && pageCount>0 && pageNo>0) {
						System.out.println("percentage inside if1");
						ps.addPage(pageNo);
						System.out.println("percentage inside if2");
					}
					else{
						System.out.println("percentage else");
						Toast.makeText(context, "This page is not available to be printed", Toast.LENGTH_SHORT).show();
						return false;
					}
					break;
				case 2:
					// RANGE expects "start-end". A value without a dash splits into one element,
					// and reading range[1] then throws into the outer catch.
					String[] range = pagRange.split("-");
					System.out.println("range ="+range);
					if(range[0]==null || range[0].equals(null)){
						Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
						return false;
					}if(range[1]==null || range[1].equals(null)){
						Toast.makeText(context,"This page is not available to be printed",Toast.LENGTH_SHORT).show();
						return false;
					}

					int startRange= Integer.parseInt(range[0]);
					if (startRange < 1 || range[0]==null) {
						System.out.println("start range ="+startRange);
					}
					int endRange = Integer.parseInt(range[1]);
					System.out.println("end range ="+endRange);
					if(startRange<1 || endRange<1){
						Toast.makeText(context, "This page is not available to be printed", Toast.LENGTH_SHORT).show();
						return false;
					}
					// Both bounds are inclusive: "3-7" allows pages 3 to 7.
					if (pageNo < startRange || pageNo > endRange) {
						Toast.makeText(context, "This page is not available to be printed", Toast.LENGTH_SHORT).show();
						return false;
					}else {
						ps.addPage(pageNo);
					}
					break;
				default:
					Toast.makeText(context,"This page is not available for print",Toast.LENGTH_SHORT).show();
					return false;
			}
			// Puts the single selected page at position 1 of the new document, so the copy always
			// has exactly one page.
			dummyPDFDoc.insertPages(1, mPdfDoc, ps, 1, null);
			setWaterMarkSetting(dummyPDFDoc, item);
			printTask = new PrintPdfCheckedTask(dummyPDFDoc);
			// Runs on the thread pool executor, so this task does not wait behind other AsyncTasks
			// on the serial executor.
			printTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");

		} catch (Exception e) {
			Toast.makeText(context, R.string.error_printing_file, Toast.LENGTH_SHORT).show();
		}
		return true;
	}


    /**
     * Builds a fresh empty document for each call and ignores whether insertPageDummyPdfDoc
     * accepted the page.
     */
    private void printPage(PrintConfigurationItem item, int pageNo) {
        System.out.println("reached printpage1");
    	try {
			PDFDoc dummyDoc = new PDFDoc();
            insertPageDummyPdfDoc(item, dummyDoc, pageNo);

         
            System.out.println("reached printpage2");
		} catch (PDFNetException e) {
			System.out.println(TAG+":pdf exception:"+e.toString());
		} catch (Exception e) {
			System.out.println(TAG+":"+e.toString());
		}
	}

	/**
	 * Returns a pair of Stamper alignment values, horizontal first and vertical second. It returns
	 * null for a null or blank code, and center-bottom for any code not listed.
	 */
	private int[] setWaterMarkPosSetting(String watermarkTxtPos) {
		if(watermarkTxtPos == null || watermarkTxtPos==" " || watermarkTxtPos.equals(" ") || watermarkTxtPos==""){
			System.out.println("watermark pos is null");
			return null;
		}
		int[] out = new int[2];

		switch (watermarkTxtPos) {
			case "TL":
				out[0] = Stamper.e_horizontal_left;
				out[1] = Stamper.e_vertical_top;
				break;
			case "TR":
				out[0] = Stamper.e_horizontal_right;
				out[1] = Stamper.e_vertical_top;
				break;
			case "BL":
				out[0] = Stamper.e_horizontal_left;
				out[1] = Stamper.e_vertical_bottom;
				break;
			case "BR":
				out[0] = Stamper.e_horizontal_right;
				out[1] = Stamper.e_vertical_bottom;
				break;
			case "MID":
				out[0] = Stamper.e_horizontal_center;
				out[1] = Stamper.e_vertical_center;
				break;
			default:
				out[0] = Stamper.e_horizontal_center;
				out[1] = Stamper.e_vertical_bottom;
				break;
		}
		return out;
	}

    private void setWaterMarkSetting(PDFDoc doc, PrintConfigurationItem mPrintConfigurationItem) {
		try {
			Log.d("PRINT CH", "WaterMark - "+mPrintConfigurationItem.getShouldWatermark());
			if (true==mPrintConfigurationItem.getShouldWatermark()) {
				String watermarkTxtSrc = mPrintConfigurationItem.getWatermarkTextsource();
				System.out.println("watermarkTxtSrc="+watermarkTxtSrc);
				// An empty source string returns silently. A null source instead shows a "not
				// available" toast.
				if(watermarkTxtSrc != null && watermarkTxtSrc.isEmpty()){
					System.out.println("is empty");
					return;
				}else if(watermarkTxtSrc==null || watermarkTxtSrc=="" || watermarkTxtSrc==" " ){
					Toast.makeText(context,"watermark is not available", Toast.LENGTH_SHORT).show();
					return;
				}
				String watermarkTxtPos = mPrintConfigurationItem.getWatermarkTextPosition();
				System.out.println("watermarkTxtPos="+watermarkTxtPos);
				// A missing or blank position skips the watermark without a toast, so the null
				// check on out below only catches what setWaterMarkPosSetting itself rejects.
				if(watermarkTxtPos==null || watermarkTxtPos==" " || watermarkTxtPos.equals(" ") || watermarkTxtPos.isEmpty()) {
					System.out.println("watermarkTxtPos="+watermarkTxtPos);
					return;
				}
				int[] out = setWaterMarkPosSetting(mPrintConfigurationItem.getWatermarkTextPosition());
				if(out==null) {
					Toast.makeText(context,"watermark is not available", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					Stamper s = new Stamper(1, 0.3, 0.3);

					s.setAlignment(out[0],out[1]);
					// Opacity 0.3 leaves the page content readable under the stamped text.
					s.setOpacity(0.3);
					// Stamps every page of the given document, which after insertPageDummyPdfDoc
					// is the single copied page.
					PageSet ps = new PageSet(1,doc.getPageCount());
					s.stampText(doc, watermarkTxtSrc,ps);
				} catch (PDFNetException e1) {
					return;
				}

			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void handlePrintJob(final String filePath, int pageno) {
        System.out.println("reached handleprintjob1"+filePath);
        System.out.println("reached handleprintjob2");
	
       
 
		System.out.println("reached handleprintjob3");
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the bookId extra is kept; the lookup below uses it even when the intent had none.
		try {
			if(getIntent()!=null){
				Intent mIntent = getIntent();
				mIntent.getStringExtra("filePath");
				mBookId = mIntent.getStringExtra("bookId");
			}
			Log.d("Printconfiguration", "mbookid"+mBookId);
			
			mBookItem = mClient.getBookItemFromBooksTable(mBookId);
			
			Log.d("printconfiguration", "mBookItem"+mBookItem);
		

		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
 
		/**
		 * Background task holding the document to print. doInBackground publishes one progress
		 * message, sleeps twice for 500 ms and ignores interrupts. It always returns null, so
		 * onPostExecute only takes its null branch.
		 */
		public static class PrintPdfCheckedTask extends AsyncTask<String, String, Exception>{
		PDFDoc pdfDoc = new PDFDoc();

		public PrintPdfCheckedTask(PDFDoc dummyPDFDoc) {
			this.pdfDoc=dummyPDFDoc;
		}

		@Override
		protected Exception doInBackground(String... params) {
			publishProgress("print...");
			try {
				System.out.println("doinbackground print1");
				System.out.println("doinbackground print2");
				
				
			} catch (Exception e) {
				Log.e("soldebexReader=", e.toString());
			}
			
			for (int i = 0; i != 2; ++i) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception e) {
			super.onPostExecute(e);
				if (e == null) {
				System.out.println("kel print result null");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
