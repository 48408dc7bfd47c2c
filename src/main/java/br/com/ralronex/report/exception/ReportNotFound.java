/*
 * Logged report exception for a report file that cannot be found at a given path; a null path
 * prints as [].
 */
package br.com.ralronex.report.exception;

import com.google.common.base.Strings;

public class ReportNotFound extends EloReportBaseException {

    private static final String TEMPLATE = "Não foi possível encontrar o RPT com o caminho [%s]";

    public ReportNotFound(String caminhoRpt, Throwable cause) {
        super(String.format(TEMPLATE, Strings.nullToEmpty(caminhoRpt)), cause);
    }

    /**
     * Uses the reason as the whole message, with null turned into an empty string.
     */
    public ReportNotFound(String reason) {
        super(Strings.nullToEmpty(reason));
    }
}
