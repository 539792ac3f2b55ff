// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR that no registry serves): the id supplier.
package com.bun.miitmdid.interfaces

interface IdSupplier {
    fun getOAID(): String?
    fun getVAID(): String?
    fun getAAID(): String?
}
