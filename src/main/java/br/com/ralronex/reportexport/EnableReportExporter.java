/*
 * Marker annotation that, placed on a configuration class, imports both the report exporter
 * configuration and the Thymeleaf configuration, so one annotation enables both.
 */
package br.com.ralronex.reportexport;

import br.com.ralronex.reportexport.config.ReportExporterConfiguration;
import br.com.ralronex.reportexport.config.ThymeleafConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import({ReportExporterConfiguration.class, ThymeleafConfiguration.class})
public @interface EnableReportExporter {

}
