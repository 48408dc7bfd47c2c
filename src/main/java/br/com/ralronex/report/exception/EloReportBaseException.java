/*
 * Base unchecked exception for report errors; each instance logs its message at error level as
 * soon as it is constructed, even if it is never thrown.
 */
package br.com.ralronex.report.exception;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exception base para todas exceções relacionada a relatórios
 */
public class EloReportBaseException extends RuntimeException {
    private final Logger logger;

    public EloReportBaseException(String reason) {
        super(reason);
        // getClass() returns the concrete subclass, so entries use that subclass's logger, for
        // example ReportNotFound.
        this.logger = LoggerFactory.getLogger(getClass());
        logger.error(reason);
    }

    public EloReportBaseException(String message, Throwable cause) {
        super(message, cause);
        this.logger = LoggerFactory.getLogger(getClass());
        logger.error(message, cause);
    }
}
