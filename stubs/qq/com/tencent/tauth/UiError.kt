// Stand-in for UiError of the QQ open SDK (com.tencent.tauth), which no registry serves: the error a QQ
// call reports.
package com.tencent.tauth

class UiError(
    @JvmField var errorCode: Int,
    @JvmField var errorMessage: String?,
    @JvmField var errorDetail: String?
)
