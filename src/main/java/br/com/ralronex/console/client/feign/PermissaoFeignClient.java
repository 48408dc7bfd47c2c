/*
 * Feign client for permission searches on the console API. Its base URL is the API root, not a
 * resource prefix, so each path spells out its full prefix, and one client reaches both
 * /api/permissoes and /api/users.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.ConsultaPermissaoFilterDTO;
import br.com.ralronex.console.dto.ConsultaPermissaoRowDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.RoleDTO;
import br.com.ralronex.core.utils.EloPage;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "console-permissoes", url = "${ralronex.console-api:http://localhost:8888}", configuration = ConsoleAuthenticationConfiguration.class)
public interface PermissaoFeignClient {

     /**
      * Both filters are optional; modulo limits the roles to one Modulo, and paging comes from the
      * Pageable argument.
      */
     @GetMapping("/api/permissoes/buscar")
     EloPage<RoleDTO> buscar(@RequestParam(value = "search", required = false) String search,
                            @RequestParam(value = "modulo", required = false) Modulo modulo,
                            @PageableDefault Pageable pageable);

     /**
      * SpringQueryMap spreads the filter DTO's fields into query parameters instead of a request
      * body, next to the paging taken from Pageable.
      */
     @GetMapping("/api/users/consulta-permissoes")
     EloPage<ConsultaPermissaoRowDTO> getConsultaPermissoes(@SpringQueryMap ConsultaPermissaoFilterDTO filter, Pageable pageable);

}
