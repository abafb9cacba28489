/*
 * Panel for a snapshot session, passing the file's full path and its name to SessionPanel.
 */
package com.zendeno.integrations.idea

import java.io.File

class SnapshotPanel(snapshotFile: File, session: ReadOnlySession) : SessionPanel(snapshotFile.path, snapshotFile.name, session)
