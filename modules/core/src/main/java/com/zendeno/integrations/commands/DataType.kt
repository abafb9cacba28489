/*
 * Kinds of profiling data, used as the payload of ClearMethodGraphDataCommand.
 */
package com.zendeno.integrations.commands

enum class DataType {

    CPU,

    ALLOC,

    PROBE
}
