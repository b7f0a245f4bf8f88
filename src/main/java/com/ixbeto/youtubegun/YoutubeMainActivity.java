/*
 * Shows one verse and its position label, chosen by a 1-based index kept in the
 * "hitouchyoutubegun" preferences under "mp3indexlast", and drives playback by sending action
 * intents to YoutubeWidget.MediaPlayService, to which it also binds. The service reports the
 * current index through a local broadcast that is received only between onResume and onPause;
 * onResume re-reads the stored index to cover the gap. The arrow buttons change the stored index
 * and restart playback, while the checkboxes and seek bars only write preference values. A
 * phone-state listener pauses playback on ringing and resumes it on idle, and the back key needs
 * two presses within two seconds, or the dialog, to exit.
 */
package com.ixbeto.youtubegun;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class YoutubeMainActivity extends AppCompatActivity implements View.OnClickListener {
   private static final boolean AUTO_HIDE = false;
   private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
   private static final int UI_ANIMATION_DELAY = 300;
   private final Handler mHideHandler = new Handler();
   /**
    * Applies the immersive full-screen flags; hide() posts it after UI_ANIMATION_DELAY so the bar
    * and controls are removed first.
    */
   private final Runnable mHidePart2Runnable = new Runnable() {
      @Override
      public void run() {
         mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                  | View.SYSTEM_UI_FLAG_FULLSCREEN
                  | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                  | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
      }
   };
   /**
    * Restores the action bar and controls; hide() cancels any pending run of this so a late show
    * cannot undo a hide.
    */
   private final Runnable mShowPart2Runnable = new Runnable() {
      @Override
      public void run() {
         ActionBar actionBar = getSupportActionBar();
         if (actionBar != null) {
            actionBar.show();
         }
         mControlsView.setVisibility(View.VISIBLE);
      }
   };
   /**
    * Wraps hide() so it can be posted on mHideHandler.
    */
   private final Runnable mHideRunnable = new Runnable() {
      @Override
      public void run() {
         hide();
      }
   };
   private boolean mVisible;
   private View mContentView;
   /**
    * AUTO_HIDE is false, so this never schedules anything; returning false leaves the touch
    * unconsumed so the view's other handlers still receive it.
    */
   private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
         if (AUTO_HIDE) {
            delayedHide(AUTO_HIDE_DELAY_MILLIS);
         }
         return false;
      }
   };
   private View mControlsView;
   private ImageButton bRightBtn, bLeftBtn;
   private Button tvBtnPlay;
   int nMaxPhoto = 47;
   int nMaxVerse = 73;
   int mIndex = 0;
   private CheckBox mCbRepeatEndlessN, mCbExplain, mCbHangul;
   /**
    * Overwritten from preferences in onCreate before any listener reads them.
    */
   private boolean mbChRepeatEndlessN = true, mbChExplain = true, mbChHangul = true;
   private SeekBar mSbRepeat, mSbInterval;
   private int mRepeat = 1;
   private int mInterval = 0;
   /**
    * True once a play intent has been sent and no pause since; playMusic and stopMusic check it so
    * repeated calls send only one intent each.
    */
   private boolean mPlayNow = false;
   private static String mYoutubeURL1 = "https://www.youtube.com/channel/UCexampleChannel000000001";
   private static String mYoutubeURL2 = "https://www.youtube.com/channel/UCexampleChannel000000002";
   private ImageButton tvBtnYoutube;
   private static String[] verse_pos;
   private static String[] verse;
   private static final String TAG = "YoutubeMainActivity";
   private InterstitialAd interstitialAd;
   MediaPlayer mp = null;
   private SoundPool sound_pool;
   private String mPrefName = "YoutubePref";
   private AdView mAdView;
   PhoneStateCheckListener phoneCheckListener;
    int mMp3Index;
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    /**
     * Null until onServiceConnected runs and again after the service disconnects.
     */
    public YoutubeWidget.MediaPlayService mediaService = null;

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName pName, IBinder pBind) {
            // The binder comes from a service in the same process, so it can be cast to its local
            // MyBinder type to reach the service object.
            YoutubeWidget.MediaPlayService.MyBinder mb = (YoutubeWidget.MediaPlayService.MyBinder) pBind;
            mediaService = mb.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName pName){
            mediaService = null;
        }
    };



    @Override
   protected void onDestroy() {
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCheckListener, PhoneStateListener.LISTEN_NONE);
        // Must use the application context, because onCreate bound through that same context.
        getApplicationContext().unbindService(conn);
        super.onDestroy(); // Always call the superclass
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is unregistered while paused, so the stored index is read back to bring the
        // displayed text in line with the last saved value.
        mMp3Index = getPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast");
        loadText(mMp3Index);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-name"));
    }
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            int message = intent.getIntExtra("mp3index", 1);
            Log.d("receiver", "Got message: " + message);
            mMp3Index = message;
            loadText(mMp3Index);
            // Saving the index lets the arrow handlers and the next onResume start from the verse
            // the service last reported.
            setPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast", mMp3Index);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    void loadText(int pMp3Index) {
        // The index is 1-based; 0 (the default when nothing is stored) or a negative value leaves
        // the current text unchanged. For example, index 3 shows verse[2] and verse_pos[2].
        if (pMp3Index <= 0) return;
        TextView tvKorean = findViewById(R.id.fullscreen_content);
        tvKorean.setText(verse[pMp3Index - 1]);
        TextView tvHangul = findViewById(R.id.fullscreen_content_hangul);
        tvHangul.setText(verse_pos[pMp3Index - 1]);
    }
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        // Both arrays are parallel, one entry per verse, and must be loaded before onResume calls
        // loadText.
        verse_pos = getResources().getStringArray(R.array.bible_word_pos);
        verse = getResources().getStringArray(R.array.bible_word_verse);
        mMp3Index = getPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast");
      setFullAd();
      setContentView(R.layout.activity_bible_main);

        Intent intent = new Intent(this, YoutubeWidget.MediaPlayService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binding is made on the application
        // context so it matches the unbind in onDestroy.
        getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);

      mVisible = true;
      mContentView = findViewById(R.id.fullscreen_content);
      mContentView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            toggle();
         }
      });

      bRightBtn = findViewById(R.id.ibRightBtn);
      bRightBtn.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            bLeftBtn.setEnabled(false);
            bRightBtn.setEnabled(false);
            stopMusic();
            // Reads the stored index rather than the field, so a value saved by the broadcast
            // receiver is the base for the increment.
            mMp3Index = getPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast");
            // Neither arrow handler calls loadText; the text changes when the service's broadcast
            // arrives or on the next onResume.
            mMp3Index++;

            setPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast", mMp3Index);
            // stopMusic cleared mPlayNow just before, so this always sends a fresh play intent for
            // the new index.
            playMusic();
            bLeftBtn.setEnabled(true);
            bRightBtn.setEnabled(true);
         }
      });
      bLeftBtn = findViewById(R.id.ibLeftBtn);
      bLeftBtn.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            bLeftBtn.setEnabled(false);
            bRightBtn.setEnabled(false);
            stopMusic();
            // Uses the in-memory index without re-reading preferences. Going back from 1 stores 0,
            // which loadText ignores.
            --mMp3Index;

            setPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast", mMp3Index);
            playMusic();
            bLeftBtn.setEnabled(true);
            bRightBtn.setEnabled(true);
         }
      });
      
      tvBtnPlay = findViewById(R.id.tvBtnPlay);
      tvBtnPlay.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            if(mPlayNow) {
               stopMusic();
            } else {
               playMusic();
            }
         }
      });
      // mPlayNow is still false on creation, so playback starts as soon as the screen opens.
      if (!mPlayNow) {
         playMusic();
      }

      tvBtnYoutube = findViewById(R.id.tvBtnYoutube);
      tvBtnYoutube.setVisibility(View.VISIBLE);
      tvBtnYoutube.bringToFront();
      tvBtnYoutube.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            goSite(mYoutubeURL1);
         }
      });
      

      mCbRepeatEndlessN = findViewById(R.id.cbRepeatEndless);
      // The preference default is true, which leaves the box unchecked and the repeat seek bar
      // visible.
      mbChRepeatEndlessN = getPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "repeatEndlessYN");
      // The checked state is the inverse of the flag: a stored true shows an unchecked box.
      if (mbChRepeatEndlessN) {
         // setChecked runs before the listener is attached; done afterwards, it would fire the
         // listener and flip the stored flag.
         mCbRepeatEndlessN.setChecked(false);
      } else {
         mCbRepeatEndlessN.setChecked(true);
      }
      findViewById(R.id.SeekBarrepeat).setVisibility(mbChRepeatEndlessN ? View.VISIBLE : View.GONE);
      mCbRepeatEndlessN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // Toggles the saved flag instead of reading isChecked, so the field and the box stay
              // opposite as long as both start that way.
              if (mbChRepeatEndlessN) {
                  Toast.makeText(getApplicationContext(), R.string.txtrepeatendlessY, Toast.LENGTH_SHORT).show();
                  mbChRepeatEndlessN = false;
                  setPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "repeatEndlessYN", mbChRepeatEndlessN);
                  findViewById(R.id.SeekBarrepeat).setVisibility(View.GONE);

              } else {
                  Toast.makeText(getApplicationContext(), R.string.txtrepeatendlessN, Toast.LENGTH_SHORT).show();
                  mbChRepeatEndlessN = true;
                  setPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "repeatEndlessYN", mbChRepeatEndlessN);
                  findViewById(R.id.SeekBarrepeat).setVisibility(View.VISIBLE);

              }
          }
      });

      mCbExplain = findViewById(R.id.cbExplain);
      mbChExplain = getPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "explainYN");
      // Unlike the repeat box, this box mirrors its flag directly; setChecked again precedes the
      // listener.
      mCbExplain.setChecked(mbChExplain);
      mCbExplain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (mbChExplain) {
                  Toast.makeText(getApplicationContext(), R.string.check_noexplain, Toast.LENGTH_SHORT).show();
                  mbChExplain = false;
                  setPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "explainYN", mbChExplain);
              } else {
                  Toast.makeText(getApplicationContext(), R.string.check_explain, Toast.LENGTH_SHORT).show();
                  mbChExplain = true;
                  setPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "explainYN", mbChExplain);
              }
          }
      });

      mCbHangul = findViewById(R.id.cbHangul);
      mbChHangul = getPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "hangulYN");
      mCbHangul.setChecked(mbChHangul);
      // INVISIBLE keeps the label's layout space, so hiding it does not move the other views.
      findViewById(R.id.fullscreen_content_hangul).setVisibility(mbChHangul ? View.VISIBLE : View.INVISIBLE);
      mCbHangul.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (mbChHangul) {
                  Toast.makeText(getApplicationContext(), R.string.check_nohangul, Toast.LENGTH_SHORT).show();
                  findViewById(R.id.fullscreen_content_hangul).setVisibility(View.INVISIBLE);
                  mbChHangul = false;
                  setPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "hangulYN", mbChHangul);
              } else {
                  Toast.makeText(getApplicationContext(), R.string.check_hangul, Toast.LENGTH_SHORT).show();
                  findViewById(R.id.fullscreen_content_hangul).setVisibility(View.VISIBLE);
                  mbChHangul = true;
                  setPrefBoolean(getApplicationContext(), "hitouchyoutubegun", "hangulYN", mbChHangul);
              }
          }
      });


      // 반복
      mSbRepeat = findViewById(R.id.SeekBarrepeat);
      // Only read here; the seek bar listener writes the preference directly and leaves mRepeat
      // unchanged.
      mRepeat = getPrefInt(getApplicationContext(), "hitouchyoutubegun", "repeat");
      mSbRepeat.setProgress(mRepeat);
      // The label shows progress plus one, so the default progress 0 reads as one repetition and
      // progress 2 as three.
      int nCount = mRepeat + 1;
      TextView tvShowRepeat = findViewById(R.id.txRepeat);
      tvShowRepeat.setText("반복 횟수(" + nCount + "회) :" );
      mSbRepeat.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            // Stores the raw progress, not the displayed count.
            setPrefInt(getApplicationContext(), "hitouchyoutubegun", "repeat", progress);
            TextView tvShowRepeat = findViewById(R.id.txRepeat);
            tvShowRepeat.setText("반복 횟수(" + (progress + 1) + "회) :");
         }
      });
      

      // 문장간격
      mSbInterval = findViewById(R.id.seekBarInterval);
      // Like mRepeat, read only at startup; later changes go straight to preferences.
      mInterval = getPrefInt(getApplicationContext(), "hitouchyoutubegun", "interval");
      mSbInterval.setProgress(mInterval);
      TextView tvShowInterval = findViewById(R.id.txInterval);
      // Each seek bar step stands for two seconds: progress 3 is shown as 6 seconds.
      tvShowInterval.setText("문장 간격(" + (mInterval * 2) + "초) :" );
      mSbInterval.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

         @Override
         public void onStopTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onStartTrackingTouch(SeekBar seekBar) {
         }

         @Override
         public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            setPrefInt(getApplicationContext(), "hitouchyoutubegun", "interval", progress);
            TextView tvShowInterval = findViewById(R.id.txInterval);
            tvShowInterval.setText("문장 간격(" + (progress * 2) + "초) :");
         }
      });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setVisibility(View.VISIBLE);

      // Marks the UI as visible; the controls themselves stay as laid out.
      show();

       phoneCheckListener = new PhoneStateCheckListener(this);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE delivers ringing and idle changes to the listener until onDestroy sets
        // LISTEN_NONE.
        telephonyManager.listen(phoneCheckListener, PhoneStateListener.LISTEN_CALL_STATE);

   }

   private void setFullAd() {
       interstitialAd = new InterstitialAd(YoutubeMainActivity.this);
       // The ad unit id comes from a string resource.
       interstitialAd.setAdUnitId(getResources().getString(R.string.banner_display));
       AdRequest faRequest = new AdRequest.Builder().build();
       interstitialAd.loadAd(faRequest);
       interstitialAd.setAdListener(new AdListener() {
           @Override
           public void onAdClosed() {

           }

           // Shows the interstitial as soon as it finishes loading, so it can appear over the
           // screen at any point after onCreate.
           @Override
           public void onAdLoaded() {
               super.onAdLoaded();
               if(interstitialAd.isLoaded())
                   interstitialAd.show();
           }
       });
   }

    /**
     * Each of these three helpers sends an intent whose action string the service receives through
     * startService; they differ only in the action.
     */
    private void startForegroundService() {
        Intent startIntent = new Intent(this, YoutubeWidget.MediaPlayService.class);
        startIntent.setAction("ACTION_PLAY");
        startService(startIntent);
    }

    /**
     * Used by stopMusic; the service receives "ACTION_PAUSE" rather than a close.
     */
    private void pauseForegroundService() {
        Intent startIntent = new Intent(this, YoutubeWidget.MediaPlayService.class);
        startIntent.setAction("ACTION_PAUSE");
        startService(startIntent);
    }

    /**
     * Sent only from the exit dialog, right before the process is killed.
     */
    private void stopForegroundService() {
        Intent startIntent = new Intent(this, YoutubeWidget.MediaPlayService.class);
        startIntent.setAction("ACTION_CLOSE");
        startService(startIntent);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * True only during the two seconds after a first back press.
     */
    boolean mBackPressed=false;

    @Override
    public void onBackPressed() {
        // A second press inside the window pauses playback, saves the index and lets the activity
        // finish normally.
        if(mBackPressed) {
           stopMusic();
            setPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast", mMp3Index);
            super.onBackPressed();
            return;
        }
        mBackPressed = true;

        // The index is saved on the first press too, so it persists even if the user leaves
        // through the dialog.
        setPrefInt(getApplicationContext(), "hitouchyoutubegun", "mp3indexlast", mMp3Index);
        Toast.makeText(this, R.string.guide_back_end, Toast.LENGTH_SHORT).show();
        // Clears the flag after two seconds, so a later single press starts the cycle over.
        new Handler().postDelayed(new Runnable()  {
            @Override
            public void run() {
                mBackPressed = false;
            }
        }, 2000);

        // Open the exit dialog
        popupMessage();
    }

    private void popupMessage() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.msg_app_end) + "</font>"));
        dialog.setMessage(Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.msg_end_2) + "</font>"));
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Opens the store app's search through a market URI.
        dialog.setNeutralButton(R.string.msg_end_useful, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent goMarket = new Intent(Intent.ACTION_VIEW);
                goMarket.setData(Uri.parse("market://search?q=pub:ExampleSoft"));
                startActivity(goMarket);
            }
        });

        dialog.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The close action goes out before the kill, since killing the process skips
                // onDestroy and any later lifecycle calls.
                stopForegroundService();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.show();
    }

   /**
    * Hands the URL to whichever app handles ACTION_VIEW for it.
    */
   void goSite(String url) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(intent);
   }


   /**
    * Returns the Wi-Fi network's connected state as reported by ConnectivityManager.
    */
   boolean isWIFIConnected(){
      ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
         return true;
      } else {
         return false;
      }

   }
   /**
    * Sends the play intent only from the stopped state and relabels the button as the stop button.
    */
   void playMusic() {
      if(!mPlayNow) {
         tvBtnPlay.setText("정지");
          startForegroundService();
         mPlayNow = true;
      }
   }
   /**
    * The counterpart of playMusic: pauses only when playing and relabels the button as the listen
    * button.
    */
   void stopMusic() {
      if(mPlayNow) {
          pauseForegroundService();
          mPlayNow = false;
         tvBtnPlay.setText("듣기");

      }
   }

   // 폰상태 확인
   public class PhoneStateCheckListener extends PhoneStateListener {
      /**
       * The activity passed in is used as the context for the ringing toast.
       */
      YoutubeMainActivity mainActivity;
      /**
       * Records only pauses this listener caused, so idle resumes playback just when a ringing
       * call interrupted it; if the user had stopped before the call, nothing restarts.
       */
      boolean mIsPause = false;
      
      PhoneStateCheckListener(YoutubeMainActivity mainAt){
         mainActivity = mainAt;
      }
      @Override
      public void onCallStateChanged(int state, String incomingNumber){
         if(state == TelephonyManager.CALL_STATE_IDLE){
            if(mIsPause) {
               playMusic();
               mIsPause = false;
            }
         }else if(state == TelephonyManager.CALL_STATE_RINGING){
            String str = "전화가 왔습니다. " + incomingNumber;
            Toast.makeText(mainActivity, str, Toast.LENGTH_SHORT).show();
            // Pauses only if something was playing, which is what makes the resume on idle
            // conditional.
            if(mPlayNow) {
               stopMusic();
               mIsPause = true;
            }
            
         }
      }
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Requests a hide shortly after creation; delayedHide's body is empty, so nothing is
      // scheduled.
      delayedHide(10);
   }

   /**
    * Tapping the content only marks the UI visible.
    */
   private void toggle() {
         show();
   }

   /**
    * Reached only through mHideRunnable; it hides the bar and controls first, then applies the
    * full-screen flags after UI_ANIMATION_DELAY.
    */
   private void hide() {

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         actionBar.hide();
      }
      mControlsView.setVisibility(View.GONE);
      mVisible = false;

      // Cancelling a pending show stops it from reappearing the controls after this hide.
      mHideHandler.removeCallbacks(mShowPart2Runnable);
      mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
   }

   private void show() {
      mVisible = true;
   }

   private void delayedHide(int delayMillis) {
   }

   /**
    * Silently does nothing when the context, key, preferences or editor is null; commit writes
    * synchronously on the calling thread.
    */
   private void setPrefBoolean(Context context, String preffile, String key, Boolean bValue) {
      if(context == null || key == null) return;
      SharedPreferences settings = getPreference(context, preffile);
      if(settings == null) return;
      SharedPreferences.Editor editor = settings.edit();
      if(editor == null) return;
      editor.putBoolean(key, bValue);
      editor.commit();
   }

   /**
    * Same guards and synchronous commit as setPrefBoolean, for int values.
    */
   private void setPrefInt(Context context, String preffile, String key, int nValue) {
      if(context == null || key == null) return;
      SharedPreferences settings = getPreference(context, preffile);
      if(settings == null) return;
      SharedPreferences.Editor editor = settings.edit();
      if(editor == null) return;
      editor.putInt(key, nValue);
      editor.commit();
   }

   /**
    * Missing keys and null inputs both yield true, which is why every checkbox starts from a true
    * flag on first run.
    */
   private Boolean getPrefBoolean(Context context, String preffile, String key) {
      if(context == null || key == null) return true;
      SharedPreferences settings = getPreference(context, preffile);
      if(settings == null) return true;
      return settings.getBoolean(key, true);
   }

   /**
    * Missing keys and null inputs yield 0, so the verse index starts at 0 (no text change) and the
    * seek bars at their first step.
    */
   private int getPrefInt(Context context, String preffile, String key) {
      if(context == null || key == null) return 0;
      SharedPreferences settings = getPreference(context, preffile);
      if(settings == null) return 0;
      return settings.getInt(key, 0);
   }
   /**
    * A null or empty file name falls back to the default file named by mPrefName; every call in
    * this class passes "hitouchyoutubegun".
    */
   public SharedPreferences getPreference (Context context, String preffile) {
      if(context == null) return  null;
      if(preffile != null && preffile.length() > 0) {
         return context.getSharedPreferences(preffile, Context.MODE_PRIVATE);
      }

      return getPreference(context);
   }
   /**
    * Uses the class's default file, "YoutubePref", in private mode.
    */
   public SharedPreferences getPreference (Context context) {
      if(context == null) return  null;
      return context.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
   }
}
