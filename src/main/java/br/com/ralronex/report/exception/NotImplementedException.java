/*
 * Plain unchecked exception that carries only the caller's message.
 */
package br.com.ralronex.report.exception;

public class NotImplementedException extends RuntimeException {
    public NotImplementedException(String message) {
        super(message);
    }
}
