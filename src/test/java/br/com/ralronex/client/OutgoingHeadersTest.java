package br.com.ralronex.client;

import static br.com.ralronex.support.StandInInitializer.SERVER;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;

import br.com.ralronex.client.config.InterceptorAutoConfiguration;
import br.com.ralronex.client.interceptor.FeignHeaderInterceptorAdapter;
import br.com.ralronex.client.interceptor.RequestContextExtractHeadersFilter;
import br.com.ralronex.client.interceptor.RequestInterceptorHeaders;
import br.com.ralronex.client.interceptor.RestTemplateHeaderInterceptorAdapter;
import br.com.ralronex.console.client.config.EnableConsoleClient;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.multitenant.header.InterceptorHeaderResolver;
import br.com.ralronex.repository.EnableRepositoryClient;
import br.com.ralronex.repository.client.ReportProgressClient;
import br.com.ralronex.stubs.StandInServer.Received;
import br.com.ralronex.support.StandInInitializer;

import feign.FeignException;
import feign.RequestTemplate;

import io.github.resilience4j.bulkhead.autoconfigure.BulkheadAutoConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * DEBUG logging for the repository client package makes the Feign request line appear in the
 * captured output, which the first test inspects.
 */
@SpringBootTest(classes = OutgoingHeadersTest.App.class, properties = "logging.level.br.com.ralronex.repository.client=DEBUG")
@ContextConfiguration(initializers = StandInInitializer.class)
@ExtendWith(OutputCaptureExtension.class)
class OutgoingHeadersTest {

    /**
     * The report-progress path for tenant t1, called by every Feign request in these tests.
     */
    private static final String PATH = "/repository-api/api/report-progress/by-tenant/t1";

    @Configuration
    @ImportAutoConfiguration({ JacksonAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class,
            RestTemplateAutoConfiguration.class, BulkheadAutoConfiguration.class })
    @EnableRepositoryClient
    @EnableConsoleClient
    static class App {
    }

    @Autowired
    ReportProgressClient client;

    @Autowired
    RequestInterceptorHeaders requestInterceptorHeaders;

    @Autowired
    RestTemplateBuilder restTemplateBuilder;

    @Autowired
    InterceptorHeaderResolver headerResolver;

    /**
     * Resets the tenant, security and request holders so one test's state never reaches the next.
     */
    @AfterEach
    void clear() {
        TenantContextHolder.clear();
        SecurityContextHolder.clearContext();
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    void feignCallCarriesWhitelistedHeadersTokenAndUsernameAndRenewsTokenAfter401(CapturedOutput output) throws Exception {
        SERVER.put(PATH, "[]");
        TenantContextHolder.setTenant(Tenant.of("t1"));
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("maria", null));
        // Of these incoming headers only entidade and Exercicio are forwarded; x-outro and the
        // caller's own bearer token are not.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("entidade", "7");
        request.addHeader("Exercicio", "2024");
        request.addHeader("x-outro", "fica");
        request.addHeader("authorization", "Bearer do-usuario");
        // A template that already carries exercicio 2023, used to show that applying the
        // interceptor keeps an existing value.
        RequestTemplate template = new RequestTemplate().header("exercicio", "2023");
        // The filter runs the chain with this request as context, so both the Feign call and the
        // direct apply see its headers.
        new RequestContextExtractHeadersFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> {
            assertThat(client.findAllByUserIdAndModulo("t1")).isEmpty();
            requestInterceptorHeaders.apply(template);
        });

        Received call = SERVER.lastRequest(PATH);
        assertThat(call.header("entidade")).isEqualTo("7");
        // Matched without regard to case: Exercicio came in and exercicio goes out with 2024.
        assertThat(call.header("exercicio")).isEqualTo("2024");
        // No forwarded host came in, so the mock request's default server name, localhost, is
        // sent.
        assertThat(call.header("x-forwarded-host")).isEqualTo("localhost");
        assertThat(call.header("x-outro")).isNull();
        assertThat(call.header("username")).isEqualTo("maria");
        String token = call.header("authorization").substring("Bearer ".length());
        assertThat(SERVER.tokens("t1")).contains(token);
        assertThat(template.headers().get("exercicio")).containsExactly("2023");
        assertThat(output.getOut()).contains("---> GET " + SERVER.url() + PATH).doesNotContain(token);

        SERVER.revoke(token);
        assertThatThrownBy(() -> client.findAllByUserIdAndModulo("t1")).isInstanceOf(FeignException.Unauthorized.class);
        assertThat(client.findAllByUserIdAndModulo("t1")).isEmpty();
        String renewed = SERVER.lastRequest(PATH).header("authorization").substring("Bearer ".length());
        assertThat(renewed).isNotEqualTo(token);
        assertThat(SERVER.tokens("t1")).contains(renewed);
    }

    @Test
    void withoutTenantNoTokenIsSent() {
        assertThatThrownBy(() -> client.findAllByUserIdAndModulo("t1"));
        assertThat(SERVER.lastRequest(PATH).header("authorization")).isNull();
    }

    @Test
    void tenantHostGoesOutOnFeignAndRestTemplateCalls() {
        SERVER.put(PATH, "[]");
        TenantContextHolder.setTenant(Tenant.of("t1"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        // The incoming X-Tenant-Host wins over x-forwarded-host.
        request.addHeader("X-Tenant-Host", "cliente.example");
        request.addHeader("x-forwarded-host", "proxy.example");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));

        client.findAllByUserIdAndModulo("t1");
        assertThat(SERVER.lastRequest(PATH).header("X-Tenant-Host")).isEqualTo("cliente.example");
        assertThatThrownBy(() -> restTemplateBuilder.build().getForObject(SERVER.url() + "/rest", String.class))
                .isInstanceOf(HttpClientErrorException.Unauthorized.class);
        assertThat(SERVER.lastRequest("/rest").header("X-Tenant-Host")).isEqualTo("cliente.example");
    }

    @Test
    void tenantHostFallsBackToForwardedHostThenServerNameAndIsLeftOutWithoutRequest() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setServerName("servidor.example");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        assertThat(headerResolver.resolveHeaders()).containsExactly(entry("X-Tenant-Host", "servidor.example"));
        request.addHeader("x-forwarded-host", "proxy.example");
        assertThat(headerResolver.resolveHeaders()).containsExactly(entry("X-Tenant-Host", "proxy.example"));
        RequestContextHolder.resetRequestAttributes();
        assertThat(headerResolver.resolveHeaders()).isEmpty();
    }

    @Test
    void eachSwitchTakesItsSideAway() {
        ApplicationContextRunner runner = new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(RestTemplateAutoConfiguration.class))
                .withUserConfiguration(InterceptorAutoConfiguration.class);
        runner.withPropertyValues("ralronex.http.headers.feign.enabled=false").run(context -> {
            assertThat(context).doesNotHaveBean(FeignHeaderInterceptorAdapter.class);
            assertThat(context.getBean(RestTemplateBuilder.class).build().getInterceptors())
                    .singleElement().isInstanceOf(RestTemplateHeaderInterceptorAdapter.class);
        });
        runner.withPropertyValues("ralronex.http.headers.resttemplate.enabled=false").run(context -> {
            assertThat(context).hasSingleBean(FeignHeaderInterceptorAdapter.class);
            assertThat(context.getBean(RestTemplateBuilder.class).build().getInterceptors()).isEmpty();
        });
    }

}
