package com.ixbeto.youtubegun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does what a phone does for the app under Robolectric, opens it from the launcher,
 * lets it play for a while and prints its screen before and after. The tests start the app
 * through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    static final int SOUND_MILLIS = 1000;
    static ServiceController<YoutubeWidget.MediaPlayService> service;
    static ActivityController<YoutubeMainActivity> screen;

    /** Gives every sound a length, binds the real service, and opens the launcher's activity. */
    static YoutubeMainActivity launch() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(YoutubeWidget.MediaPlayService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, YoutubeWidget.MediaPlayService.class), service.get().onBind(null));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        screen = Robolectric.buildActivity(YoutubeMainActivity.class, launcher).setup();
        return screen.get();
    }

    /**
     * Runs what is due on the main looper, hands every intent that the app started to the one
     * service, then runs the main looper for the given time.
     */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() {
        YoutubeMainActivity activity = launch();
        run(0);
        print(activity);
        run(SOUND_MILLIS);
        System.out.println("-- after " + SOUND_MILLIS + " ms --");
        print(activity);
    }

    static void print(YoutubeMainActivity activity) {
        for (int id : new int[] {R.id.fullscreen_content, R.id.fullscreen_content_hangul, R.id.tvBtnPlay,
                R.id.cbRepeatEndless, R.id.cbExplain, R.id.cbHangul, R.id.txRepeat, R.id.txInterval}) {
            TextView view = activity.findViewById(id);
            String box = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + box + view.getText());
        }
    }
}
