package br.com.ralronex.report.file;

import java.io.File;

/**
 * Interface responsável por criar um arquivo de relatório baseado em uma determinada forma de resolução.
 * {@link ReportFileResolverFactory}
 */
public interface ReportFileResolver {

    File resolve();

}
