/*
 * Full-screen scare: it turns the screen on, shows over the lock screen, displays the image from
 * KEY_IMAGE, vibrates, shakes the image and plays KEY_SOUND. The sound plays twice through the
 * completion listener. After the second play the vibration and animation stop, and 500 ms later an
 * interstitial is tried before the activity finishes. onDestroy stops the sound and vibration if
 * the screen closes early.
 */
package com.obbetix.horror.in.phone;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ScareActivity extends InterstitialAdActivity {

    public static final String KEY_IMAGE = "image";
    public static final String KEY_SOUND = "sound";

    MediaPlayer mediaPlayer;
    Vibrator vibrater;
    Animation animation;
    ImageView ivScare;
    /**
     * Counts finished plays; the listener replays while the count is below 2, so the sound plays
     * twice in total.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.layout_scare_activity);

        // Defaults apply when the activity is opened without extras.
        int sound = getIntent().getIntExtra(KEY_SOUND, R.raw.s1);
        int image = getIntent().getIntExtra(KEY_IMAGE, R.drawable.p1);

        ivScare = findViewById(R.id.ivScare);
        vibrater = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        animation = AnimationUtils.loadAnimation(this, R.anim.vibrate_anim);
        // set image
        ivScare.setImageResource(image);

        // set vibration
        setVibration(true);

        // set sound
        setSound(sound, true);

        ivScare.setAnimation(animation);

        loadAdd();

    }

    public void setVibration(boolean state) {
        // No delay, then 15 s of vibration and no pause; repeating from index 0 loops it until
        // cancel is called.
        long[] pattern = {0, 15000, 0};
        if (state) {
            vibrater.vibrate(pattern, 0);
        } else {
            vibrater.cancel();
        }
    }

    public void setSound(final int sound, boolean state) {
        mediaPlayer = MediaPlayer.create(this, sound);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The finished player is released and cleared, so stopSound skips it.
                mp.stop();
                mp.release();
                mediaPlayer = null;

                count++;
                if (count < 2) {
                    mediaPlayer = MediaPlayer.create(ScareActivity.this, sound);
                    // The same listener is reused on the new player, so the count keeps climbing
                    // across plays.
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.start();
                } else {
                    setVibration(false);
                    ivScare.clearAnimation();
                    // Waits half a second after the effects stop before trying the ad.
                    ivScare.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean adShow = showInterstitialAd(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    finish();
                                }
                            });
                            if (!adShow)
                                finish();
                        }
                    }, 500);
                }
            }
        });
        mediaPlayer.start();
    }

    public void stopSound() {
        // The null check covers the moment after the completion listener has released and cleared
        // the player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSound();
        setVibration(false);
    }

    public void loadAdd() {
        AdView mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this, mAdView));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6828A5FAB3C386E548131EE06F9DB48E").build();
        mAdView.loadAd(adRequest);
    }
}
