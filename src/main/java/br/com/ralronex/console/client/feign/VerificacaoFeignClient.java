/*
 * Feign client for the console API's /api/verificacoes resource, used to list the verifications of
 * a tenant and to flip a single one. It shares the base URL property, its localhost fallback and
 * ConsoleAuthenticationConfiguration with the other console clients.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.VerificacaoUsuarioDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "console-verificacoes", url = "${ralronex.console-api:http://localhost:8888}/api/verificacoes", configuration = ConsoleAuthenticationConfiguration.class)
public interface VerificacaoFeignClient {

    @GetMapping("/{tenant}")
    List<VerificacaoUsuarioDTO> findAllVerificacoesPorTenant(@PathVariable(name = "tenant") String tenant);

    /**
     * Sends a PATCH with no body, because the type, tenant and user all travel in the path; the
     * returned DTO carries the state the server reports after the change.
     */
    @PatchMapping("/toggle/{tipo}/{tenant}/{user}")
    VerificacaoUsuarioDTO toggle(@PathVariable(name = "tipo") String tipo,
                                 @PathVariable(name = "tenant") String tenant,
                                 @PathVariable(name = "user") UUID user);

}
