package br.com.ralronex.report.file;

import br.com.ralronex.report.exception.ReportNotFound;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fábrica para gerar um {@link ReportFileResolver} a partir de um arquivo.
 */
public class ReportFileResolverFactory {

    private static final Logger LOG = LoggerFactory.getLogger(ReportFileResolverFactory.class);

    private final String baseFolder;

    /**
     * Construtor da fábrica.
     *
     * @param baseFolder
     *         pasta base onde os relatórios estão armazenados.
     */
    public ReportFileResolverFactory(String baseFolder) {
        this.baseFolder = baseFolder;
    }

    /**
     * Gera um {@link ReportFileResolver}, com o arquivo resolvido a partir do nome do relatório.
     * O arquivo deverá estar dentro da pasta base.
     *
     * @param reportName
     *         nome do relatório, com a extensão do arquivo.( Ex: "Recibo.rpt" )
     */
    public ReportFileResolver fromFile(String reportName) {
        validateEmptyReportName(reportName);

        final var path = Paths.get(this.baseFolder, FilenameUtils.separatorsToSystem(reportName));
        validateInsideBaseFolder(reportName, path);

        final var file = path.toFile();
        validateFileExists(reportName, file);

        return () -> file;
    }

    private void validateInsideBaseFolder(String reportName, Path path) {
        final var basePath = Paths.get(this.baseFolder).toAbsolutePath().normalize();
        if (!path.toAbsolutePath().normalize().startsWith(basePath)) {
            LOG.info("Relatório " + reportName + " fora da pasta base.");
            throw new ReportNotFound("Relatório " + reportName + " não encontrado.");
        }
    }

    private void validateFileExists(String reportName, File file) {
        if (!file.exists()) {
            LOG.info("Relatório " + file.getAbsolutePath() + " não encontrado.");
            throw new ReportNotFound("Relatório " + reportName + " não encontrado.");
        }
    }

    private void validateEmptyReportName(String reportName) {
        if (StringUtils.isBlank(reportName)) {
            LOG.info("Relatório não cadastrado.");
            throw new ReportNotFound("Relatório não cadastrado.");
        }
    }
}
