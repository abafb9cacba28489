// Stands in for IntelliJ's com.intellij.openapi.components.Storage.
package com.intellij.openapi.components;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only value and file here; IntelliJ's Storage has more.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
    String value() default "";

    String file() default "";
}
