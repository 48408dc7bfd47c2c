/*
 * Declares an HTTP client for records that track file generation progress. It saves a record, asks
 * whether the logged-in user already has one, and deletes one by id.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.oxy.repository.dto.ProgressoGeracaoArquivoDTO;

import java.util.UUID;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "progresso-geracao-arquivo-api", url = "${eureka-host:http://localhost:8761}/repository-api/api/progress-geracao-arquivo")
public interface ProgressoGeracaoArquivoClient {

    @PostMapping
    ProgressoGeracaoArquivoDTO save(@RequestBody @Valid ProgressoGeracaoArquivoDTO modelo);

    /**
     * No user identifier is placed in the path or the parameters of this request.
     */
    @GetMapping(value = "/exists/usuario-logado")
    Boolean existsByUsuarioLogado();

    @DeleteMapping(value = "/{id}")
    void remove(@PathVariable("id") UUID id);
}
