/*
 * Feign client for access groups on the console API under /api/grupos. Besides create, edit, paged
 * search, find and delete, it links and unlinks users and lists of role ids to a group, copies a
 * group, and lists the groups a user has or could get within an entity or a tenant. Member and
 * group lookups come in linked and available pairs that take the same optional search filter. All
 * calls share the configurable base URL and ConsoleAuthenticationConfiguration.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.GrupoCopyDTO;
import br.com.ralronex.console.dto.GrupoDTO;
import br.com.ralronex.console.dto.GrupoRoleDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.core.utils.EloPage;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "console-grupos", url = "${ralronex.console-api:http://localhost:8888}/api/grupos", configuration = ConsoleAuthenticationConfiguration.class)
public interface GrupoFeignClient {

    @PostMapping
    GrupoDTO save(@RequestBody GrupoDTO grupo);

    /**
     * Replaces the group with the path id using the body, and returns the group the server answers
     * with.
     */
    @PutMapping("/{id}")
    GrupoDTO edit(@PathVariable("id") UUID id, @RequestBody @Valid GrupoDTO grupo);

    /**
     * Here the annotation makes search required with no default, unlike the member searches below,
     * which default to an empty string; paging comes from the Pageable argument.
     */
    @GetMapping("/tenant/{tenant}")
    EloPage<GrupoDTO> findAll(@PathVariable("tenant") String tenant, @RequestParam("search") String search, Pageable pageable);

    @DeleteMapping("/{id}")
    void delete(@PathVariable("id") UUID id);

    @GetMapping("/{id}")
    GrupoDTO findById(@PathVariable("id") UUID id);

    @PostMapping("/{id}/usuarios/{usuarioId}")
    void vincularUsuarioAoGrupo(@PathVariable("id") UUID id,
                                @PathVariable("usuarioId") UUID usuarioId);

    /**
     * This call and the next use the same search default and paging, and differ only in the
     * usuarios-disponiveis versus usuarios path.
     */
    @GetMapping("/{id}/usuarios-disponiveis")
    EloPage<UsuarioDTO> findAllUsuariosDisponiveisByGrupo(@PathVariable("id") UUID id, @RequestParam(value = "search", defaultValue = "") String search, Pageable pageable);

    @GetMapping("/{id}/usuarios")
    EloPage<UsuarioDTO> findAllUsuarioByGrupo(@PathVariable("id") UUID id, @RequestParam(value = "search", defaultValue = "") String search, Pageable pageable);

    @DeleteMapping("/{id}/usuarios/{usuarioId}")
    void removerUsuarioDoGrupo(@PathVariable("id") UUID id, @PathVariable("usuarioId") UUID usuarioId);

    @GetMapping("/{id}/roles/{modulo}")
    GrupoRoleDTO findRolesByGrupoAndModulo(@PathVariable("id") UUID id, @PathVariable("modulo") Modulo modulo);

    /**
     * Role ids travel as a JSON list in the request body, so several roles can be added in one
     * call.
     */
    @PostMapping("/{id}/roles")
    void addRoleAoGrupo(@PathVariable("id") UUID id, @RequestBody List<UUID> rolesId);

    /**
     * This DELETE also carries the id list in its body, in the same shape as the add call above.
     */
    @DeleteMapping("/{id}/roles")
    void removeRoleDoGrupo(@PathVariable("id") UUID id, @RequestBody List<UUID> rolesId);

    /**
     * The path id is the source group and the GrupoCopyDTO body describes the copy; the result is
     * a list, so one request can return several groups.
     */
    @PostMapping("/copiar/{id}")
    List<GrupoDTO> copiarGrupo(@PathVariable("id") UUID grupoId, @RequestBody GrupoCopyDTO grupoCopy);

    /**
     * The path order here is usuario then entidade, while the next call uses entidade then
     * usuario; the Java parameter order follows each path.
     */
    @GetMapping("/usuario/{usuarioId}/entidade/{entidadeId}")
    List<GrupoDTO> findAllByUsuarioAndEntidade(@PathVariable("usuarioId") UUID usuarioId, @PathVariable("entidadeId") UUID entidadeId,
                                              @RequestParam(value = "search", defaultValue = "") String search);
    @GetMapping("/disponiveis/entidade/{entidadeId}/usuario/{usuarioId}")
    List<GrupoDTO> findAllByEntidadeAndUsuarioNotIn(@PathVariable("entidadeId") UUID entidadeId, @PathVariable("usuarioId") UUID usuarioId,
                                                             @RequestParam(value = "search", defaultValue = "") String search);

    /**
     * Unlike the entity-scoped lookups above, this one is scoped by the tenant string and takes no
     * search filter.
     */
    @GetMapping("/usuario/{usuarioId}/{tenant}")
    List<GrupoDTO> findAllGruposVinculadosUsuario(@PathVariable("usuarioId") UUID usuarioId, @PathVariable("tenant") String tenant);
}
