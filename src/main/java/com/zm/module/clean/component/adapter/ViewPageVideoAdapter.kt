/*
 * Backs the video page's pager with one VideoListFragment per tab, pairing each title with a
 * folder at the same position.
 */
package com.zm.module.clean.component.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zm.module.clean.component.VideoListFragment

/** The video page's tabs, in [titles]' order: the videos shot with the camera (DCIM), then the downloaded ones (Download). */
class ViewPageVideoAdapter(fm: FragmentManager, private val titles: ArrayList<String>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Index i of titles pairs with index i here, so titles must have at most two entries, or
     * getItem throws for the third.
     */
    private val folders = listOf("DCIM", "Download")

    override fun getCount(): Int = titles.size

    /**
     * Called only when the pager first needs the page; the folder goes into the fragment's
     * arguments.
     */
    override fun getItem(position: Int): Fragment = VideoListFragment.newInstance(folders[position])

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
