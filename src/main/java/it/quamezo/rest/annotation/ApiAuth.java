/*
 * Runtime-retained type annotation naming the AuthType a type uses, readable through reflection.
 */
package it.quamezo.rest.annotation;

import it.quamezo.rest.enumeration.AuthType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiAuth {
	AuthType value();
}
