// Stand-in for the ROM checks of the Android_CN_OAID library (com.github.gzuliyujiang.oaid, JitPack only)
// under the junk names the code uses. A plain Android device is none of the vendor ROMs these checks
// look for, so each answers false.
package com.github.gzuliyujiang.oaid

object hxsjzlowvbL3 {
    @JvmStatic fun hxsjzlAwxiWau(): Boolean = false
    @JvmStatic fun hxsjzlaYMZAGD(): Boolean = false
    @JvmStatic fun hxsjzlDCuO2Xd(): Boolean = false
    @JvmStatic fun hxsjzl1RMgK2y(): Boolean = false
    @JvmStatic fun hxsjzlPbs49hn(): Boolean = false
    @JvmStatic fun hxsjzllYLC7ei(): Boolean = false
    @JvmStatic fun hxsjzlW2mkaG9(): Boolean = false
    @JvmStatic fun hxsjzliL2gsmo(): Boolean = false
    @JvmStatic fun hxsjzlYSPZ4uQ(): Boolean = false
}
