/*
 * Logged report exception raised when a parameter has no default value; a null name prints as
 * empty brackets, [].
 */
package br.com.ralronex.report.exception;

import com.google.common.base.Strings;

public class ParameterDefaultNotFound extends EloReportBaseException {

    private static final String MSG = "Valor padrão não encontrado para o parâmetro [%s]";

    public ParameterDefaultNotFound(String parameterName) {
        super(String.format(MSG, Strings.nullToEmpty(parameterName)));
    }
}
