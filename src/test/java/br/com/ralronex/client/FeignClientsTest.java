package br.com.ralronex.client;

import static br.com.ralronex.support.StandInInitializer.SERVER;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.console.client.config.EnableConsoleFeignClient;
import br.com.ralronex.console.client.feign.*;
import br.com.ralronex.console.dto.*;
import br.com.ralronex.core.dto.RevisionDiffDTO;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.oxy.repository.dto.*;
import br.com.ralronex.oxy.repository.enumerable.ReportEngineType;
import br.com.ralronex.repository.EnableRepositoryClient;
import br.com.ralronex.repository.client.*;
import br.com.ralronex.support.StandInInitializer;

import com.fasterxml.jackson.databind.ObjectMapper;

import feign.FeignException;

import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.domain.PageRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * A caller's application with @EnableConsoleFeignClient or @EnableRepositoryClient and a tenant set;
 * what each client sends is compared at the end with the requests the stand-in received (ids #nn are new UUID(0, 0xnn)).
 */
class FeignClientsTest {

    /**
     * Minimal caller: auto-configuration plus the console Feign clients switched on by their
     * enabling annotation, nothing else declared.
     */
    @Configuration
    @EnableAutoConfiguration
    @EnableConsoleFeignClient
    static class ConsoleCaller {
    }

    /**
     * Same shape for the repository clients, so each test loads only one family of clients.
     */
    @Configuration
    @EnableAutoConfiguration
    @EnableRepositoryClient
    static class RepositoryCaller {
    }

    /**
     * Replaced by each start call and closed after each test; mapper is always taken from the
     * current context.
     */
    ConfigurableApplicationContext context;
    ObjectMapper mapper;

    /**
     * Runs without a web server. The mapper comes from the context, so seeded JSON uses the same
     * settings the clients decode with. The tenant is set before any client call. The log is
     * cleared last, so requests made while the context started do not show up in received.
     */
    void start(Class<?> caller) {
        context = new SpringApplicationBuilder(caller).initializers(new StandInInitializer()).web(WebApplicationType.NONE).run();
        mapper = context.getBean(ObjectMapper.class);
        TenantContextHolder.setTenant(Tenant.of("tenant-a"));
        SERVER.clearRequests();
    }

    <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    @AfterEach
    void close() {
        // Clears the tenant before closing so the next test starts with none set.
        TenantContextHolder.clear();
        context.close();
    }

    /**
     * Encodes a small number as a UUID whose text ends in it: id(0x13) prints as
     * 00000000-0000-0000-0000-000000000013, which received shortens to #13. From 0x100 up the text
     * no longer contains the 34-character prefix received replaces, so it stays whole.
     */
    static UUID id(int n) {
        return new UUID(0, n);
    }

    /**
     * Stores value at path as JSON written by the application's mapper, for a later GET to read
     * back.
     */
    void seed(String path, Object value) throws Exception {
        SERVER.put(path, mapper.writeValueAsString(value));
    }

    /** Method, path below the prefix and sorted query of each request there, each checked for a token of the realm. */
    List<String> received(String prefix, String realm) {
        return SERVER.requests().stream().filter(r -> r.path().startsWith(prefix)).map(r -> {
            assertThat(SERVER.tokens(realm)).as(r.path()).contains(r.header("authorization").substring("Bearer ".length()));
            // Sorts the parameters so their order does not matter: size=2&page=1 and page=1&size=2
            // both give ?page=1&size=2. No query gives an empty string.
            String query = r.query() == null ? "" : Stream.of(r.query().split("&")).sorted().collect(Collectors.joining("&", "?", ""));
            // Cuts the prefix and turns each small test UUID into #nn, so a GET on
            // /console-api/api/grupos/ followed by id(1) becomes GET grupos/#01.
            return (r.method() + " " + r.path().substring(prefix.length()) + query).replace("00000000-0000-0000-0000-0000000000", "#");
        }).toList();
    }

    /**
     * Console clients, each called once or more. The log check at the end pins every method, path
     * and query they produced.
     */
    @Test
    void consoleClientsReachTheirPathsWithTheConsoleTokenAndRoundTripTheirData() throws Exception {
        start(ConsoleCaller.class);
        GrupoFeignClient grupos = bean(GrupoFeignClient.class);
        PerfilFeignClient perfis = bean(PerfilFeignClient.class);
        BloqueioTemporarioFeignClient bloqueios = bean(BloqueioTemporarioFeignClient.class);
        UsuarioNivelFeignClient niveis = bean(UsuarioNivelFeignClient.class);
        ClientePropertyFeignClient properties = bean(ClientePropertyFeignClient.class);
        UsuarioFeignClient usuarios = bean(UsuarioFeignClient.class);
        String api = "/console-api/api/";
        GrupoDTO grupo = new GrupoDTO(id(1), "Grupo", "Contabilidade", id(2));
        assertThat(grupos.save(grupo)).isEqualTo(grupo);
        grupo.setNome("Grupo B");
        // The edited body replaces the stored one, which the next findById reads back.
        grupos.edit(id(1), grupo);
        assertThat(grupos.findById(id(1))).isEqualTo(grupo);

        PerfilDTO perfil = new PerfilDTO(id(3), "Perfil", "Leitura", false, List.of(new RoleDTO(id(4), "LER", "Ler", Modulo.PAINEL)));
        perfis.save(perfil);
        perfil.setSistema(true);
        perfis.update(id(3), perfil);
        assertThat(perfis.findById(id(3))).isEqualTo(perfil);
        perfis.delete(id(3));
        // A 404 after the delete surfaces as FeignException.NotFound, yet the call is still logged
        // as the second GET perfis/#03.
        assertThatThrownBy(() -> perfis.findById(id(3))).isInstanceOf(FeignException.NotFound.class);

        // Three blocks with ids 0x11 to 0x13, each running from January n to February n; the list
        // keeps the echoed copies in save order.
        List<BloqueioTemporarioDTO> bloqueiosSalvos = List.of(1, 2, 3).stream().map(n -> bloqueios.save(new BloqueioTemporarioDTO(
                id(0x10 + n), "Bloqueio " + n, LocalDateTime.of(2024, 1, n, 8, 30), LocalDateTime.of(2024, 2, n, 18, 0), true))).toList();
        // Only the third (id 0x13) is switched off and updated, so it alone differs from what was
        // first posted.
        bloqueiosSalvos.get(2).setAtivo(false);
        bloqueios.update(id(0x13), bloqueiosSalvos.get(2));
        assertThat(bloqueios.findById(id(0x13))).isEqualTo(bloqueiosSalvos.get(2));
        // Page 1 of size 2 over three stored blocks skips two and holds only the third; totalPages
        // is ceil(3 / 2) = 2.
        EloPage<BloqueioTemporarioDTO> page = bloqueios.findAll(PageRequest.of(1, 2));
        assertThat(page.getContent()).containsExactly(bloqueiosSalvos.get(2));
        // containsExactly compares boxed values by equals: number and size stay Integer 1 and 2,
        // totalElements is Long 3, and totalPages is cast to long so it equals 2L.
        assertThat(List.of(page.getNumber(), page.getSize(), page.getTotalElements(), (long) page.getTotalPages())).containsExactly(1, 2, 3L, 2L);

        UsuarioNivelDTO nivel = new UsuarioNivelDTO(id(0x20), id(0x21), "GESTOR");
        assertThat(niveis.createNivel(nivel)).isEqualTo(nivel);
        // the console lists a user's levels at niveis/{userId}: what it stored for the level is put there
        SERVER.put(api + "niveis/" + id(0x21), "[" + SERVER.get(api + "niveis/" + id(0x20)) + "]");
        // findByUserId reads niveis/{userId}, which now holds a one-element array.
        assertThat(niveis.findByUserId(id(0x21))).containsExactly(nivel);

        List<ClientePropertyDTO> props = List.of(new ClientePropertyDTO(ClientePropertyNameEnum.NOME_FANTASIA, "Ralronex"));
        // Saving goes out as PUT cliente-property/tenant-a, and the same list is then read back
        // from that path.
        assertThat(properties.saveProperties("tenant-a", props)).isEqualTo(props);
        assertThat(properties.getPropertiesByTenant("tenant-a")).isEqualTo(props);
        // Single values are served as text/plain bytes, so these clients read the body as a bare
        // string rather than JSON.
        SERVER.putRaw(api + "cliente-property/tenant-a/DOMINIO_EMAIL", "text/plain", "ralronex.com.br".getBytes(UTF_8));
        assertThat(properties.getClientePropertyValueByName("tenant-a", ClientePropertyNameEnum.DOMINIO_EMAIL)).isEqualTo("ralronex.com.br");
        SERVER.putRaw(api + "contratantes/email-domain/tenant-a", "text/plain", "ralronex.com.br".getBytes(UTF_8));
        assertThat(bean(ContratanteFeignClient.class).getEmailDomain("tenant-a")).isEqualTo("ralronex.com.br");

        ResumoDashboardDTO resumo = new ResumoDashboardDTO(10L, 8L, 2L, 40L);
        seed(api + "dashboard/tenant-a/resumo", resumo);
        // The Periodo argument goes out as the query parameter periodo=MES; the tenant sits in the
        // path.
        assertThat(bean(DashboardFeign.class).getResumoDashboard(Periodo.MES, "tenant-a")).isEqualTo(resumo);

        List<ConsultaPermissaoRowDTO> rows = List.of(1, 2, 3).stream()
                .map(n -> new ConsultaPermissaoRowDTO(id(n), "Usuário " + n, "Prefeitura", Modulo.PAINEL, "LER")).toList();
        seed(api + "users/consulta-permissoes", rows);
        // The filter's four fields and the page request all become query parameters. With size 2
        // over three seeded rows only the first two come back, while the total stays 3.
        EloPage<ConsultaPermissaoRowDTO> consulta = bean(PermissaoFeignClient.class).getConsultaPermissoes(
                new ConsultaPermissaoFilterDTO("ana", Modulo.PAINEL, id(2), "LER"), PageRequest.of(0, 2));
        assertThat(consulta.getContent()).isEqualTo(rows.subList(0, 2));
        assertThat(consulta.getTotalElements()).isEqualTo(3);

        UsuarioPayloadDTO payload = new UsuarioPayloadDTO(id(0x30), "ana", "Ana", "ana@ralronex.com.br", true);
        seed(api + "sincronizar/tenant-a/individual/" + id(0x30), payload);
        assertThat(bean(SincronizarFeignClient.class).getUsuarioByIdParaSincronizar("tenant-a", id(0x30))).isEqualTo(payload);

        List<UsuarioEntidadeDTO> entidades = List.of(new UsuarioEntidadeDTO(id(0x31), id(0x30), id(2), "Prefeitura", true));
        seed(api + "usuario-entidade/" + id(0x30) + "/vinculadas", entidades);
        // Only the search text goes in the query, as search=Pref; the user id is in the path.
        assertThat(bean(UsuarioEntidadeFeignClient.class).getEntidadesVinculadas(id(0x30), "Pref")).isEqualTo(entidades);

        List<KeycloakEventDTO> eventos = List.of(new KeycloakEventDTO(id(0x32), "LOGIN", LocalDateTime.of(2024, 3, 1, 9, 0), "10.0.0.1"));
        seed(api + "usuarios-externos/" + id(0x30) + "/history", eventos);
        // The page request adds page=0&size=5; the content is the seeded list unchanged.
        assertThat(bean(UsuarioExternoFeignClient.class).getHistorico(id(0x30), PageRequest.of(0, 5)).getContent()).isEqualTo(eventos);

        usuarios.adicionarRoles(id(0x30), id(2), List.of(id(4), id(5)));
        assertThat(SERVER.get(api + "users/" + id(0x30) + "/entidades/" + id(2) + "/roles")).isEqualTo(mapper.writeValueAsString(List.of(id(4), id(5))));
        List<RoleEntidadeDTO> roles = List.of(new RoleEntidadeDTO(id(4), "LER", Modulo.PAINEL, id(2), "Prefeitura"));
        seed(api + "users/" + id(0x30) + "/roles-associadas/tenant-a", roles);
        // The filter fields and page request all go in the query, and the tenant sits in the path.
        assertThat(usuarios.findUserRolesByEntidadeModulo(id(0x30), "tenant-a", new RoleEntidadeFilterDTO("LE", Modulo.PAINEL, id(2)),
                PageRequest.of(0, 10)).getContent()).isEqualTo(roles);

        List<VerificacaoUsuarioDTO> verificacoesSalvas = List.of(new VerificacaoUsuarioDTO(id(0x30), "EMAIL", true));
        seed(api + "verificacoes/tenant-a", verificacoesSalvas);
        assertThat(bean(VerificacaoFeignClient.class).findAllVerificacoesPorTenant("tenant-a")).isEqualTo(verificacoesSalvas);
        // PATCH goes out through the Apache client; the stand-in keeps no PATCH and answers 405
        assertThatThrownBy(() -> bean(VerificacaoFeignClient.class).toggle("EMAIL", "tenant-a", id(0x30)))
                .isInstanceOf(FeignException.MethodNotAllowed.class);

        List<RevisionDiffDTO> diff = List.of(new RevisionDiffDTO("nome", "Ana", "Ana Maria"));
        seed(api + "admin-events/users/" + id(0x33) + "/diff", diff);
        // The boolean argument goes out as external=true.
        assertThat(bean(AdminEventFeignClient.class).getDiffFromEvent(id(0x33), true)).isEqualTo(diff);

        // Every console call above, in order, each carrying a token of the OxyRalronex realm
        // rather than the tenant's. The refused PATCH still appears because it was sent.
        assertThat(String.join("\n", received(api, "OxyRalronex"))).isEqualTo("""
                POST grupos
                PUT grupos/#01
                GET grupos/#01
                POST perfis
                PUT perfis/#03
                GET perfis/#03
                DELETE perfis/#03
                GET perfis/#03
                POST bloqueios-temporarios
                POST bloqueios-temporarios
                POST bloqueios-temporarios
                PUT bloqueios-temporarios/#13
                GET bloqueios-temporarios/#13
                GET bloqueios-temporarios?page=1&size=2
                POST niveis
                GET niveis/#21
                PUT cliente-property/tenant-a
                GET cliente-property/tenant-a
                GET cliente-property/tenant-a/DOMINIO_EMAIL
                GET contratantes/email-domain/tenant-a
                GET dashboard/tenant-a/resumo?periodo=MES
                GET users/consulta-permissoes?entidadeId=#02&modulo=PAINEL&page=0&permissao=LER&search=ana&size=2
                GET sincronizar/tenant-a/individual/#30
                GET usuario-entidade/#30/vinculadas?search=Pref
                GET usuarios-externos/#30/history?page=0&size=5
                POST users/#30/entidades/#02/roles
                GET users/#30/roles-associadas/tenant-a?entidadeId=#02&modulo=PAINEL&page=0&search=LE&size=10
                GET verificacoes/tenant-a
                PATCH verificacoes/toggle/EMAIL/tenant-a/#30
                GET admin-events/users/#33/diff?external=true""");
    }

    /**
     * Repository clients: same pattern, but each request must carry a token of the realm named by
     * the tenant id, tenant-a.
     */
    @Test
    void repositoryClientsReachTheirPathsWithTheTenantTokenAndRoundTripTheirData() throws Exception {
        start(RepositoryCaller.class);
        MarcaDaguaConfiguracaoFeignClient marcas = bean(MarcaDaguaConfiguracaoFeignClient.class);
        ModeloArquivoFeignClient modelos = bean(ModeloArquivoFeignClient.class);
        ProgressoGeracaoArquivoClient progressos = bean(ProgressoGeracaoArquivoClient.class);
        ReportProgressClient reportProgress = bean(ReportProgressClient.class);
        String api = "/repository-api/api/";
        MarcaDaguaConfiguracaoDTO marca = new MarcaDaguaConfiguracaoDTO(id(1), "Rascunho", true);
        // create returns a ResponseEntity, so the status and the body are checked separately.
        ResponseEntity<MarcaDaguaConfiguracaoDTO> criada = marcas.create(marca);
        assertThat(criada.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(criada.getBody()).isEqualTo(marca);
        marca.setTexto("Cópia");
        assertThat(marcas.update(id(1), marca).getBody()).isEqualTo(marca);
        // The enabled configuration is read from its own path, seeded here with the edited body.
        seed(api + "marca-dagua/configuracao/ativa", marca);
        assertThat(marcas.findConfiguracaoHabilitada().getBody()).isEqualTo(marca);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
        // Raw bytes served as image/png must come back unchanged in the body.
        SERVER.putRaw(api + "marca-dagua/imagem", "image/png", png);
        assertThat(marcas.buscarImagem().getBody()).isEqualTo(png);
        // The image call asks for image/png in its Accept header.
        assertThat(SERVER.lastRequest(api + "marca-dagua/imagem").header("accept")).isEqualTo("image/png");

        MetadadosPdfDTO metadados = new MetadadosPdfDTO(id(2), "balanco", "Balanço", "Ralronex", "Contas");
        seed(api + "metadados-pdf/by-identificador/balanco", metadados);
        assertThat(bean(MetadadosPdfFeignClient.class).findByIdentificador("balanco")).contains(metadados);

        ModeloArquivoDTO modelo = new ModeloArquivoDTO(id(3), 7L, 2, "Balancete");
        modelos.update(id(3), modelo);
        assertThat(mapper.readValue(SERVER.get(api + "modelos-arquivo/" + id(3)), ModeloArquivoDTO.class)).isEqualTo(modelo);
        seed(api + "modelos-arquivo/codigo/7/last-version", modelo);
        assertThat(modelos.getLastVersion(7L)).isEqualTo(modelo);
        seed(api + "modelos-arquivo/dto", List.of(modelo, new ModeloArquivoDTO(id(4), 8L, 1, "Razão")));
        // Two seeded models, page 0 of size 1: only the first comes back, and the total is 2.
        EloPage<ModeloArquivoDTO> page = modelos.findAllModelosArquivoDTO("Bal", PageRequest.of(0, 1));
        assertThat(page.getContent()).containsExactly(modelo);
        assertThat(page.getTotalElements()).isEqualTo(2);

        ProgressoGeracaoArquivoDTO progresso = new ProgressoGeracaoArquivoDTO(id(5), "ana", "balanco.pdf", 40);
        assertThat(progressos.save(progresso)).isEqualTo(progresso);
        // A bare JSON true seeded at the path is read as the boolean answer.
        seed(api + "progress-geracao-arquivo/exists/usuario-logado", true);
        assertThat(progressos.existsByUsuarioLogado()).isTrue();
        progressos.remove(id(5));
        assertThat(SERVER.get(api + "progress-geracao-arquivo/" + id(5))).isNull();

        List<QueryDTO> queries = List.of(new QueryDTO(id(6), "Saldos", Modulo.PAINEL, "select 1"));
        seed(api + "query/findAll-by-modulo-and-search", queries);
        // The Modulo list goes out as a repeated modulos parameter, one per value; received shows
        // them sorted.
        assertThat(bean(QueryFeignClient.class).findAllByModulosInAndSearch(List.of(Modulo.PAINEL, Modulo.CONSOLE), "Sal")).isEqualTo(queries);

        List<ReportDTO> reports = List.of(new ReportDTO(id(7), "Balanço", "Anual", Modulo.PAINEL, ReportEngineType.JASPER, 9L));
        seed(api + "report/findAll-by-reportEngineType-and-name", reports);
        // The name is sent percent-encoded as UTF-8, so ç appears as %C3%A7 in the logged query.
        assertThat(bean(ReportFeignClient.class).findAllByEngineTypeAndReportName(ReportEngineType.JASPER, "Balanço")).isEqualTo(reports);

        ReportProgressDTO relatorio = new ReportProgressDTO(id(8), "ana", "tenant-a", "Balanço", 100);
        assertThat(reportProgress.save(relatorio)).isEqualTo(relatorio);
        assertThat(reportProgress.findById(id(8))).isEqualTo(relatorio);
        seed(api + "report-progress/download/" + id(8), new ArquivoUrl("http://arquivos/balanco.pdf"));
        assertThat(reportProgress.downloadById(id(8))).isEqualTo(new ArquivoUrl("http://arquivos/balanco.pdf"));

        assertThat(String.join("\n", received(api, "tenant-a"))).isEqualTo("""
                POST marca-dagua
                PUT marca-dagua/#01
                GET marca-dagua/configuracao/ativa
                GET marca-dagua/imagem
                GET metadados-pdf/by-identificador/balanco
                PUT modelos-arquivo/#03
                GET modelos-arquivo/codigo/7/last-version
                GET modelos-arquivo/dto?page=0&search=Bal&size=1
                POST progress-geracao-arquivo
                GET progress-geracao-arquivo/exists/usuario-logado
                DELETE progress-geracao-arquivo/#05
                GET query/findAll-by-modulo-and-search?modulos=CONSOLE&modulos=PAINEL&search=Sal
                GET report/findAll-by-reportEngineType-and-name?name=Balan%C3%A7o&reportEngineType=JASPER
                POST report-progress
                GET report-progress/#08
                GET report-progress/download/#08""");
    }
}
