/*
 * Declares a Spring Cloud OpenFeign client that fetches a console external user's event history,
 * one page at a time, with requests set up by the given authentication configuration.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.KeycloakEventDTO;
import br.com.ralronex.core.utils.EloPage;

import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "console-usuario-externo", url = "${ralronex.console-api:http://localhost:8888}/api/usuarios-externos", configuration = ConsoleAuthenticationConfiguration.class)
public interface UsuarioExternoFeignClient {

    /**
     * Issues GET to {base}/{userId}/history with the UUID placed in the path, and returns the
     * response as an EloPage of event DTOs.
     */
    @GetMapping("/{userId}/history")
    EloPage<KeycloakEventDTO> getHistorico(@PathVariable("userId") UUID userId, Pageable pageable);
}
