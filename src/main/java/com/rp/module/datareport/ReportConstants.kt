/*
 * Holds two short string codes as compile-time constants.
 */
package com.rp.module.datareport

object ReportConstants {
    const val nuCode="nu"

    const val nudCode="nud"

}
