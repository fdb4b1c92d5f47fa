package com.cyvatec.nrjbanquepop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixsafen.EtceteraAudioInterface;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The bridge's jobs, reached as page script reaches them: through the bridge that WebViewActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class SoundJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File page;
    private WebView webView;
    private EtceteraAudioInterface bridge;

    @Before
    public void startApp() throws Exception {
        // Robolectric's MediaPlayer stands in for the device: every sound lasts one second, and a
        // call in a state where a device's player refuses it fails as it would there.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Applied to every player as it is created, including those the bridge makes later.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        File pageFolder = folder.newFolder("page");
        page = new File(pageFolder, "index.html");
        // The page stays empty; only its folder decides which sounds resolve.
        page.createNewFile();
        new File(pageFolder, "a.mp3").createNewFile();
        new File(pageFolder, "sub").mkdir();
        new File(pageFolder, "sub/b.mp3").createNewFile();
        // Sits one level above the page folder, so "../outside.mp3" names a real file that must
        // still be refused.
        folder.newFile("outside.mp3");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(page));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (EtceteraAudioInterface) Shadows.shadowOf(webView).getJavascriptInterface("EtceteraAudioInterface");
    }

    /** Page script's PlaySound runs on the bridge thread; the UI thread then starts the sound. */
    private void play(String sound) {
        bridge.PlaySound(sound);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsSoundsInThePageFolderOnly() {
        play("a.mp3");
        assertTrue(bridge.IsPlaying());
        // Stop between plays so each IsPlaying check sees only the new sound.
        bridge.StopSound();
        play("sub/b.mp3");
        assertTrue(bridge.IsPlaying());
        bridge.StopSound();

        play("../outside.mp3");
        assertFalse(bridge.IsPlaying());
        // A name inside the folder with no file behind it plays nothing either.
        play("missing.mp3");
        assertFalse(bridge.IsPlaying());
    }

    @Test
    public void pausesAndResumesOnlyAfterItsOwnPause() {
        play("a.mp3");
        bridge.PauseSound();
        assertFalse(bridge.IsPlaying());
        bridge.ResumeSound();
        assertTrue(bridge.IsPlaying());

        bridge.PauseSound();
        // Stop after a pause drops the paused sound, so the Resume that follows has nothing to
        // resume.
        bridge.StopSound();
        bridge.ResumeSound();
        assertFalse(bridge.IsPlaying());
        play("a.mp3");
        assertTrue(bridge.IsPlaying());

        // A sound played while another is paused replaces it.
        bridge.PauseSound();
        play("sub/b.mp3");
        assertTrue(bridge.IsPlaying());
    }

    @Test
    public void stopsThenPlaysAgain() {
        play("a.mp3");
        bridge.StopSound();
        assertFalse(bridge.IsPlaying());
        play("a.mp3");
        assertTrue(bridge.IsPlaying());
    }

    @Test
    public void tellsThePageWhenTheSoundEndsAndIsReadyForTheNext() {
        play("a.mp3");
        // One millisecond past the one-second length, so the end is reached.
        ShadowLooper.idleMainLooper(1001, TimeUnit.MILLISECONDS);
        // The end reaches the page as a javascript: URL calling OnSoundComplete.
        assertEquals("javascript:OnSoundComplete()", Shadows.shadowOf(webView).getLastLoadedUrl());
        assertFalse(bridge.IsPlaying());

        // A device's WebView keeps the page URL; Robolectric's must be given it again.
        webView.loadUrl(Uri.fromFile(page).toString());
        play("sub/b.mp3");
        assertTrue(bridge.IsPlaying());
    }
}
