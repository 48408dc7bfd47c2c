/*
 * Checks the three console-facing HTTP clients against the shared test server SERVER and, in one
 * test, against a MockRestServiceServer bound to the console client's RestTemplate. Each test
 * seeds SERVER with JSON bodies under request paths, calls client methods, and then reads back the
 * recorded requests: their bearer token, headers, query parameters and count. Console and
 * feature-toggle calls must carry a token issued for the OxyRalronex realm. User calls must carry
 * a token for the current tenant's realm plus audit headers. Tenant, security and header state is
 * thread-bound and is set per test, then cleared in tearDown so nothing leaks between tests.
 */
package br.com.ralronex.console.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.anything;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;

import br.com.ralronex.console.client.config.EnableConsoleClient;
import br.com.ralronex.console.client.exception.ConsoleResourceNotFoundException;
import br.com.ralronex.console.client.exception.GestaoBloqueioException;
import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.CloudProvider;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.PermissionToggleDTO;
import br.com.ralronex.console.dto.RoleEntidadeDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.dto.UsuarioEntidadeDTO;
import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.stubs.StandInServer;
import br.com.ralronex.stubs.StandInServer.Received;
import br.com.ralronex.support.StandInInitializer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.assertj.core.api.AbstractThrowableAssert;
import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.http.HttpMessageConvertersAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.client.RestTemplateAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.web.client.ExpectedCount;
import org.springframework.test.web.client.MockRestServiceServer;

@SpringBootTest(classes = ConsoleClientTest.App.class)
@ContextConfiguration(initializers = StandInInitializer.class)
@ExtendWith(OutputCaptureExtension.class)
class ConsoleClientTest {

    @Configuration
    @EnableConsoleClient
    @ImportAutoConfiguration({JacksonAutoConfiguration.class, HttpMessageConvertersAutoConfiguration.class,
            RestTemplateAutoConfiguration.class})
    static class App {
    }

    /**
     * One server instance is shared with the Spring context through the initializer, so the
     * clients' base URLs point at it and the tests can inspect what it received.
     */
    static final StandInServer SERVER = StandInInitializer.SERVER;
    static final String CONSOLE = "/console-api/api/", REALM = "/realms/camara/usuario/", PAINEL = "/painel-api/api/usuario/";
    static final UUID U = UUID.randomUUID(), E = UUID.randomUUID();
    /**
     * BUSCA mixes characters that matter in URLs and URI templates: a space, '&', '+', '{', '}'
     * and '='. The tests check that the server receives it as the literal search value, not split
     * into parameters or expanded as a template variable.
     */
    static final String BUSCA = "ana & bia+{x}=1";

    @Autowired
    ConsoleClient consoleClient;
    @Autowired
    UsuarioClient usuarioClient;
    @Autowired
    FeatureToggleClient featureToggleClient;

    @BeforeEach
    void setUp() {
        TenantContextHolder.setTenant(Tenant.of("camara"));
        // Every test can read user U in the camara realm. Clearing the recorded requests
        // afterwards makes each test's request counts start at zero.
        SERVER.put(REALM + U, "{\"id\":\"%s\",\"nome\":\"Ana\"}".formatted(U));
        SERVER.clearRequests();
    }

    @AfterEach
    void tearDown() {
        // The tenant, authentication and forwarded headers are held per thread, so each must be
        // reset or a later test would inherit them.
        TenantContextHolder.clear();
        SecurityContextHolder.clearContext();
        HeaderContextHolder.resetHeaders();
    }

