/*
 * Draws a row of tab titles for a ViewPager, scrolling sideways when it is wide. setViewPager
 * keeps the pager, listens for page changes and builds the tabs. A tap sets the pager's current
 * page, and the page-change callback then recolours the tabs and informs the optional listener.
 * The tabs come from the adapter, so the pager must have one before setViewPager; initView is
 * called again after the pages change.
 */
package com.zm.module.clean.component.layout.custom

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/** The tabs over a ViewPager: a title a page; a tap shows its page, and the page shown is marked. */
class TabView(context: Context) : HorizontalScrollView(context) {
    fun interface OnPageSelectedListener {
        fun onPageSelected(position: Int)
    }

    /**
     * The scroll view holds only this strip; the tabs live inside it.
     */
    private val strip = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
    private var pager: ViewPager? = null
    private var listener: OnPageSelectedListener? = null

    init {
        isHorizontalScrollBarEnabled = false
        addView(strip)
    }

    /** Makes a tab for each page of the pager (none before there is one). */
    fun initView() {
        val pager = pager ?: return
        // Clears the old tabs first, so calling again rebuilds them instead of adding duplicates.
        strip.removeAllViews()
        for (i in 0 until (pager.adapter?.count ?: 0)) {
            strip.addView(TextView(context).apply {
                text = pager.adapter?.getPageTitle(i)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                // The padding is in raw pixels, so it looks smaller on denser screens.
                setPadding(24, 16, 24, 16)
                // This only moves the pager; the marking happens in the page-change callback.
                setOnClickListener { pager.currentItem = i }
            })
        }
        // Marks the current page at once, since no page-change event comes for the page already
        // shown.
        mark(pager.currentItem)
    }

    fun setViewPager(pager: ViewPager) {
        this.pager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mark(position)
                // Fires after the tabs are recoloured, and only for changes the pager reports.
                listener?.onPageSelected(position)
            }
        })
        initView()
    }

    fun setOnPageSelectedListener(listener: OnPageSelectedListener) {
        this.listener = listener
    }

    private fun mark(position: Int) {
        // The tab at position gets the highlight colour and every other tab dark grey; a position
        // with no tab leaves them all grey.
        for (i in 0 until strip.childCount) (strip.getChildAt(i) as TextView).setTextColor(if (i == position) 0xfff77120.toInt() else Color.DKGRAY)
    }
}
