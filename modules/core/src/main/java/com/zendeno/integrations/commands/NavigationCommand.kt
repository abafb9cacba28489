/*
 * Asks to navigate to a class, method or lambda within a session. Null method details are turned
 * into empty values before the command is converted to the legacy navigation request.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.NavigationRequest

@Serialize
class NavigationCommand (
    @Serialize val packageName: String,
    @Serialize val className: String,
    @Serialize val lambdaStart: Int,
    @Serialize(2) val lambdaContiguous: Boolean,
    @Serialize val methodName: String?,
    parameterTypes: Array<String>?,
    methodSignature: String?,
    sessionId: String,
    @Serialize val isBytecode: Boolean,
): Command(sessionId) {

    /**
     * A null input becomes an empty array, so the legacy request never gets null parameter types.
     */
    @Serialize val parameterTypes: Array<String> = parameterTypes ?: arrayOf()
    @Serialize val methodSignature: String = methodSignature ?: ""

    /**
     * lambdaStart and lambdaContiguous are not passed to the request.
     */
    override fun toLegacyRequest(): NavigationRequest {
        return NavigationRequest(
            packageName,
            className,
            methodName,
            parameterTypes,
            methodSignature,
            sessionId,
            isBytecode)
    }

    /**
     * The default uses -1 for lambdaStart and true for lambdaContiguous.
     */
    private constructor() : this("", "", -1, true, null, null, null, "", false)
}
