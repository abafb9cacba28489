package com.zendeno.integrations.data

import com.zendeno.integrations.commands.Serialize

/**
 * An object that is sent in full once and afterwards by its id alone.
 */
abstract class IdObject(@Serialize val id: Long)
