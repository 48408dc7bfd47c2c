package br.com.ralronex.report.exception;

/**
 * Exception responsável por sinalizar erros
 * que impedem a compilação do relatório.
 */
public class CompileReportException extends EloReportBaseException {

    public CompileReportException(String reason) {
        super(reason);
    }

    public CompileReportException(String reason, Exception ex) {
        super(reason, ex);
    }

}
