/*
 * Four period values, ordered DIA, SEMANA, MES, ANO.
 */
package br.com.ralronex.console.dto;

public enum Periodo {

    DIA, SEMANA, MES, ANO
}
