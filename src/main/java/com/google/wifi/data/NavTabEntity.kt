/*
 * Mutable tab record extending BaseEntity; each field declared here defaults to 0 or an empty
 * string.
 */
package com.google.wifi.data

import data.BaseEntity

class NavTabEntity : BaseEntity() {
    var id:Int = 0
    var icon:String = ""
    var name:String = ""
    var icon_pressed:String = ""
    var path:String= ""
    var sort:Int = 0
    var status:Int = 0
    var selected:Int = 0
}
