// Stand-in for the OAID result callback of the Android_CN_OAID library (JitPack only) under the junk
// names the code uses: the first method receives the id, the second the failure.
package com.github.gzuliyujiang.oaid

interface hxsjzlumeKcA {
    fun hxsjzlGnbZM3p(result: String)
    fun hxsjzlW2mkaG9(error: Exception)
}
