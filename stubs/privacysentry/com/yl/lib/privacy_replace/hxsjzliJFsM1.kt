// Stand-in for PrivacySentry's privacy-replace file input stream under the junk name the code uses: the
// PrivacyFileInputStream of src (a plain FileInputStream that reports the access).
package com.yl.lib.privacy_replace

import java.io.File

class hxsjzliJFsM1(file: File) : PrivacyFileInputStream(file)