    @Test
    void consoleLookupsReadTheConsoleWithItsServiceToken(CapturedOutput output) {
        var cliente = UUID.randomUUID();
        // The cloud providers in these bodies are chosen against the application's own cloud, AWS.
        // AZURE and GCP should produce a CLOUD_MISMATCH log line, while the AWS tenant from
        // getTenantConfig should not.
        SERVER.put("/realms/OxyRalronex/cliente/por-tenant/camara", "{\"id\":\"%s\",\"cloudProvider\":\"AZURE\"}".formatted(cliente));
        SERVER.put("/realms/OxyRalronex/cliente/" + cliente + "/modulo-config", "[{\"modulo\":\"PAINEL\"}]");
        SERVER.put(CONSOLE + "clientes/por-tenant/camara/modulo-config/painel", "{\"id\":\"camara\",\"cloudProvider\":\"AWS\"}");
        SERVER.put(CONSOLE + "clientes/por-tenant/camara/modulo-config/painel/usuario/u1", "{\"id\":\"camara-u1\"}");
        SERVER.put(CONSOLE + "clientes/ativos/modulo-config/PAINEL", "[{\"tenant\":\"a\"}]");
        SERVER.put(CONSOLE + "clientes/ativos/modulo-config/PAINEL/todos-providers", "[{\"tenant\":\"a\"},{\"tenant\":\"b\"}]");
        SERVER.put(CONSOLE + "clientes/camara/config", "{\"id\":\"camara\",\"cloudProvider\":\"GCP\"}");
        SERVER.put(CONSOLE + "users/tenant/camara/entidades-user/" + U, "[{\"nome\":\"a\"},{\"nome\":\"b\"},{\"nome\":\"c\"}]");

        assertThat(consoleClient.findClienteByTenant("camara")).extracting(ClienteDTO::getId, ClienteDTO::getCloudProvider)
                .containsExactly(cliente, CloudProvider.AZURE);
        assertThat(consoleClient.findModulosByCliente(cliente)).extracting(ModuloConfigDTO::getModulo).containsExactly(Modulo.PAINEL);
        assertThat(consoleClient.getTenantConfig("camara", Modulo.PAINEL)).contains(new Tenant("camara", CloudProvider.AWS, false));
        assertThat(consoleClient.getTenantConfigByUser("camara", Modulo.PAINEL, "u1")).map(Tenant::getId).contains("camara-u1");
        assertThat(consoleClient.findAllModuloConfigByModuloAndClienteAtivo(Modulo.PAINEL)).extracting(ModuloConfigDTO::getTenant)
                .containsExactly("a");
        assertThat(SERVER.lastRequest(CONSOLE + "clientes/ativos").param("cloudProvider")).isEqualTo("AWS");
        assertThat(consoleClient.findAllModuloConfigByModuloAndClienteAtivoTodosProviders(Modulo.PAINEL)).hasSize(2);
        assertThat(consoleClient.findTenantConfig("camara").getCloudProvider()).isEqualTo(CloudProvider.GCP);
        // The server returns all three users. Page index 1 with size 2 gives offset 2, which
        // leaves only "c" in the content, while the total element count stays 3.
        var page = consoleClient.findAllByTenantAndUserEntidades("camara", U, BUSCA, PageRequest.of(1, 2));
        assertThat(page.getContent()).extracting(UsuarioDTO::getNome).containsExactly("c");
        assertThat(page.getTotalElements()).isEqualTo(3);
        assertThat(SERVER.lastRequest(CONSOLE + "users").param("search")).isEqualTo(BUSCA);

        // Each of the eight console calls above produces exactly one counted request, and every
        // one must present a token SERVER issued for the OxyRalronex realm, even though the tenant
        // is camara.
        assertThat(requests()).hasSize(8).allSatisfy(r -> assertThat(bearer(r)).isIn(SERVER.tokens("OxyRalronex")));
        assertThat(output.getOut())
                .contains("CLOUD_MISMATCH tenant=[camara] tenantCloud=[AZURE] appCloud=[AWS] metodo=[findClienteByTenant]",
                        "CLOUD_MISMATCH tenant=[camara] tenantCloud=[GCP] appCloud=[AWS] metodo=[findTenantConfig]")
                .doesNotContain("metodo=[getTenantConfig");
    }

    @Test
    void userCallsGoToTheTenantRealmAndPainelWithItsTokenAndAuditHeaders() {
        SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("maria", null));
        // The "x-outro" entry is there to prove that headers outside the forwarded set are never
        // passed on.
        HeaderContextHolder.setHeaders(Map.of("entidade", "e1", "exercicio", "2024", "x-outro", "fica"));
        SERVER.put(REALM + U + "/entidades", "[{\"entidadeId\":\"%s\"}]".formatted(E));
        SERVER.put(PAINEL + U + "/modulo/PAINEL/roles/admin", "[{\"nome\":\"admin\"}]");
        SERVER.put(PAINEL + "permissao/admin/modulo/PAINEL/entidade/" + E, "[{\"nome\":\"Ana\"},{\"nome\":\"Bia\"}]");
        SERVER.put(PAINEL + U + "/entidades/" + E + "/modulos/PAINEL/roles", "{\"roles\":[\"admin\"]}");

