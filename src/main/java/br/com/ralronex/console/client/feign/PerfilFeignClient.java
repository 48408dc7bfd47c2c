/*
 * Feign client for profiles (perfis) on the console API under /api/perfis. It covers CRUD, marking
 * a profile as a system profile, and listing the roles of a module. It also links users to
 * profiles and runs paged lookups of the profiles a user has or lacks and the users a profile has
 * or lacks. A last call asks whether the current caller is an administrator, and all calls go
 * through ConsoleAuthenticationConfiguration.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.PerfilAcaoDTO;
import br.com.ralronex.console.dto.PerfilDTO;
import br.com.ralronex.console.dto.RoleDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.core.utils.EloPage;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "console-perfis", url = "${ralronex.console-api:http://localhost:8888}/api/perfis", configuration = ConsoleAuthenticationConfiguration.class)
public interface PerfilFeignClient {

    /**
     * The annotation makes search optional; paging comes from the Pageable argument, and results
     * arrive wrapped in EloPage.
     */
    @GetMapping
    EloPage<PerfilDTO> findAll(@RequestParam(value = "search", required = false) String search, Pageable pageable);

    @GetMapping("/{id}")
    PerfilDTO findById(@PathVariable("id") UUID id);

    @PostMapping
    PerfilDTO save(@Valid @RequestBody PerfilDTO perfilDTO);

    @PutMapping("/{id}")
    PerfilDTO update(@PathVariable("id") UUID id, @Valid @RequestBody PerfilDTO perfilDTO);

    @DeleteMapping("/{id}")
    void delete(@PathVariable("id") UUID id);

    /**
     * Returns all roles of one Modulo as a plain list, with no paging or search.
     */
    @GetMapping("/modulos/{modulo}/permissoes")
    List<RoleDTO> getPermissoesByModulo(@PathVariable("modulo") Modulo modulo);

    /**
     * Add and remove use the same path; only the HTTP verb, POST or DELETE, tells them apart.
     */
    @PostMapping("/{perfilId}/usuarios/{usuarioId}")
    void addUsuarioToPerfil(@PathVariable("perfilId") UUID perfilId, @PathVariable("usuarioId") UUID usuarioId);

    @DeleteMapping("/{perfilId}/usuarios/{usuarioId}")
    void removeUsuarioFromPerfil(@PathVariable("perfilId") UUID perfilId, @PathVariable("usuarioId") UUID usuarioId);

    /**
     * Counterpart of the perfis-vinculados call below; both take the same optional search and
     * Pageable paging.
     */
    @GetMapping("/usuario/{usuarioId}/perfis-disponiveis")
    EloPage<PerfilAcaoDTO> findPerfisDisponiveisByUsuarioId(@PathVariable("usuarioId") UUID usuarioId,
                                                                @RequestParam(value = "search", required = false) String search,
                                                                @PageableDefault Pageable pageable);

    @GetMapping("/usuario/{usuarioId}/perfis-vinculados")
    EloPage<PerfilAcaoDTO> findPerfisVinculadosByUsuarioId(@PathVariable("usuarioId") UUID usuarioId,
                                                              @RequestParam(value = "search", required = false) String search,
                                                              @PageableDefault Pageable pageable);

    /**
     * The path variable is named id while the Java parameter is perfilId; the name in the
     * annotation decides what goes in the path.
     */
    @GetMapping("/{id}/usuarios-disponiveis")
    EloPage<UsuarioDTO> findUsuariosDisponiveis(@PathVariable("id") UUID perfilId,
                                                   @RequestParam(value = "search", required = false) String search,
                                                   @PageableDefault Pageable pageable);

    @GetMapping("/{id}/usuarios-vinculados")
    EloPage<UsuarioDTO> findUsuariosVinculados(@PathVariable("id") UUID perfilId,
                                                   @RequestParam(value = "search", required = false) String search,
                                                   @PageableDefault Pageable pageable);

    /**
     * Sends a PUT with no body, so the id alone selects the profile, and the updated PerfilDTO
     * comes back.
     */
    @PutMapping("/{id}/sistema")
    PerfilDTO marcarComoSistema(@PathVariable("id") UUID id);

    /**
     * Takes no argument: the /me path leaves the user to be identified from whatever credentials
     * the configured client sends.
     */
    @GetMapping("/me/is-administrador")
    Boolean isUsuarioAdministrador();
}
