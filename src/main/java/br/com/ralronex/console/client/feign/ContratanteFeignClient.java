/*
 * Feign client with a single call that asks the console API for a tenant's email domain and
 * returns it as a plain String.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "console-contratantes", url = "${ralronex.console-api:http://localhost:8888}/api/contratantes", configuration = ConsoleAuthenticationConfiguration.class)
public interface ContratanteFeignClient {

    @GetMapping("/email-domain/{tenant}")
    String getEmailDomain(@PathVariable("tenant") String tenant);
}