        assertThat(usuarioClient.findUsuarioById(U).getNome()).isEqualTo("Ana");
        assertThat(usuarioClient.findAllUsuarios(BUSCA, 0L, 5L, false).getContent()).extracting(UsuarioDTO::getId).containsExactly(U);
        // The raw query shows that reserved characters are percent-encoded: space becomes %20, '&'
        // becomes %26, '+' becomes %2B and braces become %7B and %7D. This is why the decoded
        // search parameter matches BUSCA exactly.
        assertThat(SERVER.lastRequest("/realms/camara/usuario").query())
                .isEqualTo("search=ana%20%26%20bia%2B%7Bx%7D%3D1&page=0&size=5&showDisable=false");
        var alterado = new UsuarioDTO(U, "ana", "Ana Maria", null, true);
        assertThat(usuarioClient.update(U, alterado, "outro")).isEqualTo(alterado);
        // The third argument of update selects the realm that is written to, so the body lands
        // under the "outro" realm instead of the current tenant's realm.
        assertThat(SERVER.get("/realms/outro/usuario/" + U)).contains("Ana Maria");
        assertThat(usuarioClient.findAllEntidadesByUsuario(U.toString())).extracting(UsuarioEntidadeDTO::getEntidadeId).containsExactly(E);
        assertThat(usuarioClient.getRolesByModuloAndRoleName(U, Modulo.PAINEL, "admin")).extracting(RoleEntidadeDTO::getNome)
                .containsExactly("admin");
        // With two matching users, page 0 of size 1 holds only "Ana" and there are 2 pages. The
        // Sort is sent as the single parameter "nome,ASC".
        var permitidos = usuarioClient.findUsersWithPermissions(BUSCA, "admin", Modulo.PAINEL, E, PageRequest.of(0, 1, Sort.by("nome")));
        assertThat(permitidos.getContent()).extracting(UsuarioDTO::getNome).containsExactly("Ana");
        assertThat(permitidos.getTotalPages()).isEqualTo(2);
        assertThat(SERVER.lastRequest(PAINEL + "permissao").param("sort")).isEqualTo("nome,ASC");
        assertThat(SERVER.lastRequest(PAINEL + "permissao").param("search")).isEqualTo(BUSCA);
        assertThat(usuarioClient.findAllRolesByUsuarioAndEntidadeAndModulo(U, E, Modulo.PAINEL).getRoles()).containsExactly("admin");
        usuarioClient.inativar(List.of(U), "desligado & sem+{acesso}");
        // The ids are posted as a JSON array to inativar-usuarios. The reason text travels as the
        // motivo query parameter and must come back decoded unchanged.
        assertThat(SERVER.get(REALM + "inativar-usuarios")).isEqualTo("[\"" + U + "\"]");
        assertThat(SERVER.lastRequest(REALM + "inativar").param("motivo")).isEqualTo("desligado & sem+{acesso}");

        // All eight user calls use the camara realm token and the same three audit headers: the
        // user comes from the authentication, the tenant from TenantContextHolder, and the
        // application name from configuration.
        assertThat(requests()).hasSize(8).allSatisfy(r -> {
            assertThat(bearer(r)).isIn(SERVER.tokens("camara"));
            assertThat(Arrays.asList(r.header("X-Audit-Usuario"), r.header("X-Audit-Tenant"), r.header("X-Audit-Aplicacao")))
                    .containsExactly("maria", "camara", "ralronex-test");
            // Headers differ by target. Realm calls get a tenantId header but none of the
            // forwarded ones, painel calls get entidade and exercicio but no tenantId, and x-outro
            // reaches neither.
            boolean painel = r.path().startsWith(PAINEL);
            assertThat(r.header("tenantId")).isEqualTo(painel ? null : "camara");
            assertThat(Arrays.asList(r.header("entidade"), r.header("exercicio"), r.header("x-outro")))
                    .containsExactly(painel ? "e1" : null, painel ? "2024" : null, null);
        });
        // Three of the calls target painel: the role lookup, the permission search and the roles
        // per entity.
        assertThat(requests()).filteredOn(r -> r.path().startsWith(PAINEL)).hasSize(3);

