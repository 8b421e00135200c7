/*
 * Runtime-retained type annotation giving an API a required title and a version that defaults to
 * "1.0".
 */
package it.quamezo.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiInfo {
	String title();

	String version() default "1.0";
}
