package it.quamezo.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Descrive un campo di un CRAdapter: abilita=false lo esclude dalla mappa dei valori,
 * descrizione ne sostituisce il nome come chiave.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CRDescriptor {
	boolean abilita() default true;

	String descrizione() default "";
}
