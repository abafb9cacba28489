/*
 * Commands that carry a payload of type T plus a session id and request id. Because the
 * constructor is private, only the nested classes can extend it. Graph and clear commands leave
 * the session empty and requestId at 0. Probe-name commands set the session, and error commands
 * set both.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.data.EMPTY_METHOD_GRAPH
import com.zendeno.integrations.data.MethodGraph

abstract class DataCommand<T> private constructor(@Serialize val data: T, sessionId: String? = null, @Serialize var requestId: Int = 0) : Command(sessionId) {

    @Serialize
    class MethodGraphDataCommand(data: MethodGraph<*>, @Serialize val graphConfiguration: GraphConfiguration) : DataCommand<MethodGraph<*>>(data) {
        private constructor() : this(EMPTY_METHOD_GRAPH, EMPTY_GRAPH_CONFIGURATION)
    }

    @Serialize
    class ClearMethodGraphDataCommand(dataType: DataType) : DataCommand<DataType>(dataType) {
        /**
         * The private default clears CPU data.
         */
        private constructor() : this(DataType.CPU)
    }

    @Serialize
    class ProbeNameDataCommand(sessionId: String, probeDescriptors: List<ProbeDescriptor>) : DataCommand<List<ProbeDescriptor>>(probeDescriptors, sessionId) {
        private constructor() : this("", listOf())
    }

    @Serialize
    class ErrorDataCommand(sessionId: String?, requestId: Int, message: String) : DataCommand<String>(message, sessionId, requestId) {
        /**
         * A message-only error has a null session id, stored as empty, and request id 0.
         */
        constructor(message: String) : this(null, 0, message)
        private constructor(): this("")
    }
}
