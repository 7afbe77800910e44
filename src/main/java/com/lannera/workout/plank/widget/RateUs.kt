/*
 * Shows a dialog asking the user to rate the app. Both the close and rate buttons store a true
 * RATED flag in the RATE preferences file before dismissing, while the later button only dismisses
 * and leaves the flag unset. Rating then opens the store listing through a market URI, and falls
 * back to a web URL when no app handles that URI.
 */
package com.lannera.workout.plank.widget

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.lannera.workout.plank.R

class RateUs : DialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The no-title feature has to be requested before the dialog gets its content, so it is
        // done here before the view is returned.
        if (dialog?.window != null) {
            dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        }
        val view = inflater.inflate(R.layout.rate_us, container, false)

        view.findViewById<View>(R.id.close_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // A detached fragment has no context, so a late click writes nothing and does not
                // dismiss.
                if (context == null) {
                    return
                }
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                context!!.getSharedPreferences(RATE_KEY, Activity.MODE_PRIVATE).edit()
                    .putBoolean(RATED, true)
                    .apply()
                dismiss()
            }
        })

        view.findViewById<View>(R.id.rate_app).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                if (context == null) {
                    return
                }
                context!!.getSharedPreferences(RATE_KEY, Activity.MODE_PRIVATE).edit()
                    .putBoolean(RATED, true)
                    .apply()
                dismiss()
                openPlay()
            }
        })
        view.findViewById<View>(R.id.later).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // The flag stays unset here.
                dismiss()
            }
        })
        return view
    }

    private fun openPlay() {
        if (context == null) {
            return
        }

        val marketUri: Uri = Uri.parse("market://details?id=" + context!!.packageName)
        val intent = Intent(Intent.ACTION_VIEW, marketUri)
        // FLAG_ACTIVITY_NEW_DOCUMENT exists only from API 21, so older devices get just the other
        // two flags. NO_HISTORY keeps the store out of the task's history once the user leaves it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                val webUri = Uri.parse("http://play.google.com/store/apps/details?id=" + context!!.packageName)
                startActivity(Intent(Intent.ACTION_VIEW, webUri))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Name of the preferences file that holds the RATED flag.
         */
        const val RATE_KEY: String = "RATE"
        const val RUNTIMES: String = "RUNTIMES"
        const val RATED: String = "RATED"
    }
}
