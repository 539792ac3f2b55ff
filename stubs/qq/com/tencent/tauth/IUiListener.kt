// Stand-in for IUiListener of the QQ open SDK (com.tencent.tauth), which no registry serves: the result
// callback of a QQ call, with the members the app uses.
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)

    fun onError(error: UiError?)

    fun onCancel()
}
