/*
 * Runs the main level list screen: four level cards, progress rings for three of them, a native ad
 * card and a periodic rating prompt. Card clicks are passed to the Moxy presenter, and the
 * MainView overrides are how it opens the tasks or timer screen, reveals the levels or checks for
 * a rating. All launched UI work runs in a scope tied to a Job that onStop cancels and onStart
 * recreates, so pending delays stop while the screen is hidden. Saved level days are read on the
 * IO dispatcher and drawn on the main thread through showProgress.
 */
package com.lannera.workout.plank.levels

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.lannera.workout.plank.App
import com.lannera.workout.plank.R
import com.lannera.workout.plank.tasks.TasksActivity
import com.lannera.workout.plank.timer.TimerActivity
import com.lannera.workout.plank.widget.RateUs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.vaibhavlakhera.circularprogressview.CircularProgressView

import kotlin.coroutines.CoroutineContext

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpAppCompatActivity
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

class MainActivity : MvpAppCompatActivity(), View.OnClickListener,
        CoroutineScope, MainView {

    /**
     * Every launch runs on the main thread and belongs to job, so cancelling job in onStop stops
     * pending delays, progress loads and the rating prompt.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private lateinit var job: Job
    /**
     * Set by onStop and never cleared, so every onResume after the first stop redisplays the cards
     * and reloads the saved days.
     */
    private var needUpdateProgress: Boolean = false

    @InjectPresenter
    lateinit var presenter: MainPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Must exist before any launch; onStart replaces it once onStop has cancelled it.
        job = Job()

        levelBeginner.setOnClickListener(this)
        levelIntermediate.setOnClickListener(this)
        levelAdvanced.setOnClickListener(this)
        levelCustom.setOnClickListener(this)

        // The empty callback ignores the initialization result, and refreshAd does not wait for
        // it.
        MobileAds.initialize(this) {

        }
    }

    override fun onResume() {
        super.onResume()
        // Undoes the lock set in onClick, so the cards respond again when the user comes back to
        // this screen.
        levelBeginner.isClickable = true
        levelIntermediate.isClickable = true
        levelAdvanced.isClickable = true
        levelCustom.isClickable = true

        if (needUpdateProgress) {
            // Cards can still be GONE if onStop cancelled the staggered reveal in showLevels, so
            // they are forced visible here without animation.
            levelBeginner.visibility = View.VISIBLE
            levelIntermediate.visibility = View.VISIBLE
            levelAdvanced.visibility = View.VISIBLE
            levelCustom.visibility = View.VISIBLE
            launch {
                updateProgress()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs before onResume, so the launch in onResume gets a live job instead of a
        // cancelled one that would drop it.
        if (job.isCancelled) {
            job = Job()
        }
    }

    override fun onStop() {
        super.onStop()
        job.cancel()
        needUpdateProgress = true
    }

    override fun onDestroy() {
        currentNativeAd?.destroy()
        super.onDestroy()
    }

    @ProvidePresenter
    fun providePresenter(): MainPresenter = MainPresenter()

    override fun showTasksActivity(level: Int) {
        val intent = Intent(this, TasksActivity::class.java)
        intent.putExtra(TasksActivity.EXTRA_LEVEL, level)
        startActivity(intent)
    }

    override fun showTimerActivity() {
        val intent = Intent(this, TimerActivity::class.java)
        startActivity(intent)
    }

    internal suspend fun updateProgress() {
        // Each read runs on IO and resumes on Main, so the views below are touched only on the
        // main thread; the custom level has no stored day and no ring.
        val dayBeginner = withContext(Dispatchers.IO) {
            App.PREFS.lastDayBeginner
        }
        val dayIntermediate = withContext(Dispatchers.IO) {
            App.PREFS.lastDayIntermediate
        }
        val dayAdvanced = withContext(Dispatchers.IO) {
            App.PREFS.lastDayAdvanced
        }

        showProgress(
                dayBeginnerText,
                progressBeginner,
                awardBeginner,
                dayBeginner
        )
        showProgress(
                dayIntermediateText,
                progressIntermediate,
                awardIntermediate,
                dayIntermediate
        )
        showProgress(
                dayAdvancedText,
                progressAdvanced,
                awardAdvanced,
                dayAdvanced
        )
    }

    override fun showLevels() {
        // Timeline: progress loads, then beginner appears at 300 ms, intermediate at 450, advanced
        // at 600 and custom at 750 (plus load time), and only then is an ad requested.
        launch {
            // Everything is hidden first so each card can animate in; the ad card stays hidden
            // until onAdLoaded.
            levelBeginner.visibility = View.GONE
            levelIntermediate.visibility = View.GONE
            levelAdvanced.visibility = View.GONE
            levelCustom.visibility = View.GONE
            levelAdView.visibility = View.GONE
            updateProgress()

            delay(300)
            showLevelItem(levelBeginner)

            delay(150)
            showLevelItem(levelIntermediate)

            delay(150)
            showLevelItem(levelAdvanced)

            delay(150)
            showLevelItem(levelCustom)

            refreshAd()
        }
    }

    override fun onClick(view: View?) {
        // The first tap locks every card so a quick second tap cannot open two screens, and
        // onResume unlocks them; a null view or unknown id leaves them locked with no navigation.
        levelBeginner.isClickable = false
        levelIntermediate.isClickable = false
        levelAdvanced.isClickable = false
        levelCustom.isClickable = false
        when (view?.id) {
            R.id.levelBeginner -> presenter.onLevelItemClick(App.LEVEL_BEGINNER)
            R.id.levelIntermediate -> presenter.onLevelItemClick(App.LEVEL_INTERMEDIATE)
            R.id.levelAdvanced -> presenter.onLevelItemClick(App.LEVEL_ADVANCED)
            R.id.levelCustom -> presenter.onLevelItemClick(App.LEVEL_CUSTOM)
        }
    }

    // A level lasts 30 days; the stored day is zero-based.
    private fun showProgress(textView: TextView, progressView: CircularProgressView, award: View, day: Int) {
        val dayNumber = day + 1
        // Only stored day 30 (dayNumber 31) shows the level as completed with the award; stored
        // day 29 still shows "Day 30".
        if (dayNumber <= App.MAX_DAY) {
            textView.text = getString(R.string.text_day, dayNumber)
            award.visibility = View.GONE

        } else {
            textView.text = getString(R.string.text_completed)
            award.visibility = View.VISIBLE
        }

        // Percent of MAX_DAY, truncated: with MAX_DAY 30, stored day 15 gives 50 and stored day 29
        // gives 96.
        progressView.setProgress(((day / App.MAX_DAY.toFloat()) * 100).toInt())
    }

    internal fun showLevelItem(view: View) {
        view.visibility = View.VISIBLE

        // AnimationSet(true) makes both children share one interpolator; the card drops 200 px
        // from above while fading in over 300 ms.
        val set = AnimationSet(true)
        set.duration = 300
        set.addAnimation(TranslateAnimation(0f, 0f, -200f, 0f))
        set.addAnimation(AlphaAnimation(0f, 1f))
        view.startAnimation(set)
    }

    private fun showAds(view: View) {
        view.visibility = View.VISIBLE
        val set = AnimationSet(true)
        set.duration = 300
        // Starts one parent width to the right and slides horizontally into place, with no
        // vertical movement.
        set.addAnimation(TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                 Animation.RELATIVE_TO_PARENT, .0f, Animation.RELATIVE_TO_PARENT,
                0f, Animation.RELATIVE_TO_PARENT, 0f))
        set.addAnimation(AlphaAnimation(0f, 1f))
        view.startAnimation(set)
    }

    internal fun refreshAd() {
        val builder = AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")

        // A fresh layout is inflated for each request and attached only when an ad arrives; the
        // parent is null because ad_frame adds it later.
        val adView =
                layoutInflater.inflate(R.layout.ad_unified, null) as UnifiedNativeAdView

        // The layout is filled before it is swapped in, and ad_frame keeps only the newest ad
        // view.
        builder.forUnifiedNativeAd {
            populateUnifiedNativeAdView(it, adView)
            ad_frame.removeAllViews()
            ad_frame.addView(adView)
        }

        val adLoader = builder.withAdListener(object : AdListener() {
            // The ad card is shown only after a successful load; otherwise it stays GONE as
            // showLevels left it.
            override fun onAdLoaded() {
                super.onAdLoaded()
                showAds(levelAdView)
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Latest native ad, kept so onDestroy can release it.
     */
    private var currentNativeAd: UnifiedNativeAd? = null

    private fun populateUnifiedNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        // Each asset view is registered with the ad view first, so the SDK knows which child shows
        // which asset.
        currentNativeAd = nativeAd
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline
        // The media slot is always hidden; only text, icon and rating assets are displayed.
        adView.mediaView.apply {
            visibility = View.GONE
        }

        // A missing optional asset is made INVISIBLE to keep the layout's spacing, while a missing
        // icon is made GONE to collapse its space.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as TextView).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // Called last, once every asset view is registered and filled.
        adView.setNativeAd(nativeAd)
    }

    companion object {
        /**
         * Prompt interval counted in launches, and the wait in milliseconds before the dialog
         * appears.
         */
        const val RATE_US_MIN_COUNTS = 5
        const val RATE_US_DELAY = 1500L
    }

    // Counts launches and asks for a rating every RATE_US_MIN_COUNTS launches until the app is rated.
    override fun checkForRating() {
        if (getSharedPreferences(RateUs.RATE_KEY, Context.MODE_PRIVATE).getBoolean(RateUs.RATED, false)) return

        // Example: stored count 4 becomes 5, is saved, and 5 % 5 == 0 shows the dialog; count 5
        // becomes 6 and shows nothing until the count reaches 10.
        val runTimes = getSharedPreferences(RateUs.RATE_KEY, Context.MODE_PRIVATE).getInt(RateUs.RUNTIMES, 0) + 1
        getSharedPreferences(RateUs.RATE_KEY, Context.MODE_PRIVATE).edit().putInt(RateUs.RUNTIMES, runTimes).apply()

        if (runTimes > 0 && runTimes % RATE_US_MIN_COUNTS == 0) {
            showRateDialog()
        }
    }

    private fun showRateDialog() {
        launch {
            // The delay runs in the activity scope, so leaving the screen within 1.5 s cancels the
            // prompt.
            delay(RATE_US_DELAY)
            RateUs().show(supportFragmentManager, "rateUs")
        }
    }
}
