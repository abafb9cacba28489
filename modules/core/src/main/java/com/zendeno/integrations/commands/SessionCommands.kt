/*
 * These are the commands exchanged during a session, grouped by direction. Each one carries a
 * session id, or null when it concerns no single session. Only fields marked with Serialize are
 * transferred. Every class with constructor parameters also has a private no-argument constructor,
 * which lets an instance be created before its fields are read.
 */
package com.zendeno.integrations.commands

import java.io.File

/**
 * The empty command CommandData holds by default.
 */
@Serialize
class NoCommand : Command(null)

// ZendeNo -> IDE

@Serialize
class ConnectedCommand(sessionId: String) : Command(sessionId) {
    private constructor() : this("")
}

@Serialize
class DisconnectedCommand(sessionId: String) : Command(sessionId) {
    private constructor() : this("")
}

@Serialize
class CancelCommand(sessionId: String) : Command(sessionId) {
    private constructor() : this("")
}

@Serialize
class SwitchToSnapshotCommand(sessionId: String) : Command(sessionId) {
    private constructor() : this("")
}

@Serialize
class ShowIDECommand(sessionId: String) : Command(sessionId) {
    private constructor() : this("")
}

@Serialize
class CleanupCommand : Command(null)

@Serialize
class ShutdownCommand : Command(null)

/**
 * The pid goes out with a null session id, so it is not tied to any session.
 */
@Serialize
class PidCommand(@Serialize val pid: Int) : Command(null) {
    private constructor() : this(0)
}

@Serialize
class SyncRecordingsCommand(
    sessionId: String,
    @Serialize val enabledRecordingTypes: Set<RecordingType>,
    @Serialize val enabledProbeNames: Set<String>,
) : Command(sessionId) {
    /**
     * Both set fields are non-nullable, so even the no-argument constructor must give them empty
     * sets.
     */
    private constructor() : this("", emptySet(), emptySet())
}

@Serialize
class CreateHprofSessionCommand(
    sessionId: String,
    @Serialize val snapshotFile: File,
    @Serialize val customizeHeapAnalysisOptions: Boolean,
    @Serialize val deobfuscate: Boolean,
) : Command(sessionId) {
    /**
     * snapshotFile is non-nullable, so the no-argument constructor has to pass some File, here the
     * current directory.
     */
    private constructor() : this("", File("."), false, false)
}

// IDE -> ZendeNo

@Serialize
class ShowErrorCommand(@Serialize val message: String) : Command(null) {
    private constructor() : this("")
}

@Serialize
class SetRecordingCommand(sessionId: String, @Serialize val recordingType: RecordingType, @Serialize val enabled: Boolean) : Command(sessionId) {
    /**
     * recordingType is non-nullable, so the no-argument constructor must still name a real
     * RecordingType.
     */
    private constructor() : this("", RecordingType.CPU, false)
}

@Serialize
class SetProbeRecordingCommand(sessionId: String, @Serialize val probeName: String, @Serialize val enabled: Boolean) : Command(sessionId) {
    private constructor() : this("", "", false)
}

/**
 * A null view brings ZendeNo's window to the front as it is.
 */
@Serialize
class ShowFrontendWindowCommand(sessionId: String, @Serialize val view: FrontendViewKey?) : Command(sessionId) {
    /**
     * view is nullable, so the no-argument constructor can leave it null.
     */
    private constructor() : this("", null)
}

@Serialize
class CleanupFrontendSessionCommand(sessionId: String) : Command(sessionId) {
    private constructor() : this("")
}

@Serialize
class ShowAnalysisCommand(
    sessionId: String,
    @Serialize val dataType: DataType,
    @Serialize val analysisType: AnalysisType,
    @Serialize val methodDescriptor: com.zendeno.integrations.data.MethodDescriptor,
) : Command(sessionId) {
    /**
     * methodDescriptor is non-nullable, so the no-argument constructor passes
     * MethodDescriptor.UNKNOWN.
     */
    private constructor() : this("", DataType.CPU, AnalysisType.METHOD, com.zendeno.integrations.data.MethodDescriptor.UNKNOWN)
}
