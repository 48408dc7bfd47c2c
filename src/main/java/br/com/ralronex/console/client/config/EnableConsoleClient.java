/*
 * Annotation that imports ConsoleClientConfiguration, registering the console clients and their
 * properties when placed on a configuration class.
 */
package br.com.ralronex.console.client.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(value = {ConsoleClientConfiguration.class})
public @interface EnableConsoleClient {
}
