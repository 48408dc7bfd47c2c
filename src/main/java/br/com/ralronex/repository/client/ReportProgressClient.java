/*
 * Declares an HTTP client for report generation progress records. It saves one, lists them by
 * tenant or by user, tenant and name, reads one by id, and gets a download URL for a generated
 * file by id.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.oxy.repository.dto.ReportProgressDTO;

import java.util.List;
import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "report-progress-api", url = "${eureka-host:http://localhost:4200}/repository-api/api/report-progress")
public interface ReportProgressClient {

    @PostMapping
    ReportProgressDTO save(@RequestBody @Valid ReportProgressDTO modelo);

    /**
     * Only the tenant is sent, as a path segment; no user id or module goes into this request.
     */
    @GetMapping("/by-tenant/{tenant}")
    List<ReportProgressDTO> findAllByUserIdAndModulo(@PathVariable("tenant") String tenant);

    /**
     * userId and tenant go into the path in that order, and name goes as a query parameter.
     */
    @GetMapping("/by-userId-tenant-and-name/{userId}/{tenant}")
    List<ReportProgressDTO> findAllByUserIdTenantAndName(@PathVariable("userId") String userId, @PathVariable("tenant") String tenant, @RequestParam(value = "name") String name);

    @GetMapping("/{id}")
    ReportProgressDTO findById(@PathVariable("id") UUID idProgress);

    /**
     * Returns an ArquivoUrl object rather than raw file bytes.
     */
    @GetMapping("/download/{id}")
    ArquivoUrl downloadById(@PathVariable("id") UUID id);

}
