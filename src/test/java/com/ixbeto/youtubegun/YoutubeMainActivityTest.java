/*
 * Tests the screen from opening to closing. Preferences stored before launch check what it
 * restores, and clicks and seek bar moves check what it stores and shows. run carries started
 * intents to the service so the sound state can be checked. The tests also cover local broadcasts,
 * the back-press exit dialog, phone call states and recreation.
 */
package com.ixbeto.youtubegun;

import static com.ixbeto.youtubegun.LaunchApp.launch;
import static com.ixbeto.youtubegun.LaunchApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YoutubeMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("hitouchyoutubegun", 0);
    /**
     * Zero-based, so verse N shows verse[N-1].
     */
    private final String[] verse = app.getResources().getStringArray(R.array.bible_word_verse);

    private static String text(YoutubeMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean playing() {
        // Assumes a play has already created the player.
        return LaunchApp.service.get().mp.isPlaying();
    }

    @Test
    public void openShowsStoredVerseRestoresSettingsAndPlays() {
        // Every value differs from its default, so each restore is visible; repeatEndlessYN false
        // shows as a checked box with the repeat bar hidden.
        pref.edit().putInt("mp3indexlast", 2).putInt("repeat", 2).putInt("interval", 3)
                .putBoolean("repeatEndlessYN", false).putBoolean("explainYN", false).putBoolean("hangulYN", false).commit();
        YoutubeMainActivity a = launch();
        assertEquals(verse[1], text(a, R.id.fullscreen_content));
        assertEquals("시편 23:1", text(a, R.id.fullscreen_content_hangul));
        assertTrue(((CheckBox) a.findViewById(R.id.cbRepeatEndless)).isChecked());
        assertEquals(View.GONE, a.findViewById(R.id.SeekBarrepeat).getVisibility());
        assertFalse(((CheckBox) a.findViewById(R.id.cbExplain)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.cbHangul)).isChecked());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.fullscreen_content_hangul).getVisibility());
        assertEquals(2, ((SeekBar) a.findViewById(R.id.SeekBarrepeat)).getProgress());
        // The repeat label counts repeat + 1 plays (2 gives 3), and the interval label counts
        // two-second steps (3 gives 6 seconds).
        assertEquals("반복 횟수(3회) :", text(a, R.id.txRepeat));
        assertEquals(3, ((SeekBar) a.findViewById(R.id.seekBarInterval)).getProgress());
        assertEquals("문장 간격(6초) :", text(a, R.id.txInterval));
        assertEquals("정지", text(a, R.id.tvBtnPlay));
        // Binding completes during setup through the binder that LaunchApp registers.
        assertSame(LaunchApp.service.get(), a.mediaService);
        // The play intent reaches the service only here, when run passes it on.
        run(0);
        assertEquals(R.raw.verse2, shadowOf(LaunchApp.service.get().mp).getSourceResId());
        assertTrue(playing());
    }

    @Test
    public void playButtonPausesAndPlaysAndFlipsItsWord() {
        YoutubeMainActivity a = launch();
        run(0);
        a.findViewById(R.id.tvBtnPlay).performClick();
        run(0);
        assertEquals("듣기", text(a, R.id.tvBtnPlay));
        assertFalse(playing());
        a.findViewById(R.id.tvBtnPlay).performClick();
        run(0);
        assertEquals("정지", text(a, R.id.tvBtnPlay));
        assertTrue(playing());
    }

    @Test
    public void nextAndPreviousStoreTheIndexAndPlayAndShowThatVerse() {
        YoutubeMainActivity a = launch();
        // After one sound with default repeat 0, mPlayed 1 is above 0, so the index moves to 2 and
        // the zero-interval play runs within this wait.
        run(LaunchApp.SOUND_MILLIS);
        assertEquals(verse[1], text(a, R.id.fullscreen_content));
        a.findViewById(R.id.ibRightBtn).performClick();
        // The click stores the index itself, before any intent reaches the service.
        assertEquals(3, pref.getInt("mp3indexlast", 0));
        run(0);
        assertEquals(R.raw.verse3, shadowOf(LaunchApp.service.get().mp).getSourceResId());
        assertEquals(verse[2], text(a, R.id.fullscreen_content));
        a.findViewById(R.id.ibLeftBtn).performClick();
        run(0);
        assertEquals(R.raw.verse2, shadowOf(LaunchApp.service.get().mp).getSourceResId());
        assertEquals(verse[1], text(a, R.id.fullscreen_content));
    }

    @Test
    public void nextPastTheLastVerseWrapsToTheFirst() {
        // Starts on the last verse, so next has to wrap around.
        pref.edit().putInt("mp3indexlast", verse.length).commit();
        YoutubeMainActivity a = launch();
        run(0);
        a.findViewById(R.id.ibRightBtn).performClick();
        run(0);
        assertEquals(R.raw.verse1, shadowOf(LaunchApp.service.get().mp).getSourceResId());
        assertEquals(verse[0], text(a, R.id.fullscreen_content));
        assertEquals(1, pref.getInt("mp3indexlast", 0));
    }

    @Test
    public void screenFollowsAnnouncedVerseWhileOpenAndShowsStoredVerseOnReturn() {
        YoutubeMainActivity a = launch();
        // Local broadcasts are delivered only once the looper runs; the screen then both shows and
        // stores index 3.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("custom-event-name").putExtra("mp3index", 3));
        run(0);
        assertEquals(verse[2], text(a, R.id.fullscreen_content));
        assertEquals(3, pref.getInt("mp3indexlast", 0));
        // Called with 0, the text stays on verse 3.
        a.loadText(0);
        assertEquals(verse[2], text(a, R.id.fullscreen_content));

        // While paused, the broadcast for 5 is not shown; on resume the screen shows the stored 4
        // instead.
        LaunchApp.screen.pause();
        pref.edit().putInt("mp3indexlast", 4).commit();
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("custom-event-name").putExtra("mp3index", 5));
        run(0);
        LaunchApp.screen.resume();
        assertEquals(verse[3], text(a, R.id.fullscreen_content));
    }

    private void assertBox(YoutubeMainActivity a, int box, int toast, String key, boolean stored) {
        a.findViewById(box).performClick();
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
        // The default is the opposite of the expected value, so a missing key fails the check.
        assertEquals(stored, pref.getBoolean(key, !stored));
    }

    @Test
    public void boxesToastAndStoreTheirFlagAndHideOrShowTheirView() {
        YoutubeMainActivity a = launch();
        View repeatBar = a.findViewById(R.id.SeekBarrepeat);
        // The first click checks the box, which stores false and hides the repeat bar.
        assertBox(a, R.id.cbRepeatEndless, R.string.txtrepeatendlessY, "repeatEndlessYN", false);
        assertEquals(View.GONE, repeatBar.getVisibility());
        assertBox(a, R.id.cbRepeatEndless, R.string.txtrepeatendlessN, "repeatEndlessYN", true);
        assertEquals(View.VISIBLE, repeatBar.getVisibility());

        assertBox(a, R.id.cbExplain, R.string.check_noexplain, "explainYN", false);
        assertBox(a, R.id.cbExplain, R.string.check_explain, "explainYN", true);

        View reference = a.findViewById(R.id.fullscreen_content_hangul);
        // INVISIBLE hides the reference but keeps its layout space.
        assertBox(a, R.id.cbHangul, R.string.check_nohangul, "hangulYN", false);
        assertEquals(View.INVISIBLE, reference.getVisibility());
        assertBox(a, R.id.cbHangul, R.string.check_hangul, "hangulYN", true);
        assertEquals(View.VISIBLE, reference.getVisibility());
    }

    @Test
    public void seekBarsStoreTheirValueAndLabelIt() {
        YoutubeMainActivity a = launch();
        ((SeekBar) a.findViewById(R.id.SeekBarrepeat)).setProgress(4);
        assertEquals(4, pref.getInt("repeat", 0));
        // Progress 4 means 5 plays, and interval 2 below means 4 seconds.
        assertEquals("반복 횟수(5회) :", text(a, R.id.txRepeat));
        ((SeekBar) a.findViewById(R.id.seekBarInterval)).setProgress(2);
        assertEquals(2, pref.getInt("interval", 0));
        assertEquals("문장 간격(4초) :", text(a, R.id.txInterval));
    }

    @Test
    public void youtubeButtonOpensTheChannel() {
        YoutubeMainActivity a = launch();
        a.findViewById(R.id.tvBtnYoutube).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/channel/UCexampleChannel000000001", intent.getDataString());
    }

    @Test
    public void backAsksFirstAndLeavesOnlyOnASecondPressWithinTwoSeconds() {
        YoutubeMainActivity a = launch();
        run(0);
        // Clearing the index shows that the back press stores the current index 1 again.
        pref.edit().putInt("mp3indexlast", 0).commit();
        a.onBackPressed();
        assertEquals(app.getString(R.string.guide_back_end), ShadowToast.getTextOfLatestToast());
        assertEquals(1, pref.getInt("mp3indexlast", 0));
        // The first press shows both the toast and the exit dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Waiting 2000 ms ends the window, so the next press counts as a first press again.
        run(2000);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving also shows the paused label, as a pause click does.
        assertEquals("듣기", text(a, R.id.tvBtnPlay));
    }

    private AlertDialog exitDialog(YoutubeMainActivity a) {
        // The wait makes the press a first press, which opens the dialog instead of finishing.
        run(2000);
        a.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitDialogCancelsOrOpensOtherAppsOrClosesTheApp() {
        pref.edit().putInt("interval", 1).commit();
        YoutubeMainActivity a = launch();
        AlertDialog dialog = exitDialog(a);
        // The positive button only dismisses the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(0);
        assertFalse(dialog.isShowing());

        // The neutral button opens a market search for the publisher.
        exitDialog(a).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        run(0);
        assertEquals("market://search?q=pub:ExampleSoft", shadowOf(a).getNextStartedActivity().getDataString());

        AlertDialog closing = exitDialog(a);
        run(LaunchApp.SOUND_MILLIS); // the verse ends and the next play waits the interval
        // The negative button kills the process and closes the service.
        closing.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The 2000 ms covers the waiting interval; mp is checked to be null, so no cancelled play
        // recreated it.
        run(2000);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertNull(LaunchApp.service.get().mp);
        assertTrue(shadowOf(LaunchApp.service.get()).isStoppedBySelf());
        assertTrue(shadowOf(LaunchApp.service.get()).isForegroundStopped());
    }

    @Test
    public void ringingPausesAndShowsTheNumberAndIdleResumesOnlyWhatWasPlaying() {
        YoutubeMainActivity a = launch();
        run(0);
        ShadowTelephonyManager phone = shadowOf(a.getSystemService(TelephonyManager.class));
        // Ringing pauses the sound and toasts the caller's number.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        run(0);
        assertEquals("전화가 왔습니다. 01012345678", ShadowToast.getTextOfLatestToast());
        assertFalse(playing());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        run(0);
        assertTrue(playing());

        // After a user pause, a ringing-then-idle cycle must not resume, so the label stays
        // paused.
        a.findViewById(R.id.tvBtnPlay).performClick();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals("듣기", text(a, R.id.tvBtnPlay));
    }

    @Test
    public void recreatedScreenLeavesOneCallListenerAndOneServiceBinding() {
        launch();
        // Recreation must remove the old call listener and binding, so one ringing makes exactly
        // one toast.
        LaunchApp.screen.recreate();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
