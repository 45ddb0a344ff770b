/*
 * Pairs a package with its size. Equality and hashing use only the package name, so sets and
 * contains() ignore size and checked state.
 */
package data

import android.content.pm.PackageInfo

/**
 * An installed app and the storage it takes; [isChecked] while the user has it selected. Two
 * entities of the same package are equal, so a selection outlives a new scan of the apps.
 */
class AppInfoEntity(val packageInfo: PackageInfo, val size: Long) {
    var isChecked = false

    override fun equals(other: Any?): Boolean = other is AppInfoEntity && other.packageInfo.packageName == packageInfo.packageName

    override fun hashCode(): Int = packageInfo.packageName.hashCode()
}
