/*
 * Feign client for linking users to entities on the console API. Two reads list the entities a
 * user has available and the entities already linked, each narrowed by an optional search.
 * Linking, unlinking and toggling the default each act on one user-entity pair given as path ids,
 * and each returns the resulting UsuarioEntidadeDTO.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.UsuarioEntidadeDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "console-usuario-entidade", url = "${ralronex.console-api:http://localhost:8888}/api/usuario-entidade", configuration = ConsoleAuthenticationConfiguration.class)
public interface UsuarioEntidadeFeignClient {

    /**
     * The Java parameter searchEntidade is sent as the query parameter named search, and the
     * annotation makes it optional.
     */
    @GetMapping("/{idUsuario}/disponiveis")
    List<UsuarioEntidadeDTO> getEntidadesDisponiveis(@PathVariable("idUsuario") UUID idUsuario,
                                                     @RequestParam(value = "search", required = false) String searchEntidade);

    @GetMapping("/{idUsuario}/vinculadas")
    List<UsuarioEntidadeDTO> getEntidadesVinculadas(@PathVariable("idUsuario") UUID idUsuario,
                                                    @RequestParam(value = "search", required = false) String searchEntidade);

    /**
     * Link and unlink share one path and differ only by verb, POST or DELETE.
     */
    @PostMapping("/{idUsuario}/{idEntidade}")
    UsuarioEntidadeDTO vincularEntidade(@PathVariable("idUsuario") UUID idUsuario,
                                        @PathVariable("idEntidade") UUID idEntidade);

    /**
     * Unlinking still returns a UsuarioEntidadeDTO for the pair rather than nothing.
     */
    @DeleteMapping("/{idUsuario}/{idEntidade}")
    UsuarioEntidadeDTO desvincularEntidade(@PathVariable("idUsuario") UUID idUsuario,
                                           @PathVariable("idEntidade") UUID idEntidade);

    /**
     * No body is sent, so the two path ids are the only input; the entity id comes after the
     * toggle-padrao segment, not right after the user id.
     */
    @PutMapping("/{idUsuario}/toggle-padrao/{idEntidade}")
    UsuarioEntidadeDTO togglePadrao(@PathVariable("idUsuario") UUID idUsuario,
                                    @PathVariable("idEntidade") UUID idEntidade);
}
