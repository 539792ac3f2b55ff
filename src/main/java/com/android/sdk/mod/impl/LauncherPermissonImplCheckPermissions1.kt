/*
 * Declares a singleton no-argument function object whose invoke does nothing.
 */
package com.android.sdk.mod.impl

object LauncherPermissonImplCheckPermissions1: () -> Unit {
    override fun invoke() {

    }
}
