// Stand-in for PrivacySentry's privacy-replace PrivacyFile (JitPack only): a plain java.io.File.
package com.yl.lib.privacy_replace

import java.io.File

open class PrivacyFile : File {
    constructor(pathname: String) : super(pathname)
    constructor(parent: String?, child: String) : super(parent, child)
    constructor(parent: File?, child: String) : super(parent, child)
}
