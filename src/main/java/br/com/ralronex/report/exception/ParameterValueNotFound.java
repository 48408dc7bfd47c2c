/*
 * Logged report exception for a required parameter whose value is missing; nullToEmpty turns a
 * null name into empty brackets.
 */
package br.com.ralronex.report.exception;

import com.google.common.base.Strings;

public class ParameterValueNotFound extends EloReportBaseException {

    private static final String MSG = "O valor do parâmetro [%s] (obrigatório) não foi encontrado";

    public ParameterValueNotFound(String parameterName) {
        super(String.format(MSG, Strings.nullToEmpty(parameterName)));
    }
}
