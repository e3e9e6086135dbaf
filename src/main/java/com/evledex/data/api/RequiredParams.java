/*
 * Tags an ApiConfig endpoint field with its required parameter names, kept at runtime for
 * ApiParams' reflective lookup.
 */
package com.evledex.data.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredParams {
    String[] names();
}
