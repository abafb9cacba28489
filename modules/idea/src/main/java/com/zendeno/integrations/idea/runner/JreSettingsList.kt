/*
 * Holds a list of JRE settings that is serialized as bare elements, with no wrapping collection or
 * property tag.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.util.xmlb.annotations.AbstractCollection
import com.intellij.util.xmlb.annotations.Property

class JreSettingsList {
    @Property(surroundWithTag = false)
    @AbstractCollection(surroundWithTag = false)
    val jres: MutableList<JreSettings> = ArrayList()
}
