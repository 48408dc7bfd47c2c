/*
 * Unchecked exception reporting that the named table has no data.
 */
package br.com.ralronex.report.exception;

public class EmptyDatasetException extends RuntimeException {
    public EmptyDatasetException(String datasetName) {
        super(String.format("A tabela '%s' não possuí dados.", datasetName));
    }
}
