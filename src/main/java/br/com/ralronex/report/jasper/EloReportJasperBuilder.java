/*
 * Gathers a file resolver, datasource and object mapper through chained setters, then build()
 * turns them into a Jasper-backed report; each setter returns the same builder, and all three
 * should be set before build().
 */
package br.com.ralronex.report.jasper;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.EloReportBuilder;
import br.com.ralronex.report.ReportFormat;
import br.com.ralronex.report.file.ReportFileResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

public class EloReportJasperBuilder implements EloReportBuilder {

    private ReportFileResolver fileResolver;

    private ReportDatasource datasource;

    private ObjectMapper objectMapper;

    @Override
    public EloReportBuilder reportFile(ReportFileResolver fileResolver) {
        this.fileResolver = fileResolver;
        return this;
    }

    @Override
    public EloReportBuilder setReportDatasource(ReportDatasource datasource) {
        this.datasource = datasource;
        return this;
    }

    @Override
    public EloReportBuilder setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        return this;
    }

    @Override
    public boolean supports(ReportFormat format) {
        // Answers from the format set held by EloReportJasper, so this builder and the report it
        // produces agree on formats.
        return EloReportJasper.SUPPORTED_FORMATS.contains(format);
    }

    @Override
    public EloReport build() {
        // Resolution happens at build time rather than in reportFile(), so each build() call
        // resolves again; if no resolver was set, this throws NullPointerException.
        final File reportFile = this.fileResolver.resolve();
        return new EloReportJasper(this.datasource, reportFile, this.objectMapper);
    }

}