        // Without a tenant, both the read and the update that names its own realm fail with the
        // same IllegalStateException message.
        TenantContextHolder.clear();
        assertThatThrownBy(() -> usuarioClient.findUsuarioById(U)).isInstanceOf(IllegalStateException.class)
                .hasMessage("Tenant não foi definido.");
        assertThatThrownBy(() -> usuarioClient.update(U, alterado, "outro")).hasMessage("Tenant não foi definido.");
    }

    @Test
    void featureTogglesAreReadForTheTenant() {
        String base = CONSOLE + "client-permission-toggle/";
        SERVER.put(base + "enabled/PAINEL/" + E, "[{\"nome\":\"novo-grid\",\"ativo\":true}]");
        SERVER.put(base + "active/PAINEL/" + E + "/novo-grid", "true");
        SERVER.put(base + "active/PAINEL/novo-grid", "false");

        assertThat(featureToggleClient.findAllBoundToggles(Modulo.PAINEL, E)).extracting(PermissionToggleDTO::getNome)
                .containsExactly("novo-grid");
        assertThat(featureToggleClient.isFeatureEnabled(Modulo.PAINEL, E, "novo-grid")).isTrue();
        assertThat(featureToggleClient.isFeatureEnabledByTenant(Modulo.PAINEL, "novo-grid")).isFalse();
        // Toggle calls identify the tenant through the X-APP-Tenant-ID header and authenticate
        // with the OxyRalronex service token, not with a tenant token.
        assertThat(requests()).hasSize(3).allSatisfy(r -> {
            assertThat(r.header("X-APP-Tenant-ID")).isEqualTo("camara");
            assertThat(bearer(r)).isIn(SERVER.tokens("OxyRalronex"));
        });
    }

    @Test
    void notFoundIsRetriedAndUnauthorizedRenewsTheToken() {
        // SERVER has nothing at this path, so the not-found response is retried once. That makes
        // two counted requests before the IllegalArgumentException with the resource path is
        // thrown.
        assertThatThrownBy(() -> consoleClient.findTenantConfig("inexistente")).isExactlyInstanceOf(IllegalArgumentException.class)
                .hasMessage("Recurso não encontrado: /console-api/api/clientes/inexistente/config");
        assertThat(requests()).hasSize(2);

        usuarioClient.findUsuarioById(U);
        // The token used by the first read is revoked on the server. The next read is therefore
        // rejected once and then repeated with a freshly obtained camara token.
        String revogado = bearer(SERVER.lastRequest(REALM));
        SERVER.revoke(revogado);
        SERVER.clearRequests();
        assertThat(usuarioClient.findUsuarioById(U).getNome()).isEqualTo("Ana");
        // Exactly two requests follow the revocation: the first still carries the revoked token,
        // and the last carries a different one that SERVER issued for camara.
        assertThat(requests()).extracting(ConsoleClientTest::bearer).hasSize(2).first().isEqualTo(revogado);
        assertThat(bearer(SERVER.lastRequest(REALM))).isNotEqualTo(revogado).isIn(SERVER.tokens("camara"));
    }

    @Test
    @DirtiesContext
    void consoleErrorBodiesBecomeExceptions() {
        // MockRestServiceServer replaces the request factory of the RestTemplate it binds to,
        // which is why the test is marked @DirtiesContext. AopTestUtils unwraps any proxy around
        // the client to reach ConsoleClientImpl.
        var server = MockRestServiceServer.bindTo(
                ((ConsoleClientImpl) AopTestUtils.getUltimateTargetObject(consoleClient)).getRestTemplate()).build();

        // A 451 response maps to GestaoBloqueioException, and its message is taken from the body's
        // "message" field.
        answer(server, 1, HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS, "{\"message\":\"Entidade bloqueada\"}",
                () -> consoleClient.findClienteByTenant("camara"))
                .isExactlyInstanceOf(GestaoBloqueioException.class).hasMessage("Entidade bloqueada");
        // A 404 carrying a code in its body becomes ConsoleResourceNotFoundException after a
        // single request. A bare not-found, by contrast, is retried.
        answer(server, 1, HttpStatus.NOT_FOUND, "{\"code\":\"MODULO_NAO_CONFIGURADO\",\"message\":\"Módulo não configurado\"}",
                () -> consoleClient.getTenantConfig("camara", Modulo.PAINEL))
                .isExactlyInstanceOf(ConsoleResourceNotFoundException.class).hasMessage("Módulo não configurado");
        // A 400 is expected twice, so it is retried once. Because "message" is blank, the
        // exception message falls back to the body's "error" field, "Bad Request".
        answer(server, 2, HttpStatus.BAD_REQUEST, "{\"message\":\" \",\"error\":\"Bad Request\"}",
                () -> consoleClient.findModulosByCliente(E))
                .isExactlyInstanceOf(IllegalArgumentException.class).hasMessage("Bad Request");
        // A body that is not JSON ends in IllegalStateException, and the raw body is kept in its
        // message.
        answer(server, 1, HttpStatus.INTERNAL_SERVER_ERROR, "<html>falha</html>", () -> consoleClient.findClienteByTenant("camara"))
                .isExactlyInstanceOf(IllegalStateException.class).hasMessageContaining("<html>falha</html>");
    }

    private static AbstractThrowableAssert<?, ? extends Throwable> answer(MockRestServiceServer server, int times,
            HttpStatus status, String body, ThrowingCallable call) {
        // reset drops the expectations left by the previous call, so each scenario starts fresh.
        // verify then fails the test if fewer than the expected number of requests were made.
        server.reset();
        server.expect(ExpectedCount.times(times), anything()).andRespond(withStatus(status).body(body));
        var thrown = assertThatThrownBy(call);
        server.verify();
        return thrown;
    }

    private static List<Received> requests() {
        // Paths containing "/protocol/" are left out, so the counts and token checks cover only
        // the calls under test.
        return SERVER.requests().stream().filter(r -> !r.path().contains("/protocol/")).toList();
    }

    private static String bearer(Received request) {
        // Strips the "Bearer " prefix so the token can be compared with the ones SERVER reports as
        // issued.
        return request.header("Authorization").substring("Bearer ".length());
    }

}
