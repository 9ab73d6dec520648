// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions), which no registry serves: the
// result it emits for one permission, under the name this SDK imports.
package com.syvonix.lib.applet.external.permission.rx

/**
 * One permission's answer: [granted], and whether the app should explain it before asking again.
 */
class Permission(val granted: Boolean, val shouldShowRationale: Boolean)
