/*
 * Transfers a File as its path string only; the reader builds a new File from that string, so a
 * relative path resolves against the reader's own working directory.
 */
package com.zendeno.integrations.launcher

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import java.io.File

class FileSerializer : Serializer<File>(true, true) {

    open fun readFile(kryo: Kryo, input: Input, type: Class<File>): File {
        return File(input.readString())
    }

    override fun read(kryo: Kryo, input: Input, type: Class<File>) = readFile(kryo, input, type)

    open fun writeFile(kryo: Kryo, output: Output, value: File) {
        output.writeString(value.path)
    }

    override fun write(kryo: Kryo, output: Output, `object`: File) = writeFile(kryo, output, `object`)
}
