package br.com.ralronex.core.exception;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body of the platform services.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ErrorMessage {

    private String code;
    private String message;
    private String error;

}
