/*
 * Mutable device record: a name given at construction, purchase and end dates split into year,
 * month and day strings, and notes.
 */
package com.zennora.king.data

class DeviceModel (name: String) {
    var name: String? = name
    var purchaseDateYear: String? = null
    var purchaseDateMonth: String? = null
    var purchaseDateDay: String? = null
    var endYear: String? = null
    var endMonth: String? = null
    var endDay: String? = null
    var notes: String? = null
}
