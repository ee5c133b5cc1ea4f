/*
 * Full-screen activity that shows one image file named by the "ImagePath" extra, on a background
 * chosen by the "background" extra, with a close button. onCreate wires up the image, background,
 * full-screen flag and close button. The close button and the home option call finish, which adds
 * a fade transition.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.client.android.bookstore.reader.R;

import java.io.File;

public class EpubReaderImage extends AppCompatActivity {

	
	public static final String EPUB_IMAGE_PATH = "ImagePath";
	public static final String BACKGROUND = "background";
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void closeImage() {
		findViewById(R.id.close_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void disableStatusBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// FLAG_FULLSCREEN hides the status bar while this window is shown.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}


	@Override
	public void onBackPressed() {
	finish();
		super.onBackPressed();
	}
	private void setBackground() {
		FrameLayout epubImageBg = (FrameLayout) findViewById(R.id.epub_image_bg);
		// Value 0, or a missing extra, gives white; 1 gives sepia and 2 gives black. Any other
		// value leaves the layout's own background.
		switch(getIntent().getIntExtra(BACKGROUND, 0)) {
			case 0:
				epubImageBg.setBackgroundColor(getResources().getColor(R.color.White));
				break;
			case 1:
				epubImageBg.setBackgroundColor(getResources().getColor(R.color.reader_sepia_backgroud));
				break;
			case 2:
				epubImageBg.setBackgroundColor(getResources().getColor(R.color.Black));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.epubreadertap_image_normal);
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setUri();
		setBackground();
		disableStatusBar();
		closeImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setUri(){
		String imagepath=getIntent().getStringExtra(EPUB_IMAGE_PATH);
		ImageView epubImage = (ImageView) findViewById(R.id.epub_image);
		// The extra must be present and hold a file path rather than a URI; a null path makes the
		// File constructor throw.
		epubImage.setImageURI(Uri.fromFile(new File(imagepath)));
	}
	
	
}
