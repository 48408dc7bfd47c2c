/*
 * Wraps a cause in a logged report exception with a reason.
 */
package br.com.ralronex.report.exception;

public class ReportError extends EloReportBaseException {
    public ReportError(String reason, Throwable throwable) {
        super(reason, throwable);
    }
}
