/*
 * Declares an HTTP client that lists repository queries matching a search string. The results are
 * narrowed either by a list of query ids or by a list of modules.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.oxy.repository.dto.QueryDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "query-api", url = "${eureka-host:http://localhost:4200}/repository-api/api/query")
public interface QueryFeignClient {

    /**
     * Both lists and search are sent as query parameters under exactly these names, which the
     * server must match.
     */
    @GetMapping("/findAll-by-ids-and-search")
    List<QueryDTO> findAllByIdsAndSearch(@RequestParam("ids") List<UUID> ids, @RequestParam("search") String search);

    @GetMapping("/findAll-by-modulo-and-search")
    List<QueryDTO> findAllByModulosInAndSearch(@RequestParam("modulos") List<Modulo> modulo, @RequestParam("search") String search);

}
