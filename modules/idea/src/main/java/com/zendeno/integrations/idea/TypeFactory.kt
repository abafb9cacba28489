/*
 * Registers the ZendeNo file type for the jps, hprof and phd extensions, creating a separate
 * instance for each extension.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.fileTypes.FileTypeConsumer
import com.intellij.openapi.fileTypes.FileTypeFactory
import com.zendeno.annotations.ZendeNoInternal

@ZendeNoInternal
class TypeFactory : FileTypeFactory() {
    override fun createFileTypes(consumer: FileTypeConsumer) {
        consumer.consume(ZendeNoFileType(), "jps")
        consumer.consume(ZendeNoFileType(), "hprof")
        consumer.consume(ZendeNoFileType(), "phd")
    }
}
