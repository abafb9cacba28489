package com.zendeno.integrations.commands

/**
 * The field is written as the configured method descriptor class, without a class tag.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class MethodDescField

/**
 * The field is written as the configured class descriptor class, without a class tag.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class ClassDescField

/**
 * Commands of this class let ZendeNo take the foreground before they are written. Inherited, since
 * it sits on the abstract base of the profiling commands.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
@java.lang.annotation.Inherited
annotation class NeedsWindowActivation

/**
 * Called after Kryo has filled all fields of a read object.
 */
interface PostProcessable {
    fun postProcessCreation()
}
