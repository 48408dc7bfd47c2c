/*
 * Builder contract for reports: the setters return a builder so calls can be chained, supports
 * tells whether a format can be exported, and build produces the EloReport.
 */
package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.report.file.ReportFileResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface EloReportBuilder {

	EloReportBuilder reportFile(ReportFileResolver reportFileResolver);

	EloReportBuilder setReportDatasource(ReportDatasource datasource);

	EloReportBuilder setObjectMapper(ObjectMapper objectMapper);

	boolean supports(ReportFormat format);

	EloReport build();

}
