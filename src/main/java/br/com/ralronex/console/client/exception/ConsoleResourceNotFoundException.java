/*
 * Unchecked exception that carries only a message; because it extends IllegalArgumentException,
 * any handler for that type also catches it.
 */
package br.com.ralronex.console.client.exception;

public class ConsoleResourceNotFoundException extends IllegalArgumentException {

    public ConsoleResourceNotFoundException(String message) {
        super(message);
    }
}
