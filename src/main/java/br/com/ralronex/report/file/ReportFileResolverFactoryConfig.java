/*
 * Registers a Spring bean that supplies a report file resolver factory whose base directory is
 * derived from the application's name.
 */
package br.com.ralronex.report.file;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ReportFileResolverFactoryConfig {

    @Value("${spring.application.name}")
    private String appName;

    @Bean
    public ReportFileResolverFactory reportFileResolverFactory() {
        // The path is relative to the process working directory, so an application named "billing"
        // resolves reports under "./reports/billing".
        return new ReportFileResolverFactory("./reports/" + appName);
    }

}
