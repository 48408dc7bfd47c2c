/*
 * Feign client that reads and writes per-tenant client properties on the console API, with the
 * tenant string placed in the path of every call. One call reads the full property list, one sends
 * a list back with PUT, and one fetches a single value by its enum name.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.ClientePropertyDTO;
import br.com.ralronex.console.dto.ClientePropertyNameEnum;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "console-cliente-property", url = "${ralronex.console-api:http://localhost:8888}/api/cliente-property", configuration = ConsoleAuthenticationConfiguration.class)
public interface ClientePropertyFeignClient {

    @GetMapping("/{tenant}")
    List<ClientePropertyDTO> getPropertiesByTenant(@PathVariable("tenant") String tenant);

    /**
     * Sends the whole property list as the PUT body and returns the list the server answers with.
     */
    @PutMapping("/{tenant}")
    List<ClientePropertyDTO> saveProperties(@PathVariable("tenant") String tenant,
                                             @RequestBody List<ClientePropertyDTO> properties);

    /**
     * The enum constant is turned into text for the path, and the value comes back as a plain
     * String, not a DTO.
     */
    @GetMapping("/{tenant}/{clientePropertyName}")
    String getClientePropertyValueByName(@PathVariable("tenant") String tenant,
                                          @PathVariable("clientePropertyName") ClientePropertyNameEnum clientePropertyName);
}
