/* Replacement for RxPermissions' result (com.tbruyelle.rxpermissions2, served by no registry used here): see RxPermissions. */
package com.tbruyelle.rxpermissions2

/** The answer for one permission, or for several combined (all granted; any still askable). */
class Permission(
    @JvmField val name: String,
    @JvmField val granted: Boolean,
    @JvmField val shouldShowRequestPermissionRationale: Boolean = false,
)
