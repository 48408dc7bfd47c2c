/*
 * Unchecked exception that carries only a message; if it escapes a Spring MVC handler, the
 * ResponseStatus annotation sets the response status to 451, Unavailable For Legal Reasons.
 */
package br.com.ralronex.console.client.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.UNAVAILABLE_FOR_LEGAL_REASONS)
public class GestaoBloqueioException extends RuntimeException {

    public GestaoBloqueioException(String message){
        super(message);
    }
}
