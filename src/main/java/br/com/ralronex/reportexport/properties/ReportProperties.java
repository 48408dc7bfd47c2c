/*
 * Holds report limits bound from properties under the ralronex.report prefix; Lombok generates the
 * setters the binder fills.
 */
package br.com.ralronex.reportexport.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "ralronex.report")
public class ReportProperties {
    private static final Integer MAXIMO_REGISTROS_DEFAULT = 500;
    private static final Integer MAXIMO_COLUNAS_DEFAULT = 13;

    /**
     * The field initializers act as defaults when a property is absent, e.g. 500 records and 13
     * columns.
     */
    private Integer maximoRegistros = MAXIMO_REGISTROS_DEFAULT;
    private Integer maximoColunas = MAXIMO_COLUNAS_DEFAULT;
}
