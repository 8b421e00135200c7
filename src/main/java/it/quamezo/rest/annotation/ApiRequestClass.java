package it.quamezo.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dichiara esplicitamente la classe del body di richiesta (request JSON).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiRequestClass {
	/** Classe del corpo della richiesta (es. AuthRequest.class) */
	Class<?> value();
}
