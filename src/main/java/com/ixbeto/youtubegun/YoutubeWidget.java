/*
 * Plays numbered raw sounds one after another as a foreground service, driven by started intents
 * whose action is ACTION_PLAY, ACTION_PAUSE or ACTION_CLOSE. A play reads the last index from
 * shared preferences, and playVerse stores and broadcasts it, then builds a MediaPlayer.
 * onCompletion counts finished plays, may move the index on with wrap-around, and posts
 * mPlayRunnable after the interval, which calls playVerse again. The handler, mp, mMp3Index and
 * mPlayed are shared by these steps. Pending posts are cancelled before the player is freed, so no
 * play starts after a pause or close.
 */
package com.ixbeto.youtubegun;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

public class YoutubeWidget {

    /**
     * Plays the verses one at a time, as YoutubeMainActivity asks with ACTION_PLAY, ACTION_PAUSE
     * and ACTION_CLOSE, using the settings that the screen stores in "hitouchyoutubegun".
     */
    public static class MediaPlayService extends Service implements MediaPlayer.OnCompletionListener {
        /**
         * Every onBind returns this one binder, and getService hands a bound client the running
         * instance.
         */
        private final IBinder mBinder = new MyBinder();
        /**
         * Built on the thread that creates the service, so delayed plays run there too.
         */
        private final Handler mHandler = new Handler();
        /**
         * Null before the first play and after release; left package-visible so tests can read it.
         */
        MediaPlayer mp = null;
        /**
         * One-based: verse N uses res/raw/verseN and element N-1 of bible_word_pos.
         */
        int mMp3Index;
        private int mPlayed;
        /**
         * A single Runnable instance is posted, so removeCallbacks can cancel exactly the waiting
         * play.
         */
        private final Runnable mPlayRunnable = new Runnable() {
            @Override
            public void run() {
                playVerse();
            }
        };

        public class MyBinder extends Binder {
            public MediaPlayService getService() {
                return MediaPlayService.this;
            }
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // Channels exist only from API 26, and the id must match the one getNotification
            // builds with.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = new NotificationChannel(YoutubeMainActivity.NOTIFICATION_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return mBinder;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // A null intent or an unknown action does nothing and just returns.
            String action = intent == null ? null : intent.getAction();
            if ("ACTION_PLAY".equals(action)) {
                // 0, what a fresh install stores, and any index past either end start at verse 1.
                mMp3Index = getPref().getInt("mp3indexlast", 0);
                if (mMp3Index < 1 || mMp3Index > getVerseCount()) mMp3Index = 1;
                // Starts the repeat count afresh for the stored verse.
                mPlayed = 0;
                playVerse();
            } else if ("ACTION_PAUSE".equals(action)) {
                mHandler.removeCallbacks(mPlayRunnable);
                // The paused player is kept only until the next ACTION_PLAY, which releases it and
                // starts the stored verse from the beginning instead of resuming.
                if (mp != null) mp.pause();
                // Passing false leaves the notification showing while the service leaves the
                // foreground.
                stopForeground(false);
            } else if ("ACTION_CLOSE".equals(action)) {
                release();
                stopForeground(true);
                stopSelf();
            }
            return START_NOT_STICKY;
        }

        /**
         * Stores and announces mMp3Index, so that the screen shows it, and plays its sound
         * (res/raw/verse1 for verse 1) from the start.
         */
        void playVerse() {
            // commit writes synchronously before the broadcast goes out, so a receiver that reads
            // the preference sees the same index.
            getPref().edit().putInt("mp3indexlast", mMp3Index).commit();
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("mp3index", mMp3Index);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // Drops the old player and any waiting play first, so at most one player exists.
            release();
            mp = MediaPlayer.create(this, getResources().getIdentifier("verse" + mMp3Index, "raw", getPackageName()));
            mp.setOnCompletionListener(this);
            mp.start();
            // Called for each verse, so the notification with id 1 is replaced with the new
            // verse's text.
            startForeground(1, getNotification());
        }

        /**
         * The verse plays 1 + "repeat" times before the next one, or forever when "repeatEndlessYN"
         * is false (the box is checked). Each play waits "interval" steps of two seconds.
         */
        @Override
        public void onCompletion(MediaPlayer pMp) {
            SharedPreferences pref = getPref();
            mPlayed++;
            // Example with repeat 1: the first completion gives mPlayed 1, which is not above 1,
            // so the verse repeats; the second gives 2 and moves on. With 5 verses, index 5
            // becomes 5 % 5 + 1 = 1.
            if (pref.getBoolean("repeatEndlessYN", true) && mPlayed > pref.getInt("repeat", 0)) {
                mPlayed = 0;
                mMp3Index = mMp3Index % getVerseCount() + 1;
            }
            // Interval 1 waits 2000 ms, and 0 still posts, so the play starts on the next looper
            // pass; the long factor keeps the product from overflowing int.
            mHandler.postDelayed(mPlayRunnable, pref.getInt("interval", 0) * 2000L);
        }

        @Override
        public void onDestroy() {
            release();
            super.onDestroy();
        }

        /** Drops any play that is waiting, and the player. */
        private void release() {
            // Removing the callback keeps a waiting play from creating a new player after pause or
            // close.
            mHandler.removeCallbacks(mPlayRunnable);
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }

        private Notification getNotification() {
            return new NotificationCompat.Builder(this, YoutubeMainActivity.NOTIFICATION_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getResources().getStringArray(R.array.bible_word_pos)[mMp3Index - 1])
                    .build();
        }

        private int getVerseCount() {
            // This count bounds the index that is also used for bible_word_pos and the raw files.
            return getResources().getStringArray(R.array.bible_word_verse).length;
        }

        private SharedPreferences getPref() {
            // The same file the screen and tests read and write.
            return getSharedPreferences("hitouchyoutubegun", MODE_PRIVATE);
        }
    }
}
