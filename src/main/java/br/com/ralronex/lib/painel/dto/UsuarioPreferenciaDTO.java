/*
 * Carries one user preference: a type and a key, which must be non-blank whenever bean validation
 * runs, plus an optional Modulo, a last-update timestamp and the value as a free-form JSON tree.
 */
package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.console.dto.Modulo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;

import javax.validation.constraints.NotBlank;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UsuarioPreferenciaDTO {

    private Modulo modulo;
    @NotBlank
    private String tipo;
    @NotBlank
    private String chave;
    /**
     * Nine fraction digits keep the full nanosecond precision of LocalDateTime when the timestamp
     * is written to or read from JSON.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS")
    private LocalDateTime ultimaAtualizacao;
    private JsonNode valor;

}
