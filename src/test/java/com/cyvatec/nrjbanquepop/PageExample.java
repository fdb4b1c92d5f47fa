package com.cyvatec.nrjbanquepop;

// Starts the app on a user's page under Robolectric, the Android host here. Robolectric's WebView
// runs no page script, so this does the page's part: it calls the bridge that WebViewActivity
// registered, as the page's script would. Robolectric's MediaPlayer stands in for the device, and
// each sound is given a length of one second.
//
//   mvn -q test -Dtest=PageExample -Dpage=/abs/path/index.html -Dsounds=a.mp3,sub/b.mp3

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixsafen.EtceteraAudioInterface;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PageExample {
    @Test
    public void run() {
        // Sends Log output to the console beside the printed states.
        ShadowLog.stream = System.out;
        // One second per sound, so the 1001 ms idle below runs past each sound's end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The page property must hold a path; its folder is where sounds are looked for.
        String pageUrl = Uri.fromFile(new File(System.getProperty("page"))).toString();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl))).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        EtceteraAudioInterface bridge =
                (EtceteraAudioInterface) Shadows.shadowOf(webView).getJavascriptInterface("EtceteraAudioInterface");

        // Comma-separated with no trimming: "a.mp3,sub/b.mp3" gives two rounds, while "a.mp3,
        // b.mp3" asks for " b.mp3".
        for (String sound : System.getProperty("sounds").split(",")) {
            bridge.PlaySound(sound);
            // Runs the UI-thread start that PlaySound queued, so IsPlaying sees it.
            ShadowLooper.idleMainLooper();
            System.out.println(sound + " play: IsPlaying " + bridge.IsPlaying());
            bridge.PauseSound();
            System.out.println(sound + " pause: IsPlaying " + bridge.IsPlaying());
            bridge.ResumeSound();
            System.out.println(sound + " resume: IsPlaying " + bridge.IsPlaying());
            ShadowLooper.idleMainLooper(1001, TimeUnit.MILLISECONDS);
            System.out.println(sound + " ended: page last given " + Shadows.shadowOf(webView).getLastLoadedUrl()
                    + ", IsPlaying " + bridge.IsPlaying());
            // A device's WebView keeps the page's URL; Robolectric's must be given it again.
            webView.loadUrl(pageUrl);
        }
    }
}
