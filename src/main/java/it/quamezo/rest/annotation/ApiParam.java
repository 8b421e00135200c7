package it.quamezo.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Documenta un parametro di metodo (query, path, header o cookie).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Repeatable(ApiParams.class)
public @interface ApiParam {
	
	/** Nome del parametro */
	String name();

	/** Tipo Java del parametro (es. "String", "int", "List<String>") */
	String type();

	/** Posizione del parametro: query | path | header | cookie */
	String in();

	/** Se è obbligatorio */
	boolean required() default false;

	/** Descrizione dettagliata */
	String description() default "";

	/** Esempio di utilizzo */
	String example() default "";

	/** Stile di serializzazione (es. "form", "simple", "matrix", ecc.) */
	String style() default "";

	/** Se explode=true (default: false) */
	boolean explode() default false;
}
