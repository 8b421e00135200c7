package it.quamezo.rest.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Indica la classe di risposta attesa dalla API Supporta sia l'uso a livello di campo (per i client) sia a livello di metodo (per Swagger).
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD })
public @interface ApiResponseClass {
	
	/**
	 * Classe di risposta (es. LoginResponse.class).
	 */
	Class<?> value();

	/** Indica se la risposta è una lista di oggetti */
	boolean isArray() default false;

	/** Campo "data" da cui estrarre la lista */
	String jsonFieldName() default "";

}
