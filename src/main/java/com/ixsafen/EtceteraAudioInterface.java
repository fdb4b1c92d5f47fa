/*
 * Lets page script in a WebView play, pause, resume and stop one sound through a single shared
 * MediaPlayer. PlaySound resolves the sound path against the folder of the page's current URL. It
 * refuses paths that land outside that folder, then loads and starts the file on the UI thread. A
 * pause flag decides whether ResumeSound may restart playback. When a sound ends, the page's
 * OnSoundComplete script function is called and the player is reset.
 */
package com.ixsafen;

import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;

public class EtceteraAudioInterface {
    private MediaPlayer _mediaPlayer;
    private WebView _webView;

    private static String TAG = "Prime31";
    /**
     * Set only by PauseSound while playing, and cleared by play, stop and resume, so ResumeSound
     * restarts only a paused sound.
     */
    private boolean isPausedState = false;

    public EtceteraAudioInterface(final WebView webView) {
        this._webView = webView;
        this._mediaPlayer = new MediaPlayer(); 
        this._mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {        
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            	// The reset after notifying returns the player to idle, so the next PlaySound can
            	// set a new source.
            	_webView.loadUrl("javascript:OnSoundComplete()");
                _mediaPlayer.reset();
            }
        });
    }

    @JavascriptInterface
    public void PlaySound(String soundPath) {
        Log.d(TAG, "PlaySound");
        // Page script calls this on the bridge's own thread, and a WebView may only be used on its
        // UI thread, so the page URL is read and the sound started there.
        this._webView.post(() -> {
            try { 
                File pageFile = new File(this._webView.getUrl());
                File soundFile = new File(new File(pageFile.getParent(), soundPath).toString().replace("file:/", "/"));
                String parent = pageFile.getParent();
                // A URL with no parent gives an empty base, which canonicalizes to the working
                // directory.
                File baseDir = new File(parent == null ? "" : parent.replace("file:/", "/"));
                if (!isInsideFolder(baseDir, soundFile)) {
                    Log.d(TAG, "Sound path is outside the page folder: " + soundPath);
                    return;
                }
                Log.d(TAG, "Sound to play: "+new File(pageFile.getParent(), soundPath).toString().replace("file:/", "/"));
                // The player is reset first, as it may still hold a sound that plays, is paused or
                // failed to prepare; the file is closed once the player holds it.
                try (FileInputStream soundStream = new FileInputStream(soundFile)) {
                    this._mediaPlayer.reset();
                    this.isPausedState = false;
                    this._mediaPlayer.setDataSource(soundStream.getFD());
                }
                this._mediaPlayer.prepare(); 
                this._mediaPlayer.start(); 
            } catch (Exception e) { 
            	Log.d(TAG, String.valueOf(e));
            } 
        });
    }

    private static boolean isInsideFolder(File baseDir, File file) throws java.io.IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /a/bc from passing as inside /a/b, and
        // canonical paths resolve any .. first.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    @JavascriptInterface
    public void StopSound() {
        Log.d(TAG, "StopSound");
        this._mediaPlayer.stop();
        this._mediaPlayer.reset();
        // Clearing the flag stops a later ResumeSound from restarting the reset player.
        this.isPausedState = false;
    }

    @JavascriptInterface
    public void PauseSound() {
        Log.d(TAG, "PauseSound");
        if (this.IsPlaying()) {
        	this._mediaPlayer.pause();
        	this.isPausedState = true;
        }
    }

    @JavascriptInterface
    public void ResumeSound() {
        Log.d(TAG, "ResumeSound");
        if (this.isPausedState) {
        	this._mediaPlayer.start();
        	this.isPausedState = false;
        }
    }

    @JavascriptInterface
    public boolean IsPlaying() {
        return this._mediaPlayer.isPlaying();
    }

}
