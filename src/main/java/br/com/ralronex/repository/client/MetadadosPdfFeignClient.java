/*
 * Declares an HTTP client that looks up PDF metadata in the repository API by identifier and wraps
 * the result in an Optional.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.oxy.repository.dto.MetadadosPdfDTO;

import java.util.Optional;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

/**
 * Here the fallback host is localhost port 4200, not 8761.
 */
@FeignClient(name = "metadados-pdf-api", url = "${eureka-host:http://localhost:4200}/repository-api/api/metadados-pdf")
public interface MetadadosPdfFeignClient {

    @GetMapping("/by-identificador/{identificador}")
    Optional<MetadadosPdfDTO> findByIdentificador(@PathVariable("identificador") String identificador);
}
