/*
 * Drives ProfilerRunner's settings editor for three kinds of run configuration the way a user
 * would. It resets from fresh settings, ticks the first check box, fills in values and applies
 * them. The settings are then written to an XML element and read into another fresh settings
 * object, so only values that survive this round trip reach the assertions. It also checks
 * checkConfiguration on the server JVM path, the refusal of a non-numeric port, and the labels
 * each editor shows.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.zendeno.integrations.idea.HostFixture
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JTextField

class SettingsTabTest {
    @Test
    fun `each strategy's tab shows, applies and stores its values and refuses wrong input`(@TempDir dir: File) {
        HostFixture(dir).use {
            val project = it.host.project
            val runner = ProfilerRunner()
            val labels = mutableListOf<List<String>>()
            // The caller picks the settings type, which must match what createConfigurationData
            // makes for that configuration; the cast is unchecked, so a mismatch only fails as
            // ClassCastException where the result is used.
            fun <T : RunnerSettings> tab(configuration: com.intellij.execution.configurations.RunConfiguration, fill: (javax.swing.JComponent) -> Unit): T {
                @Suppress("UNCHECKED_CAST")
                val settings = runner.createConfigurationData { configuration } as T
                val editor = runner.getSettingsEditor(ProfilerExecutor(), configuration)
                editor.resetFrom(settings)
                // Labels are collected tab by tab, in order, and compared with the three expected
                // lists at the end.
                labels += editor.component.find<JLabel>().map { l -> l.text }
                // Ticked on every tab; for the SDK tab the check below expects skipSessionStartup
                // to be true afterwards.
                editor.component.find<JCheckBox>().first().isSelected = true
                fill(editor.component)
                editor.applyTo(settings)
                val stored = object : Element() {}
                // Stores into an XML element and reads back into new settings, so a value the
                // editor sets but persistence drops fails the assertions.
                settings.writeExternal(stored)
                @Suppress("UNCHECKED_CAST")
                return (runner.createConfigurationData { configuration } as T).apply { readExternal(stored) }
            }

            val sdk = tab<SdkRunnerSettings>(ApplicationConfiguration("Main", project)) { c -> c.find<JTextField>()[0].text = "verbose" }
            assertEquals("verbose", sdk.debugParameters)
            assertEquals(true, sdk.skipSessionStartup)

            val jdk = System.getProperty("java.home")
            val server = tab<ServerJvmSettings>(ServerConfiguration(project, true)) { c -> c.find<TextFieldWithBrowseButton>()[0].text = jdk }
            assertEquals(jdk, server.jreHome)
            // Passes for the running JVM's home; a path that does not exist is refused with the
            // message checked below.
            runner.checkConfiguration(server, null)
            server.jreHome = File(dir, "nojre").path
            assertEquals("Invalid Server JVM for ZendeNo",
                assertThrows(RuntimeConfigurationException::class.java) { runner.checkConfiguration(server, null) }.message)

            // The second combo box picks the remote platform and the port is the text field with 5
            // columns; choosing Windows is expected to fill the path with that platform's example
            // install folder.
            val remote = tab<RemoteRunnerSettings>(ServerConfiguration(project, false)) { c ->
                c.find<JComboBox<*>>()[1].selectedItem = com.zendeno.common.Platform.WINDOWS
                c.find<JTextField>().first { f -> f.columns == 5 }.text = "9000"
            }
            assertEquals(listOf(com.zendeno.common.Platform.WINDOWS, com.zendeno.common.Platform.WINDOWS.exampleInstallDir, 9000),
                listOf(remote.platform, remote.path, remote.port))
            // A new editor reset from the stored remote settings; applying the non-numeric port
            // 90x must fail with ConfigurationException instead of storing it.
            val editor = runner.getSettingsEditor(ProfilerExecutor(), ServerConfiguration(project, false))
            editor.resetFrom(remote)
            editor.component.find<JTextField>().first { f -> f.columns == 5 }.text = "90x"
            assertEquals("Invalid ZendeNo Port: 90x", assertThrows(ConfigurationException::class.java) { editor.applyTo(remote) }.message)

            assertEquals(listOf(
                listOf("Use profiling settings:", "Debug parameters for profiling agent:"),
                listOf("Use profiling settings:", "Debug parameters for profiling agent:", "Server JVM:"),
                listOf("Use profiling settings:", "Remote JVM:", "Remote ZendeNo path:", "ZendeNo port:")), labels)
        }
    }
}
