/*
 * Mutable record for one family member, with every field a nullable string, so numeric values such
 * as age, height and weight are held as text.
 */
package com.zennora.king.data

class FamilyMemberModel {
    var realName: String? = null
    var name: String? = null
    var sex: String? = null
    var age: String? = null
    var height: String? = null
    var weight: String? = null
    var healthState: String? = null
    var phone: String? = null
    var allergen: String? = null
    var otherInfo: String? = null

    /**
     * Leaves every field null.
     */
    constructor()
    /**
     * Sets only name, and all other fields stay null.
     */
    constructor(name: String) {
        this.name = name
    }

    /**
     * Passes name through the single-argument constructor, then assigns the other nine fields, so
     * no field is left null.
     */
    constructor(
        realName: String,
        name: String,
        sex: String,
        age: String,
        height: String,
        weight: String,
        healthState: String,
        phone: String,
        allergen: String,
        otherInfo: String
    ) : this(name) {
        this.realName = realName
        this.sex = sex
        this.age = age
        this.height = height
        this.weight = weight
        this.healthState = healthState
        this.phone = phone
        this.allergen = allergen
        this.otherInfo = otherInfo
    }

}
