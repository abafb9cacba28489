/*
 * A container for session entries, stored as XML with no tag wrapped around the list.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.util.xmlb.annotations.Property
import com.intellij.util.xmlb.annotations.XCollection

class SessionList {
    @Property(surroundWithTag = false)
    @XCollection
    val sessions: MutableList<SessionEntry> = ArrayList()
}
