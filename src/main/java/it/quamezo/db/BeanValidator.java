/*
 * Checks an object against its Jakarta Bean Validation constraints and reports the outcome in a
 * ResParm. The validator factory is built once when the class loads and is shared by all calls. A
 * successful check gets a short status JSON; a failed check gets a text list and a JSON array with
 * one entry per violation.
 */
package it.quamezo.db;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.Set;

public class BeanValidator {
    /**
     * Static and built once, so every validate call reuses the same Validator instead of building
     * a factory each time.
     */
    private static final ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
    private static final Validator validator = factory.getValidator();

    public static ResParm validate(Object bean) {
        Set<ConstraintViolation<Object>> violations = validator.validate(bean);
        ResParm result = new ResParm();

        // Se non ci sono errori, la validazione ha avuto successo
        if (violations.isEmpty()) {
            result.setStatus(true);
            result.setMsg("Validation passed");

            // Creo anche sempre il jsonResult per il caso OK
            JsonObject jsonOk = new JsonObject();
            jsonOk.addProperty("status", true);
            jsonOk.addProperty("message", "Validation passed");
            result.setJsonResult(jsonOk);

            return result;
        }

        // Se ci sono errori
        result.setStatus(false);
        StringBuilder sb = new StringBuilder();
        JsonObject json = new JsonObject();
        json.addProperty("status", false);
        JsonArray errors = new JsonArray();

        // Entries follow the iteration order of the violation set, so their order is not tied to
        // field declaration order.
        for (ConstraintViolation<Object> v : violations) {
            String field = v.getPropertyPath().toString();
            String message = v.getMessage();

            // Stringa testuale
            sb.append("- ").append(field).append(": ").append(message).append("\n");

            JsonObject error = new JsonObject();
            error.addProperty("field", field);
            error.addProperty("message", message);
            errors.add(error);
        }

        // The errors array is always present on failure and has one {field, message} object per
        // violation.
        json.add("errors", errors);

        // Setto sia la versione testuale che quella strutturata
        result.setMsg(sb.toString().trim());
        result.setJsonResult(json);

        return result;
    }
}
