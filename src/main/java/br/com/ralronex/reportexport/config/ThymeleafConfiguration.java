/*
 * Registers the Thymeleaf Java 8 time dialect as a Spring bean, so templates can format java.time
 * values with its expression utilities.
 */
package br.com.ralronex.reportexport.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.thymeleaf.extras.java8time.dialect.Java8TimeDialect;

@Configuration
public class ThymeleafConfiguration {

  @Bean
  public Java8TimeDialect java8TimeDialect() {
    return new Java8TimeDialect();
  }

}
