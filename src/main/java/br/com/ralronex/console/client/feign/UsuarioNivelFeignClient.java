/*
 * Feign client for the console API's /api/niveis resource, using the same configurable base URL,
 * localhost fallback and ConsoleAuthenticationConfiguration as the other console clients. Reads
 * are keyed by the user id in the path and return a list, while creation posts one UsuarioNivelDTO
 * as JSON and returns the DTO decoded from the response.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.UsuarioNivelDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "console-usuario-nivel", url = "${ralronex.console-api:http://localhost:8888}/api/niveis", configuration = ConsoleAuthenticationConfiguration.class)
public interface UsuarioNivelFeignClient {

    @GetMapping("/{id}")
    List<UsuarioNivelDTO> findByUserId(@PathVariable(name = "id") UUID id);

    @PostMapping
    UsuarioNivelDTO createNivel(@RequestBody UsuarioNivelDTO usuarioNivelDTO);

}
