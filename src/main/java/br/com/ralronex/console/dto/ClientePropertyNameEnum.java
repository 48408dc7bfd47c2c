/*
 * Lists the three property names a ClientePropertyDTO can carry.
 */
package br.com.ralronex.console.dto;

public enum ClientePropertyNameEnum {

    NOME_FANTASIA, DOMINIO_EMAIL, URL_LOGO
}
