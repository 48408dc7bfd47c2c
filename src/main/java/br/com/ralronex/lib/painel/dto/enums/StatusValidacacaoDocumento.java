/*
 * Lists document validation states, each carrying a readable label that getDescricao returns.
 */
package br.com.ralronex.lib.painel.dto.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum StatusValidacacaoDocumento {

    PENDENTE("Pendente"), APROVADO("Aprovado"), REJEITADO("Rejeitado"), SOLICITADO_REENVIO("Solicitado Reenvio");

    @Getter
    private final String descricao;
}
