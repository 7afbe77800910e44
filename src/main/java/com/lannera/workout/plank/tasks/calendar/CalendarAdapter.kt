/*
 * Shows a fixed 30-day strip in a RecyclerView and styles each day cell by comparing its number
 * with the day set through setCurrentDay. Days are stored as 1 through 30, so position p always
 * shows day p + 1. Each call to setCurrentDay rebinds every cell. Each bind sets the background
 * and both child visibilities, so a recycled cell keeps nothing from the day it showed before.
 */
package com.lannera.workout.plank.tasks.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lannera.workout.plank.R

import kotlinx.android.extensions.LayoutContainer

class CalendarAdapter(private val context: Context) : RecyclerView.Adapter<CalendarAdapter.DayViewHolder>() {

    companion object {
        private const val DAYS = 30
    }

    private val items = IntArray(DAYS)
    /**
     * Starts below every day number, so until setCurrentDay runs, all 30 cells take the
     * upcoming-day style.
     */
    private var currentDay = -1

    init {
        for (i in items.indices) {
            items[i] = i + 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        return DayViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_calendar_day, parent, false))
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = items[position]
        val view = holder.containerView
        view.findViewById<ImageView>(R.id.imageView).visibility = view.visibility
        // Example with currentDay 5: day 5 gets the gradient oval and its number, days 6 to 30 get
        // the accent oval and their number, and days 1 to 4 get the primary oval with the image
        // shown in place of the number.
        if (day == currentDay) {
            view.background =
                ContextCompat.getDrawable(view.context, R.drawable.bg_gradient_oval)
            view.findViewById<TextView>(R.id.textView).text = items[position].toString()
            view.findViewById<ImageView>(R.id.imageView).visibility = View.GONE
            view.findViewById<TextView>(R.id.textView).visibility = View.VISIBLE
        } else if (day > currentDay) {
            view.background =
                ContextCompat.getDrawable(view.context, R.drawable.bg_accent2_oval)
            view.findViewById<TextView>(R.id.textView).text = items[position].toString()
            view.findViewById<ImageView>(R.id.imageView).visibility = View.GONE
            view.findViewById<TextView>(R.id.textView).visibility = View.VISIBLE
        } else {
            view.background =
                ContextCompat.getDrawable(view.context, R.drawable.bg_primary2_oval)
            view.findViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.textView).visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setCurrentDay(day: Int) {
        currentDay = day
        notifyDataSetChanged()
    }

    class DayViewHolder(override val containerView: View)
        : RecyclerView.ViewHolder(containerView), LayoutContainer
}
