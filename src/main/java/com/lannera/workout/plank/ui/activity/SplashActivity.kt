/*
 * Shows the splash layout, slides and fades its welcome block into view, then opens MainActivity
 * and finishes itself after a fixed delay. The handler holds that one delayed hand-off, and
 * onDestroy cancels it.
 */
package com.lannera.workout.plank.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.lannera.workout.plank.R
import com.lannera.workout.plank.levels.MainActivity

class SplashActivity : AppCompatActivity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        showAnimation()
        // The 2000 ms delay counts from onCreate, while the animation ends at 500 + 700 = 1200 ms,
        // so the settled text stays visible for about 800 ms before the switch.
        handler.postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            // Finishing removes the splash from the back stack, so back from MainActivity does not
            // return here.
            finish()
        }, 2000)
    }

    override fun onDestroy() {
        // Drops the pending hand-off, so leaving the splash early (e.g. by back) opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showAnimation() {
        // Passing true makes both children share the set's decelerating interpolator.
        val animation = AnimationSet(true)
        animation.duration = 700
        animation.startOffset = 500
        animation.interpolator = DecelerateInterpolator(2.0f)

        val translateAnimation =
            TranslateAnimation(0.0f, 0.0f, 500.0f, 0.0f)
        animation.addAnimation(translateAnimation)

        // Fade in
        val fadeIn = AlphaAnimation(0.0f, 1.0f)
        animation.addAnimation(fadeIn)
        findViewById<LinearLayout>(R.id.textWelcome).startAnimation(animation)
    }
}
