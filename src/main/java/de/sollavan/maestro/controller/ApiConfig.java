/*
 * Supplies OpenAPI metadata for the generated API documentation: title, version, description and
 * contact details. The class has no body and exists to carry the annotation as a Spring
 * configuration.
 */
package de.sollavan.maestro.controller;

import io.swagger.v3.oas.annotations.OpenAPIDefinition;
import io.swagger.v3.oas.annotations.info.Contact;
import io.swagger.v3.oas.annotations.info.Info;

import org.springframework.context.annotation.Configuration;

@OpenAPIDefinition(
        info = @Info(
                title = "Maestro Web API",
                version = "1.0.0",
                description = "Access to control Maestro from Vue-Web-Application",
                contact = @Contact(name = "Jane Doe", email = "contact@maestro-server.example", url = "https://maestro-server.example")
        )
)
@Configuration
public class ApiConfig {
}
