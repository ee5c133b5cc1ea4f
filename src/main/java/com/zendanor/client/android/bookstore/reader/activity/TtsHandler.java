package com.zendanor.client.android.bookstore.reader.activity;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.webkit.WebView;
import android.widget.Toast;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.commons.view.web.JavaScriptInterface;

import java.util.Locale;

/**
 * Read-aloud of the reader: tts.js hands the page's text over paragraph by paragraph
 * (TextSelection.speechText), and each spoken paragraph asks the page for the next one.
 */
public class TtsHandler implements TextToSpeech.OnInitListener {

	private static final String UTTERANCE = "epub_paragraph";
	private final Context context;
	private TextToSpeech textToSpeech;
	private boolean ready;
	private boolean enabled;
	private WebView webView;

	public TtsHandler(Context context) {
		this.context = context;
	}

	@Override
	public void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready) {
			textToSpeech.setLanguage(Locale.getDefault());
			textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onDone(String utteranceId) {
					if (enabled && webView != null) {
						JavaScriptInterface.loadJavascript("TTS.next()", webView);
					}
				}

				@Override
				public void onError(String utteranceId) {
				}
			});
			if (enabled && webView != null) {
				JavaScriptInterface.loadJavascript("TTS.start()", webView);
			}
		}
	}

	/**
	 * Starts reading the page shown in the web view from its first visible paragraph, or stops.
	 */
	public void toggle(WebView view) {
		if (enabled) {
			stop();
			return;
		}
		enabled = true;
		webView = view;
		if (textToSpeech == null) {
			textToSpeech = new TextToSpeech(context, this);
		}
		JavaScriptInterface.loadJavascript("TTS.start()", view);
	}

	public boolean ttsModeEnabled() {
		return enabled;
	}

	public void readText(String text) {
		if (enabled && ready && text != null) {
			textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, UTTERANCE);
		}
	}

	/** The page has no text to read. */
	public void stopOnNoContent() {
		stop();
		Toast.makeText(context, R.string.no_result, Toast.LENGTH_SHORT).show();
	}

	public void stopReadingOnEndOfChapter() {
		stop();
	}

	/** A followed link leaves the page being read. */
	public void stopTtsOnLinks() {
		stop();
	}

	public void stop() {
		enabled = false;
		if (textToSpeech != null) {
			textToSpeech.stop();
		}
		if (webView != null) {
			JavaScriptInterface.loadJavascript("TTS.stop()", webView);
		}
	}

	public void shutdown() {
		stop();
		if (textToSpeech != null) {
			textToSpeech.shutdown();
			textToSpeech = null;
			ready = false;
		}
	}
}
