/*
 * Module for the victools schema generator that copies a field's Swagger @Schema example and
 * description into that field's generated schema node.
 */
package it.quamezo.rest.annotation;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.victools.jsonschema.generator.FieldScope;
import com.github.victools.jsonschema.generator.SchemaGenerationContext;
import com.github.victools.jsonschema.generator.SchemaGeneratorConfigBuilder;

import io.swagger.v3.oas.annotations.media.Schema;

public class SwaggerSchemaExampleModule implements com.github.victools.jsonschema.generator.Module {

	@Override
	public void applyToConfigBuilder(SchemaGeneratorConfigBuilder builder) {
		// Copia example e description dall'annotazione @Schema nello schema del campo
		builder.forFields().withInstanceAttributeOverride((ObjectNode node, FieldScope member, SchemaGenerationContext context) -> {
			// Looks on both the field and its getter, so an annotation on either one is used.
			Schema schema = member.getAnnotationConsideringFieldAndGetter(Schema.class);
			if (schema != null) {
				String exampleValue = schema.example();
				// Empty values are skipped because @Schema attributes default to empty strings. A
				// non-empty value replaces any "example" or "description" already in the node.
				if (exampleValue != null && !exampleValue.isEmpty()) {
					node.put("example", exampleValue);
				}
				String descriptionValue = schema.description();
				if (descriptionValue != null && !descriptionValue.isEmpty()) {
					node.put("description", descriptionValue);
				}
			}
		});
	}

}
