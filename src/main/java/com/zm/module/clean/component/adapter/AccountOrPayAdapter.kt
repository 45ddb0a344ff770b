/*
 * Binds a security-check row to its name, a state text chosen from the scan state, and a done icon
 * that shows only when the row says so.
 */
package com.zm.module.clean.component.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.clean.R
import com.zm.module.clean.data.SecurityAccountOrPay

/** The rows of a security check: name, state ("检测中..." while scanned, "安全" when done) and the done icon. */
class AccountOrPayAdapter : BaseQuickAdapter<SecurityAccountOrPay, BaseViewHolder>(R.layout.item_account_or_pay) {
    override fun convert(holder: BaseViewHolder, item: SecurityAccountOrPay) {
        holder.setText(R.id.tv_name, item.name)
            .setText(
                R.id.tv_state, when (item.scanState) {
                    SecurityAccountOrPay.DONE -> "安全"
                    SecurityAccountOrPay.SCANNING -> "检测中..."
                    else -> "等待检测"
                }
            )
            .setGone(R.id.iv_done, !item.isIconShow)
    }
}
