/*
 * Boots a Spring Boot application with the report exporter and both console client setups switched
 * on, and imports the report file resolver configuration. It registers two beans. One is a
 * KeycloakResolver built from three example.keycloak properties. The other is a filter that runs
 * once per request, puts the tenant into TenantContextHolder for the rest of the chain, and
 * empties the holder when the chain returns.
 */
package br.com.ralronex.example;

import br.com.ralronex.console.client.config.EnableConsoleClient;
import br.com.ralronex.console.client.config.EnableConsoleFeignClient;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.report.file.ReportFileResolverFactoryConfig;
import br.com.ralronex.reportexport.EnableReportExporter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * A caller's application: switches the library's parts on and sets the tenant of each request
 * from the {@code X-Tenant} header.
 */
@SpringBootApplication
@EnableReportExporter
@EnableConsoleClient
@EnableConsoleFeignClient
@Import(ReportFileResolverFactoryConfig.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public KeycloakResolver keycloakResolver(@Value("${example.keycloak.auth-server-url}") String authServerUrl,
            @Value("${example.keycloak.client-id}") String clientId,
            @Value("${example.keycloak.client-secret}") String clientSecret) {
        return new KeycloakResolver(authServerUrl, clientId, clientSecret);
    }

    @Bean
    public OncePerRequestFilter tenantFilter() {
        return new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                    FilterChain chain) throws ServletException, IOException {
                String tenant = request.getHeader("X-Tenant");
                // Without the header no tenant is set, so code that reads TenantContextHolder
                // during this request sees none.
                if (tenant != null) {
                    TenantContextHolder.setTenant(Tenant.of(tenant));
                }
                // The finally clears the holder even when the chain throws; without it a pooled
                // thread would carry this tenant into its next request.
                try {
                    chain.doFilter(request, response);
                } finally {
                    TenantContextHolder.clear();
                }
            }
        };
    }

}
