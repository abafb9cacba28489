/*
 * Tree item built from a snapshot file's full path and bare name, plus its session.
 */
package com.zendeno.integrations.idea

import java.io.File

class SnapshotNode(snapshotFile: File, session: SnapshotSession) : SnapshotItem(
       snapshotFile.path,
       snapshotFile.name,
       session)
