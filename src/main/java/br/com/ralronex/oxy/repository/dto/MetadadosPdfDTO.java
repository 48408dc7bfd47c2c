/*
 * Holds id, identificador, titulo, autor and assunto strings; each field may be null.
 */
package br.com.ralronex.oxy.repository.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MetadadosPdfDTO {

    private UUID id;
    private String identificador;
    private String titulo;
    private String autor;
    private String assunto;
}
