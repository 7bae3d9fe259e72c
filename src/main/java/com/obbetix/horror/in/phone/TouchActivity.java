/*
 * Waits for a touch, then swaps itself for ScareActivity, passing on the image and sound resource
 * ids it was started with.
 */
package com.obbetix.horror.in.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;

public class TouchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turning the screen on, keeping it on and showing over the lock screen, dismissing it
        // where the keyguard allows, lets a touch reach this screen even on a locked, dark device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap delivers a press and a release, so events after the first one start nothing.
        if (isFinishing()) {
            return super.onTouchEvent(event);
        }
        Intent i = new Intent(this, ScareActivity.class);
        // Missing extras fall back to p1 and s1.
        i.putExtra(ScareActivity.KEY_IMAGE, getIntent().getIntExtra(ScareActivity.KEY_IMAGE, R.drawable.p1));
        i.putExtra(ScareActivity.KEY_SOUND, getIntent().getIntExtra(ScareActivity.KEY_SOUND, R.raw.s1));
        startActivity(i);
        finish();
        return super.onTouchEvent(event);
    }
}
