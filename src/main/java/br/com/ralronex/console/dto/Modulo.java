/*
 * Lists the four modules; each constant fixes a lowercase codigo string that a generated getter
 * exposes.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum Modulo {

    CONSOLE("console"), PAINEL("painel"), REPOSITORY("repository"), ARQUIVOS("arquivos");

    @Getter
    private final String codigo;
}
