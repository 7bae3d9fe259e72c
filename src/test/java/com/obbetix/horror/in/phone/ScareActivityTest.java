/*
 * Checks ScareActivity's timed sequence under Robolectric: it shows the picked image with an
 * animation, vibrates, plays the sound twice, then stops everything and finishes. Every media
 * source a player is given is recorded in played, and each sound is made to last one second.
 * Idling the main looper by set amounts therefore steps through the sequence.
 */
package com.obbetix.horror.in.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScareActivityTest {

    /** The sounds the players were given, as a device's decoder would be asked for them. */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void soundsLastOneSecond() {
        // The provider runs once for each data source a player is prepared with, so played records
        // each time a sound is loaded. The 1000 ms duration is what makes idle(1000) end one play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /**
     * Builds the android.resource URI form of a raw resource, so entries in played can be compared
     * by equality.
     */
    private static DataSource sound(int resId) {
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(
                "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + resId));
    }

    private ShadowVibrator vibrator(ScareActivity activity) {
        return shadowOf((Vibrator) activity.getSystemService(Vibrator.class));
    }

    /**
     * Advances the paused main looper's clock, running delayed posts and completion callbacks that
     * fall within the span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scareShakesVibratesPlaysTwiceThenStopsAndCloses() {
        Intent intent = new Intent().putExtra(ScareActivity.KEY_IMAGE, R.drawable.scary2).putExtra(ScareActivity.KEY_SOUND, R.raw.s3);
        ScareActivity activity = Robolectric.buildActivity(ScareActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.ivScare);
        assertEquals(R.drawable.scary2, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNotNull(image.getAnimation());
        assertTrue(vibrator(activity).isVibrating());
        // The vibration pattern is a 0 ms wait, 15000 ms of vibration and a 0 ms pause, repeating
        // from index 0 until it is cancelled.
        assertArrayEquals(new long[]{0, 15000, 0}, vibrator(activity).getPattern());
        assertEquals(0, vibrator(activity).getRepeat());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(List.of(sound(R.raw.s3)), played);

        // After one second the first play completes and the sound is loaded and played a second
        // time.
        idle(1000);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(List.of(sound(R.raw.s3), sound(R.raw.s3)), played);
        assertTrue(vibrator(activity).isVibrating());

        // When the second play ends, the player is nulled and the vibration and animation stop,
        // but finishing waits another 500 ms.
        idle(1000);
        assertNull(activity.mediaPlayer);
        assertFalse(vibrator(activity).isVibrating());
        assertNull(image.getAnimation());
        assertFalse(activity.isFinishing());
        idle(500);
        assertTrue(activity.isFinishing());
        assertEquals(2, played.size());
    }

    @Test
    public void leavingEarlyStopsSoundAndVibration() {
        ActivityController<ScareActivity> controller = Robolectric.buildActivity(ScareActivity.class, new Intent()).setup();
        MediaPlayer player = controller.get().mediaPlayer;
        // Tearing down through pause, stop and destroy must release the player, leaving it in the
        // END state, and cancel the vibration, even in the middle of a sound.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(vibrator(controller.get()).isVibrating());
    }

    @Test
    public void withoutExtrasItShowsP1AndPlaysS1() {
        // With no extras the screen falls back to p1 and s1.
        ScareActivity activity = Robolectric.buildActivity(ScareActivity.class, new Intent()).setup().get();
        ImageView image = activity.findViewById(R.id.ivScare);
        assertEquals(R.drawable.p1, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(sound(R.raw.s1), played.get(0));
    }
}
