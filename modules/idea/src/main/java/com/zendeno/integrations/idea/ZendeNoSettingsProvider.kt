/*
 * Holds the plugin's persistent ZendeNoState as an application-level service. The platform calls
 * getState to save the held object and loadState to replace it with the stored one. Until a load
 * happens, it holds a default ZendeNoState.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.zendeno.annotations.ZendeNoInternal

/**
 * Stored as component "ZendeNoPlugin" in zendeno.xml.
 */
@State(name = "ZendeNoPlugin", storages = [Storage("zendeno.xml")])
@ZendeNoInternal
class ZendeNoSettingsProvider : PersistentStateComponent<ZendeNoState> {

    companion object {
        fun getInstance(): ZendeNoSettingsProvider {
            return ServiceManager.getService(ZendeNoSettingsProvider::class.java)
        }
    }

    private var settings = ZendeNoState()

    override fun getState(): ZendeNoState {
        return settings
    }

    override fun loadState(state: ZendeNoState) {
        settings = state
    }
}
