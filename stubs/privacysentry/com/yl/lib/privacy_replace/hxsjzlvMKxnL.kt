// Stand-in for PrivacySentry's privacy-replace file reader under the junk name the code uses: the
// PrivacyFileReader of src (a plain FileReader that reports the access).
package com.yl.lib.privacy_replace

import java.io.File

class hxsjzlvMKxnL : PrivacyFileReader {
    constructor(fileName: String) : super(fileName)
    constructor(file: File) : super(file)
}
