/*
 * Describes how a call graph view is set up for one of three data kinds: CPU, allocation or probe
 * data. Each subclass adds its own selection fields and passes the shared root methods, view
 * filter and removal entries to the sealed base. Each subclass reports its kind through dataType,
 * and each has a private no-argument constructor that supplies fixed defaults.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.data.MethodDescriptor

@Serialize
sealed class GraphConfiguration (
    @Serialize val root: List<MethodDescriptor>,
    @Serialize val viewFilter: String,
    @Serialize  val removalEntries: List<RemovalEntry>,
) {
    /**
     * Computed by a getter in each subclass rather than stored, so it is not among the annotated
     * constructor fields.
     */
    abstract val dataType: DataType

    @Serialize
    class CpuConfiguration (
        @Serialize val instrumentation: Boolean,
        @Serialize val threadStatus: ThreadStatus,
        @Serialize val threadDescription: String?,
        root: List<MethodDescriptor> = listOf(),
        viewFilter: String = "",
        removalEntries: List<RemovalEntry> = listOf(),
    ) : GraphConfiguration(root, viewFilter, removalEntries) {
        override val dataType: DataType get() = DataType.CPU

        /**
         * Defaults are instrumentation on, all threads and no thread description; root, filter and
         * removal entries fall back to empty.
         */
        private constructor() : this(true, ThreadStatus.ALL, null)
    }

    @Serialize
    class AllocConfiguration (
        @Serialize val liveness: Liveness,
        @Serialize val allocSelection: AllocSelection = NO_ALLOC_SELECTION,
        root: List<MethodDescriptor> = listOf(),
        viewFilter: String = "",
        removalEntries: List<RemovalEntry> = listOf(),
    ) : GraphConfiguration(root, viewFilter, removalEntries) {
        override val dataType: DataType get() = DataType.ALLOC

        /**
         * Only liveness needs a value here, because allocSelection defaults to NO_ALLOC_SELECTION
         * and the rest default to empty.
         */
        private constructor() : this(Liveness.LIVE)
    }

    @Serialize
    class ProbeConfiguration (
        @Serialize val probeName: String,
        @Serialize val threadStatus: ThreadStatus,
        @Serialize val threadDescription: String? = null,
        root: List<MethodDescriptor> = listOf(),
        viewFilter: String = "",
        removalEntries: List<RemovalEntry> = listOf(),
    ) : GraphConfiguration(root, viewFilter, removalEntries) {
        override val dataType: DataType get() = DataType.PROBE

        /**
         * Uses an empty probe name and all threads; threadDescription already defaults to null.
         */
        private constructor() : this("", ThreadStatus.ALL)
    }
}
