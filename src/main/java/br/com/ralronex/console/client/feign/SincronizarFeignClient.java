/*
 * Feign client that fetches user payloads for synchronization from the console API, either for
 * every user of a tenant at once or for a single user by id within a tenant.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.UsuarioPayloadDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "console-sincronizar", url = "${ralronex.console-api:http://localhost:8888}/api/sincronizar", configuration = ConsoleAuthenticationConfiguration.class)
public interface SincronizarFeignClient {

    /**
     * Returns the whole tenant in one unpaged list, so the response grows with the number of the
     * tenant's users.
     */
    @GetMapping("/{tenant}/usuarios")
    List<UsuarioPayloadDTO> getAllUsuariosParaSincronizar(@PathVariable("tenant") String tenant);

    @GetMapping("/{tenant}/individual/{id}")
    UsuarioPayloadDTO getUsuarioByIdParaSincronizar(@PathVariable("tenant") String tenant, @PathVariable("id") UUID id);
}
