/*
 * Turns one media-key press into one start of MediaPlayerService carrying an action constant.
 * onReceive hands the intent to handleIntent, which callers may also use directly, and ends an
 * ordered broadcast only when a key was taken.
 */
package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Headset and media buttons: each key press becomes the matching MediaPlayerService action.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // abortBroadcast belongs to ordered broadcasts, so it runs only for those, keeping
        // lower-priority receivers from acting on the same key.
        if (handleIntent(context, intent) && isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    /**
     * Returns true when the intent held a media key press that was handed to the service.
     */
    public static boolean handleIntent(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return false;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-up event acts, so a press, which sends down and then up, starts the service
        // once rather than twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
            return false;
        }
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = MediaPlayerService.ACTION_TOGGLE_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                action = MediaPlayerService.ACTION_PLAY;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = MediaPlayerService.ACTION_PAUSE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = MediaPlayerService.ACTION_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = MediaPlayerService.ACTION_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                action = MediaPlayerService.ACTION_STOP;
                break;
            // Other keys return false, leaving the broadcast to the other receivers.
            default:
                return false;
        }
        context.startService(new Intent(context, MediaPlayerService.class).setAction(action));
        return true;
    }
}
