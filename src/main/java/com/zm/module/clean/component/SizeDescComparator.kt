/*
 * Orders app entries by size, largest first, by swapping the operands of compareTo.
 */
package com.zm.module.clean.component

import data.AppInfoEntity

class SizeDescComparator : Comparator<AppInfoEntity> {
    override fun compare(o1: AppInfoEntity, o2: AppInfoEntity): Int {
        return o2.size compareTo o1.size
    }

}
