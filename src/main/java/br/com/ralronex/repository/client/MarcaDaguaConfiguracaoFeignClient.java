/*
 * Declares an HTTP client for the watermark configuration resource of the repository API, and
 * Spring builds its implementation at runtime from these mapped methods. Calls return
 * ResponseEntity, so callers can read the status and headers as well as the body.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.oxy.repository.dto.MarcaDaguaConfiguracaoDTO;

import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The base URL comes from the eureka-host property and falls back to localhost port 8761 when that
 * property is unset; each method's path is appended to this base.
 */
@FeignClient(name = "marca-dagua-api", url = "${eureka-host:http://localhost:8761}/repository-api/api/marca-dagua")
public interface MarcaDaguaConfiguracaoFeignClient {

    @GetMapping("/configuracao")
    ResponseEntity<MarcaDaguaConfiguracaoDTO> findConfiguracao();

    @GetMapping(value = "/configuracao/ativa")
    ResponseEntity<MarcaDaguaConfiguracaoDTO> findConfiguracaoHabilitada();


    @PostMapping
    ResponseEntity<MarcaDaguaConfiguracaoDTO> create(@RequestBody @Valid MarcaDaguaConfiguracaoDTO modelo);

    /**
     * The id goes into the path and the DTO into the request body, so both must be supplied.
     */
    @PutMapping(value = "/{id}")
    ResponseEntity<MarcaDaguaConfiguracaoDTO> update(@PathVariable("id") UUID id, @RequestBody @Valid MarcaDaguaConfiguracaoDTO modelo);

    /**
     * The image is requested as PNG and handed back as raw bytes rather than a DTO.
     */
    @GetMapping(value = "/imagem", produces = "image/png")
    ResponseEntity<byte[]> buscarImagem();
}
