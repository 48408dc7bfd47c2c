/*
 * Feign client that creates, reads, pages, updates and toggles temporary blocks on the console API
 * under /api/bloqueios-temporarios, using the same configurable base URL and
 * ConsoleAuthenticationConfiguration as the other console clients. Writes send a
 * BloqueioTemporarioDTO as the JSON body, and each call returns the DTO the server answers with.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.BloqueioTemporarioDTO;
import br.com.ralronex.core.utils.EloPage;

import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "console-bloqueio-temporario", url = "${ralronex.console-api:http://localhost:8888}/api/bloqueios-temporarios", configuration = ConsoleAuthenticationConfiguration.class)
public interface BloqueioTemporarioFeignClient {

    @PostMapping
    BloqueioTemporarioDTO save(@RequestBody BloqueioTemporarioDTO bloqueioTemporario);

    @GetMapping("/{id}")
    BloqueioTemporarioDTO findById(@PathVariable("id") UUID id);

    /**
     * Returns one page of results wrapped in EloPage, selected by the Pageable argument rather
     * than by any filter.
     */
    @GetMapping
    EloPage<BloqueioTemporarioDTO> findAll(@PageableDefault Pageable pageable);

    /**
     * Sends a PUT with the path id and the full DTO as the body, and returns the server's version
     * of the record.
     */
    @PutMapping("{id}")
    BloqueioTemporarioDTO update(@PathVariable("id") UUID id,
                                 @RequestBody BloqueioTemporarioDTO bloqueioTemporario);

    /**
     * Sends a PUT with no body, so the id in the path is the only input.
     */
    @PutMapping("/{id}/toggle-ativo")
    BloqueioTemporarioDTO toggleAtivo(@PathVariable("id") UUID id);
}
