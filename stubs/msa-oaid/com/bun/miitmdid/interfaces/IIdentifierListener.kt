// Stand-in for the MSA OAID SDK (com.bun.miitmdid, a vendor AAR that no registry serves): the listener the
// SDK calls with its support state and id supplier.
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun OnSupport(support: Boolean, supplier: IdSupplier?)
}
