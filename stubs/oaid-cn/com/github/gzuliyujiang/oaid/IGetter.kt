// Stand-in for IGetter, the OAID result callback of the Android_CN_OAID library (JitPack only): the
// first method receives the id, the second the failure.
package com.github.gzuliyujiang.oaid

interface IGetter {
    fun onOAIDGetComplete(result: String)
    fun onOAIDGetError(error: Exception)
}
