/*
 * Runs the plank timer screen as a Moxy view: the presenter, built from the level and duration in
 * the launching intent, drives it through the TimerView callbacks, while the screen turns taps,
 * menu items and back presses into presenter calls. A beeping 3-2-1 countdown comes before the
 * timer, an ObjectAnimator fills the progress bar over the timer's duration, and the beeps come
 * from a SoundPool. After finishing, a congratulations dialog can schedule a next-day reminder
 * through WorkManager, and the screen then closes, first showing an interstitial ad if one has
 * loaded.
 */
package com.lannera.workout.plank.timer

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.lannera.workout.plank.App
import com.lannera.workout.plank.R
import com.lannera.workout.plank.notifications.NotifyWork
import com.lannera.workout.plank.tasks.TasksActivity
import com.lannera.workout.plank.utill.DateTimeUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.util.Calendar
import java.util.concurrent.TimeUnit

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.activity_timer.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import moxy.MvpAppCompatActivity
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class TimerActivity : MvpAppCompatActivity(), TimerView, CoroutineScope {

    companion object {
        private const val MENU_REPLAY = 0
        /**
         * Resolution of the progress bar: the animators sweep 0..1000, so a 60000 ms timer
         * advances one step every 60 ms.
         */
        private const val PROGRESS_MAX = 1000
    }

    /**
     * Moxy calls this to build the presenter; missing extras fall back to level 0 and 60 seconds.
     */
    @ProvidePresenter
    fun providePresenter() = TimerPresenter(
        intent.getIntExtra(TasksActivity.EXTRA_LEVEL, 0),
        intent.getIntExtra(TasksActivity.EXTRA_TIME_IN_SECONDS, 60)
    )

    @InjectPresenter
    lateinit var presenter: TimerPresenter

    /**
     * Created in onCreate and cancelled in onDestroy, so every beep sequence and countdown
     * launched on this scope stops when the screen is destroyed.
     */
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private var interstitialAd: InterstitialAd? = null
    private var currentNativeAd: UnifiedNativeAd? = null
    private var resetMenuItem: MenuItem? = null
    /**
     * Set only in onTimerStarted and onTimerResumed, so the presenter must start the timer before
     * it calls onTimerPaused or onTimerFinished, or the cancel call throws.
     */
    private lateinit var progressAnimator: ObjectAnimator

    private var soundPool: SoundPool? = null
    /**
     * -1 marks a sound that was not loaded; play is still called with it.
     */
    private var shortBeepId = -1
    private var longBeepId = -1

    private val interIdMain = "ca-app-pub-0000000000000000/0000000000"
    private val interIdFallback = "ca-app-pub-0000000000000000/1111111111"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timer)
        // Must exist before any launch, because coroutineContext reads it.
        job = Job()

        title = ""

        // The time can be adjusted only while these buttons are visible, which is before start and
        // after reset.
        plusView.setOnClickListener { presenter.plusTime(5) }
        minusView.setOnClickListener { presenter.minusTime(5) }
        progressBar.max = PROGRESS_MAX
        // Tapping the progress bar toggles play and pause; showPreparationTimer removes this
        // listener and onTimerStarted sets it again.
        progressBar.setOnClickListener { presenter.onPlayPauseButtonClick() }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        soundPool = createSoundPool()

        loadAd(interIdMain, true)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        resetMenuItem = menu?.add(0, MENU_REPLAY, 0, R.string.action_reset)
        resetMenuItem?.setIcon(R.drawable.ic_replay_24px)
        resetMenuItem?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        // Hidden until a timer starts, and hidden again on reset and on finish.
        resetMenuItem?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_REPLAY -> presenter.onMenuReplayClick()
            // The toolbar's up arrow takes the same route as the back key, so the presenter can
            // ask before leaving.
            android.R.id.home -> presenter.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so the presenter decides whether to show the exit dialog or close the
     * screen.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun showTime(millis: Long) {
        timeView.text = DateTimeUtil.getFormattedTimeFromMillis(millis)
    }

    override fun onTimerStarted(duration: Long) {
        // The bar fills from 0 to PROGRESS_MAX over the whole duration, in milliseconds.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, PROGRESS_MAX).apply {
            this.duration = duration
        }
        progressAnimator.start()
        plusView.visibility = View.GONE
        minusView.visibility = View.GONE
        playPauseView.isChecked = true
        // Restores the tap listener that the countdown removed.
        progressBar.setOnClickListener { presenter.onPlayPauseButtonClick() }
        resetMenuItem?.isVisible = true
    }

    override fun onTimerReset() {
        progressBar.progress = 0
        plusView.visibility = View.VISIBLE
        minusView.visibility = View.VISIBLE
        playPauseView.isChecked = false
        resetMenuItem?.isVisible = false
    }

    override fun onTimerPaused() {
        // Stops the bar at its current progress, which onTimerResumed then reads as its start
        // value.
        progressAnimator.cancel()
        playPauseView.isChecked = false
    }

    /**
     * The duration passed must be the time left; for example, paused at 400 with 36000 ms left,
     * the bar runs 400→1000 in 36 s, the same speed as a 60 s run.
     */
    override fun onTimerResumed(duration: Long) {
        // Continue the progress animation from where it was paused
        progressAnimator = ObjectAnimator.ofInt(
            progressBar, "progress",
            progressBar.progress,
            PROGRESS_MAX
        ).apply { this.duration = duration }
        progressAnimator.start()
        playPauseView.isChecked = true
    }

    override fun onTimerBeforeFinish() {
        // Three short beeps one second apart, then a long beep three seconds after the first.
        launch {
            shortBeep()
            delay(1000)
            shortBeep()
            delay(1000)
            shortBeep()
            delay(1000)
            longBeep()
        }

    }

    override fun onTimerFinished() {
        resetMenuItem?.isVisible = false
        progressAnimator.cancel()
    }

    override fun showResetDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.dialog_reply_message)
                .setNegativeButton(R.string.dialog_btn_no) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.dialog_btn_yes) { dialog, _ ->
                    presenter.onResetConfirmed()
                    dialog.dismiss()
                }
                .show()
    }

    override fun showExitDialog() {
        AlertDialog.Builder(this).setTitle(R.string.dialog_exit_title)
                .setMessage(R.string.dialog_exit_message)
                .setNegativeButton(R.string.dialog_btn_no) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.dialog_btn_yes) { dialog, _ ->
                    presenter.onExitConfirmed()
                    dialog.dismiss()
                }
                .show()
    }

    override fun showPreparationTimer() {
        plusView.visibility = View.GONE
        minusView.visibility = View.GONE
        // Taps on the bar are ignored during the countdown.
        progressBar.setOnClickListener(null)
        // 3-2-1 countdown before the timer starts
        launch {
            // Each number appears, beeps 200 ms later and stays for a further 800 ms; after "1"
            // there is a 1000 ms pause before the long beep, about 3.2 s in all, and only then
            // does the presenter start the timer.
            animatePreparationTimerNumber(3)
            delay(200)
            shortBeep()
            delay(800)
            animatePreparationTimerNumber(2)
            delay(200)
            shortBeep()
            delay(800)
            animatePreparationTimerNumber(1)
            delay(200)
            shortBeep()
            delay(1000)
            longBeep()
            presenter.onPreparationEnded()
        }

    }

    private fun shortBeep() {
        // A no-op after onDestroy has cleared soundPool.
        soundPool?.play(shortBeepId, 1.0f, 1.0f, 0, 0, 1.0f)
    }

    private fun longBeep() {
        soundPool?.play(longBeepId, 1.0f, 1.0f, 0, 0, 1.0f)
    }

    /**
     * Assigns the field and the beep ids as side effects and also returns the pool; onCreate
     * assigns the result to the same field.
     */
    private fun createSoundPool(): SoundPool? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            soundPool = SoundPool.Builder().setAudioAttributes(audioAttributes).build()
        } else {
            @Suppress("DEPRECATION")
            soundPool = SoundPool(5, AudioManager.STREAM_MUSIC, 0)
        }
        // A null pool leaves both ids at -1.
        shortBeepId = soundPool?.load(this, R.raw.beep_short, 1) ?: -1
        longBeepId = soundPool?.load(this, R.raw.beep_long, 1) ?: -1
        return soundPool
    }

    private fun animatePreparationTimerNumber(number: Int) {
        preparationTimeView.text = number.toString()
        preparationTimeView.visibility = View.VISIBLE
        // Each number grows from zero size about its centre while fading in over 500 ms, then is
        // hidden when the animation ends.
        AnimationSet(true).apply {
            duration = 500L
            addAnimation(ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            )
            addAnimation(AlphaAnimation(0f, 1f))
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    preparationTimeView.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            preparationTimeView.startAnimation(this)
        }
    }

    override fun showCongratulations() {
        val view = layoutInflater.inflate(R.layout.dialog_congratulations, null)
        // Not cancelable, so the dialog closes only through the yes or no buttons wired in
        // initDialogView.
        val dialog = AlertDialog.Builder(this)
                .setCancelable(false)
                .create()
        initDialogView(view, dialog)
        dialog.setView(view)
        dialog.show()
        showConfetti(view)
    }

    override fun showTimePickerDialog(hour: Int, minute: Int) {
        TimePickerDialog(this, { _, selectedHour, selectedMinute ->
            App.PREFS.reminderHour = selectedHour
            App.PREFS.reminderMinute = selectedMinute
            // Reminder fires at the chosen time on the next day
            val alarmDate = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, selectedHour)
                set(Calendar.MINUTE, selectedMinute)
                set(Calendar.SECOND, 0)
                add(Calendar.DATE, 1)
            }
            val timeDiff = alarmDate.timeInMillis - System.currentTimeMillis()
            scheduleNotification(timeDiff)
            showAdAndExit()
        }, hour, minute, true).apply {
            // Cancelling the picker also leaves the screen, without scheduling anything.
            setOnCancelListener { showAdAndExit() }
            setCancelable(false)
            show()
        }
    }

    private fun scheduleNotification(delay: Long) {
        val data = Data.Builder().putInt(NotifyWork.NOTIFICATION_ID, NotifyWork.NOTIFICATION_ID_REMINDER).build()
        val request = OneTimeWorkRequest.Builder(NotifyWork::class.java)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build()
        // Unique work with REPLACE keeps at most one pending reminder; a new one replaces any
        // earlier one.
        WorkManager.getInstance(this)
                .beginUniqueWork(NotifyWork.NOTIFICATION_WORK, ExistingWorkPolicy.REPLACE, request)
                .enqueue()
    }

    private fun initDialogView(view: View, dialog: AlertDialog) {
        view.findViewById<View>(R.id.button_no).setOnClickListener {
            // Declining the reminder leaves the screen at once, through the ad if one is ready.
            dialog.dismiss()
            showAdAndExit()
        }

        view.findViewById<View>(R.id.button_yes).setOnClickListener {
            presenter.onSetReminderClicked()
            dialog.dismiss()
        }
    }

    private fun showAdAndExit() {
        val ad = interstitialAd
        // If the ad is not loaded yet or failed to load, the screen closes straight away;
        // otherwise the ad listener closes it when the ad is clicked or closed.
        if (ad?.isLoaded == true) {
            ad.show()
        } else {
            exitScreen()
        }
    }

    private fun showConfetti(view: View) {
        val konfettiView = view.findViewById<KonfettiView>(R.id.konfettiView)
        // Waits 100 ms so the view has been laid out and its width, used to centre the emitter
        // just above the top edge, is no longer zero.
        konfettiView.postDelayed({
            // Streams 150 particles per second for 1.5 s, each fading out within 2 s.
            konfettiView.build()
                    .addColors(
                        Color.parseColor("#dc4d41"),
                        Color.parseColor("#fbb540"),
                        Color.parseColor("#ffb1b5"),
                        Color.parseColor("#c0f5f9"),
                        Color.parseColor("#d6466f")
                    )
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(Size(12))
                    .setPosition(konfettiView.width / 2f, -50f)
                    .streamFor(150, 1500L)
        }, 100)
    }

    private fun loadAd(interId: String, allowFallback: Boolean) {
        // Each call replaces the previous ad object, so a fallback load discards the failed one.
        interstitialAd = InterstitialAd(this)
        interstitialAd?.apply {
            adUnitId = interId
            adListener = object : AdListener() {
                // The screen closes whether the user clicks or dismisses the ad.
                override fun onAdClicked() {
                    super.onAdClicked()
                    exitScreen()
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    exitScreen()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // Retry once with the fallback ad unit
                    if (allowFallback) {
                        // Passing false stops the fallback from retrying again, so at most two
                        // load attempts are made.
                        loadAd(interIdFallback, false)
                    }
                }
            }
        }
        interstitialAd?.loadAd(AdRequest.Builder().build())
    }

    override fun exitScreen() {
        finish()
    }

    override fun onStop() {
        currentNativeAd?.destroy()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the pool turns any later beep from a still-running coroutine into a no-op.
        soundPool?.release()
        soundPool = null
        job.cancel()
    }
}
