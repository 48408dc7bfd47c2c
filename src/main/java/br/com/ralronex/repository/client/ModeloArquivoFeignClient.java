/*
 * Declares an HTTP client for file template records in the repository API. It fetches a template's
 * latest version by numeric code, pages through templates filtered by a search string, and
 * replaces a template by id.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.oxy.repository.dto.ModeloArquivoDTO;

import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "modelo-arquivo-api", url = "${eureka-host:http://localhost:8761}/repository-api/api/modelos-arquivo")
public interface ModeloArquivoFeignClient {

    @GetMapping("/codigo/{codigo}/last-version")
    public ModeloArquivoDTO getLastVersion(@PathVariable("codigo") Long codigo);

    /**
     * search is marked required, paging comes from the Pageable argument, and results arrive in
     * the EloPage wrapper.
     */
    @GetMapping("/dto")
    EloPage<ModeloArquivoDTO> findAllModelosArquivoDTO(@RequestParam(name = "search", required = true) String search, Pageable pageable);

    /**
     * Returns nothing, so callers learn of a failure only through the exception Feign raises on an
     * error status.
     */
    @PutMapping(value = "/{id}")
    public void update(@PathVariable("id") UUID id, @RequestBody ModeloArquivoDTO modeloArquivo);
}
