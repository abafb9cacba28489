/*
 * Describes an allocation selection either by a package name or by a class list. The public
 * constructors never set both.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.data.ClassDescriptor

@Serialize
open class AllocSelection private constructor(
    @Serialize val packageName: String?,
    @Serialize val classes: List<ClassDescriptor>
) {

    /**
     * A null or empty package name is stored as null, so "" gives packageName null and an empty
     * class list.
     */
    constructor(packageName: String?) : this(if (packageName.isNullOrEmpty()) { null } else { packageName }, emptyList())

    constructor(classIds: Iterable<ClassDescriptor>) : this(null, classIds.toList())

    constructor() : this(null, emptyList())
}
