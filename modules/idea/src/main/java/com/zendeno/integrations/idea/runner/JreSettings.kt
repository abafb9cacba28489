/*
 * Holds one JRE's home directory and 64-bit flag, serialized as attributes of a jre XML tag.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag(value = "jre")
class JreSettings {
    @Attribute("homeDir")
    var homeDir = ""

    @Attribute("arch64Bit")
    var isArch64Bit = false
}
