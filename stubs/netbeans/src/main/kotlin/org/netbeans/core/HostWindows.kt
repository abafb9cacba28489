// Stand-in for the NetBeans window system (the WindowManager found through Lookup): only the main window,
// which shows when it is brought to the front; there are no modes, workspaces or windows to open.
package org.netbeans.core

import org.openide.nodes.Node
import org.openide.windows.Mode
import org.openide.windows.TopComponent
import org.openide.windows.TopComponentGroup
import org.openide.windows.WindowManager
import org.openide.windows.Workspace
import java.awt.Frame
import java.awt.Image
import java.beans.PropertyChangeListener
import javax.swing.Action

class HostWindows : WindowManager() {
    // The IDE's main window. A headless JVM refuses to construct a Frame, so it is allocated without its
    // constructor; only toFront is called on it.
    private class MainWindow : Frame() {
        override fun toFront() = ModuleHost.show("[main window] brought to front")
    }

    private val window: Frame by lazy {
        val unsafeClass = Class.forName("sun.misc.Unsafe")
        val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, MainWindow::class.java) as Frame
    }

    // Nothing is opened or activated: the action context is what the gestures pass.
    private val registry = object : TopComponent.Registry {
        override fun getOpened(): Set<TopComponent> = emptySet()
        override fun getActivated(): TopComponent? = null
        override fun getCurrentNodes(): Array<Node> = emptyArray()
        override fun getActivatedNodes(): Array<Node> = emptyArray()
        override fun addPropertyChangeListener(l: PropertyChangeListener?) {}
        override fun removePropertyChangeListener(l: PropertyChangeListener?) {}
    }

    override fun componentRegistry(): TopComponent.Registry = registry
    override fun getMainWindow(): Frame = window
    override fun findMode(name: String?): Mode? = null
    override fun findMode(tc: TopComponent?): Mode? = null
    override fun getModes(): Set<Mode> = emptySet()
    override fun updateUI() {}
    override fun createTopComponentManager(c: TopComponent?): WindowManager.Component? = null
    override fun createWorkspace(name: String?, displayName: String?): Workspace? = null
    override fun findWorkspace(name: String?): Workspace? = null
    override fun getWorkspaces(): Array<Workspace> = emptyArray()
    override fun setWorkspaces(workspaces: Array<out Workspace>?) {}
    override fun getCurrentWorkspace(): Workspace? = null
    override fun findTopComponentGroup(name: String?): TopComponentGroup? = null
    override fun addPropertyChangeListener(l: PropertyChangeListener?) {}
    override fun removePropertyChangeListener(l: PropertyChangeListener?) {}
    override fun topComponentOpen(tc: TopComponent?) {}
    override fun topComponentClose(tc: TopComponent?) {}
    override fun topComponentRequestActive(tc: TopComponent?) {}
    override fun topComponentRequestVisible(tc: TopComponent?) {}
    override fun topComponentDisplayNameChanged(tc: TopComponent?, displayName: String?) {}
    override fun topComponentHtmlDisplayNameChanged(tc: TopComponent?, htmlDisplayName: String?) {}
    override fun topComponentToolTipChanged(tc: TopComponent?, toolTip: String?) {}
    override fun topComponentIconChanged(tc: TopComponent?, icon: Image?) {}
    override fun topComponentActivatedNodesChanged(tc: TopComponent?, activatedNodes: Array<out Node>?) {}
    override fun topComponentIsOpened(tc: TopComponent?) = false
    override fun topComponentDefaultActions(tc: TopComponent?): Array<Action> = emptyArray()
    override fun topComponentID(tc: TopComponent?, preferredID: String?) = preferredID ?: ""
    override fun findTopComponent(tcID: String?): TopComponent? = null
}
