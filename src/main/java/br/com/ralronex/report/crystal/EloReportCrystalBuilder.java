/*
 * Collects a report file resolver and a datasource through chainable setters, then build resolves
 * the file and passes both to a new EloReportCrystal; format support is answered from that class's
 * SUPPORTED_FORMATS.
 */
package br.com.ralronex.report.crystal;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.EloReportBuilder;
import br.com.ralronex.report.ReportFormat;
import br.com.ralronex.report.file.ReportFileResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

/**
 * Builder do gerador de relatórios do SAP Crystal Reports.
 */
public class EloReportCrystalBuilder implements EloReportBuilder
{

    private ReportFileResolver	fileResolver;
    private ReportDatasource	datasource;



    @Override
    public EloReportBuilder reportFile(final ReportFileResolver resolver)
    {
        this.fileResolver = resolver;
        return this;
    }



    @Override
    public EloReportBuilder setReportDatasource(final ReportDatasource datasource)
    {
        this.datasource = datasource;
        return this;
    }



    @Override
    public EloReportBuilder setObjectMapper(final ObjectMapper objectMapper)
    {
        // The mapper is ignored; returning this keeps the call chain intact.
        return this;
    }



    @Override
    public boolean supports(final ReportFormat format)
    {
        return EloReportCrystal.SUPPORTED_FORMATS.contains(format);
    }



    @Override
    public EloReport build()
    {
        // The file is resolved only here, so reportFile must be called before build, or
        // fileResolver is null and this throws.
        final File reportFile = fileResolver.resolve();
        return new EloReportCrystal(datasource, reportFile);
    }
}
