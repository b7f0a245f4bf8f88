/*
 * Tests the service as the screen drives it. Each test launches the app, then calls run to pass
 * started intents to the service and advance the main looper. It checks the shared player, the
 * stored index and the foreground notification. Shadow sounds last SOUND_MILLIS, so the waits are
 * the sound length plus interval × 2000 ms.
 */
package com.ixbeto.youtubegun;

import static com.ixbeto.youtubegun.LaunchApp.SOUND_MILLIS;
import static com.ixbeto.youtubegun.LaunchApp.launch;
import static com.ixbeto.youtubegun.LaunchApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service as the screen drives it: the screen asks it to play as it opens. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayServiceTest {
    /**
     * Edited before launch so that both the screen and the service read these values.
     */
    private final SharedPreferences pref =
            RuntimeEnvironment.getApplication().getSharedPreferences("hitouchyoutubegun", 0);

    private static MediaPlayer player() {
        // The service's current player; null until a play starts.
        return LaunchApp.service.get().mp;
    }

    private static void assertPlaying(int sound) {
        assertEquals(sound, shadowOf(player()).getSourceResId());
        assertTrue(player().isPlaying());
    }

    @Test
    public void playStartsTheStoredVerseInTheForegroundAndAnnouncesIt() {
        YoutubeMainActivity a = launch();
        run(0);
        assertPlaying(R.raw.verse1);
        assertEquals(1, pref.getInt("mp3indexlast", 0));
        assertEquals("태초에 하나님이 천지를 창조하시니라", ((TextView) a.findViewById(R.id.fullscreen_content)).getText());
        Notification notification = shadowOf(LaunchApp.service.get()).getLastForegroundNotification();
        assertEquals("창세기 1:1", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(YoutubeMainActivity.NOTIFICATION_ID, notification.getChannelId());
    }

    @Test
    public void repeatAndIntervalDecideWhenTheNextVerseStartsAndTheLastWrapsToTheFirst() {
        // Repeat 1 plays verse 5 twice, with a 2000 ms wait after each play; 5 is the last verse
        // here, so 5 % 5 + 1 gives 1.
        pref.edit().putInt("mp3indexlast", 5).putInt("repeat", 1).putInt("interval", 1).commit();
        launch();
        run(0);
        assertPlaying(R.raw.verse5);
        MediaPlayer first = player();
        // At 1000 + 1999 ms the 2000 ms wait has not ended, so the finished player is still in
        // place.
        run(SOUND_MILLIS + 1999);
        assertSame(first, player());
        assertFalse(first.isPlaying());
        // The last millisecond fires the waiting play: mPlayed 1 is not above 1, so verse 5 plays
        // again on a new player.
        run(1);
        assertPlaying(R.raw.verse5);
        // The second completion makes mPlayed 2, above 1, so the next play is verse 1.
        run(SOUND_MILLIS + 2000);
        assertPlaying(R.raw.verse1);
        assertEquals(1, pref.getInt("mp3indexlast", 0));
    }

    @Test
    public void endlessRepeatKeepsPlayingTheSameVerse() {
        pref.edit().putInt("mp3indexlast", 2).putBoolean("repeatEndlessYN", false).commit();
        launch();
        // Completions keep counting, but the index never advances.
        run(SOUND_MILLIS * 3);
        assertPlaying(R.raw.verse2);
    }

    @Test
    public void pauseStopsTheSoundAndDropsAWaitingPlay() {
        pref.edit().putInt("interval", 1).commit();
        YoutubeMainActivity a = launch();
        run(0);
        a.findViewById(R.id.tvBtnPlay).performClick();
        run(0);
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(LaunchApp.service.get()).isForegroundStopped());

        a.findViewById(R.id.tvBtnPlay).performClick();
        // After resuming, the sound ends and the next play waits 2000 ms; the following pause must
        // cancel it.
        run(SOUND_MILLIS);
        MediaPlayer waiting = player();
        a.findViewById(R.id.tvBtnPlay).performClick();
        run(5000);
        assertSame(waiting, player());
        assertFalse(waiting.isPlaying());
        // With default repeat 0, onCompletion already moved the index to 2 in memory, but only
        // playVerse stores it, and that play was cancelled.
        assertEquals(1, pref.getInt("mp3indexlast", 0));
    }
}
