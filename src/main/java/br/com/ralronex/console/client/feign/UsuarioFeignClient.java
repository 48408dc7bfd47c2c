package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.EnumModuloDTO;
import br.com.ralronex.console.dto.ImpersonationEventDTO;
import br.com.ralronex.console.dto.KeycloakEventDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.RoleEntidadeDTO;
import br.com.ralronex.console.dto.RoleEntidadeFilterDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.dto.UsuarioPermissoesDTO;
import br.com.ralronex.console.dto.UsuarioPoliticaFiltroDTO;
import br.com.ralronex.core.dto.RevchangesDTO;
import br.com.ralronex.core.dto.RevisionDiffDTO;
import br.com.ralronex.core.utils.EloPage;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "console-usuario", url = "${ralronex.console-api:http://localhost:8888}/api/users", configuration = ConsoleAuthenticationConfiguration.class)
public interface UsuarioFeignClient {

    /**
     * Adding and removing roles target the same path and differ only in the HTTP verb, POST versus
     * DELETE, both sending the role UUIDs as a JSON body; nothing is returned, so a non-success
     * response shows up only as an exception from the Feign call.
     */
    @PostMapping("/{id}/entidades/{entidadeId}/roles")
    void adicionarRoles(@PathVariable(name = "id") UUID id, @PathVariable(name = "entidadeId") UUID entidadeId, @RequestBody List<UUID> roles);

    @DeleteMapping("/{id}/entidades/{entidadeId}/roles")
    void removerRoles(@PathVariable(name = "id") UUID id, @PathVariable(name = "entidadeId") UUID entidadeId, @RequestBody List<UUID> roles);

    @GetMapping("/{id}/entidades/{entidadeId}/roles/{modulo}")
    UsuarioPermissoesDTO getRolesByEntidadeAndModulo(@PathVariable(name = "id") UUID id, @PathVariable(name = "entidadeId") UUID entidadeId, @PathVariable(name = "modulo") Modulo modulo);

    @GetMapping("/inatividade-e-senha-expirada")
    List<UsuarioDTO> findUsuariosPorInatividadeESenhaExpirada(@RequestBody UsuarioPoliticaFiltroDTO usuarioPoliticaFiltroDTO);

    /**
     * The tenant goes in the path, while the source and target users travel as the userIdFrom and
     * userIdTo query parameters.
     */
    @PostMapping("/{tenant}/copy-user-permissions")
    void copyUserPermissions(@PathVariable(name = "tenant") String tenant, @RequestParam(name = "userIdFrom") UUID userIdFrom, @RequestParam(name = "userIdTo") UUID userIdTo);

    @GetMapping("/{usuarioId}/roles-associadas/{tenant}")
    EloPage<RoleEntidadeDTO> findUserRolesByEntidadeModulo(@PathVariable(name = "usuarioId") UUID usuarioId, @PathVariable(name = "tenant") String tenant, @SpringQueryMap RoleEntidadeFilterDTO roleEntidadeFilterDTO, Pageable pageable);

    @GetMapping("/{usuarioId}/modulos/{tenant}")
    List<EnumModuloDTO> findModulos(@PathVariable(name = "usuarioId") UUID usuarioId, @PathVariable(name = "tenant") String tenant);

    @GetMapping("/{usuarioId}/modulos-por-entidade/{idEntidade}")
    List<EnumModuloDTO> findModulosPorEntidade(@PathVariable(name = "usuarioId") UUID usuarioId, @PathVariable(name = "idEntidade") UUID idEntidade);

    /**
     * The three history endpoints nest by path: the user's event list, then the audit entries for
     * one className, then the diffs of a single revision of that class.
     */
    @GetMapping("/{userId}/history")
    EloPage<KeycloakEventDTO> getHistorico(@PathVariable(name = "userId") UUID userId, Pageable pageable);

    @GetMapping("/{userId}/history/{className}")
    EloPage<RevchangesDTO> getHistoricoAuditoria(@PathVariable(name = "userId") UUID userId, @PathVariable(name = "className") String className, Pageable pageable);

    @GetMapping("/{userId}/history/{className}/{revision}")
    List<RevisionDiffDTO> getAlteracoesOnRevision(@PathVariable(name = "userId") UUID userId, @PathVariable(name = "className") String className, @PathVariable(name = "revision") Long revision);

    @GetMapping("/{userId}/impersonations")
    EloPage<ImpersonationEventDTO> getImpersonationHistory(@PathVariable(name = "userId") UUID userId, Pageable pageable);
}
