/*
 * Declarative Feign client that fetches the revision diffs recorded for one admin event from the
 * console API. The base URL comes from the ralronex.console-api property, falls back to localhost
 * port 8888, and gets /api/admin-events appended; every request is set up by
 * ConsoleAuthenticationConfiguration.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.core.dto.RevisionDiffDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "console-admin-event", url = "${ralronex.console-api:http://localhost:8888}/api/admin-events", configuration = ConsoleAuthenticationConfiguration.class)
public interface AdminEventFeignClient {

    /**
     * Sends a GET to /users/{eventId}/diff and returns the diff list; the annotation declares the
     * external query flag optional with a default of false.
     */
    @GetMapping("/users/{eventId}/diff")
    List<RevisionDiffDTO> getDiffFromEvent(@PathVariable("eventId") UUID eventId,
                                            @RequestParam(value = "external", required = false, defaultValue = "false") Boolean external);
}
