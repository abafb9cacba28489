/*
 * Commands that request graph data. Every instance takes its request id from one shared atomic
 * counter starting at 1, so ids are unique within the process across all three nested request
 * types.
 */
package com.zendeno.integrations.commands

import java.util.concurrent.atomic.AtomicInteger

abstract class DataRequestCommand private constructor(sessionId: String?) : Command(sessionId) {

    companion object {

        private val nextId = AtomicInteger(1)
    }

    /**
     * Assigned at construction, so the private no-argument constructors also consume an id.
     */
    @Serialize val requestId = nextId.getAndIncrement()

    @Serialize
    class CpuGraphRequestCommand(sessionId: String, @Serialize val threadStatus: ThreadStatus) : DataRequestCommand(sessionId) {
        private constructor() : this("", ThreadStatus.ALL)
    }

    @Serialize
    class AllocGraphRequestCommand(sessionId: String, @Serialize val liveness: Liveness, @Serialize val nameSelection: String?) : DataRequestCommand(sessionId) {
        /**
         * This placeholder passes an empty name selection rather than null.
         */
        private constructor() : this("", Liveness.LIVE, "")
    }

    @Serialize
    class ProbeGraphRequestCommand(sessionId: String, @Serialize val probeName: String, @Serialize val threadStatus: ThreadStatus) : DataRequestCommand(sessionId) {
        private constructor() : this("", "", ThreadStatus.ALL)
    }
}
