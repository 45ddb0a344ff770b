/*
 * A vertical RecyclerView that binds its own AccountOrPayAdapter in init; callers hand whole lists
 * to setData, which replaces the adapter's list.
 */
package com.zm.module.clean.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zm.module.clean.component.adapter.AccountOrPayAdapter
import com.zm.module.clean.data.SecurityAccountOrPay

/** The items the virus scan is going through, with their states, as the security checks show their rows. */
class ItemStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    /**
     * Kept as a typed field so that setData reaches the adapter without a cast.
     */
    private val rows = AccountOrPayAdapter()

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = rows
    }

    /** Shows [items]; null clears the list. */
    fun setData(items: List<SecurityAccountOrPay>?) = rows.setList(items)
}
