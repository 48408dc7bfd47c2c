/*
 * Binds ReportProperties as configuration properties and creates a single BaseExport bean from
 * them, so the exporter gets the bound values through its constructor.
 */
package br.com.ralronex.reportexport.config;

import br.com.ralronex.reportexport.exporter.BaseExport;
import br.com.ralronex.reportexport.properties.ReportProperties;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({ReportProperties.class})
public class ReportExporterConfiguration {

  // Spring passes in the ReportProperties bean that @EnableConfigurationProperties registers.
  @Bean
  public BaseExport baseExport(ReportProperties properties) { return new BaseExport(properties); }

}
