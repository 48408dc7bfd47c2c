// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class ExportOptions {

	private ReportExportFormat exportFormatType;
	private Object formatOptions;

	public ReportExportFormat getExportFormatType() {
		return exportFormatType;
	}

	public void setExportFormatType(ReportExportFormat exportFormatType) {
		this.exportFormatType = exportFormatType;
	}

	public Object getFormatOptions() {
		return formatOptions;
	}

	public void setFormatOptions(Object formatOptions) {
		this.formatOptions = formatOptions;
	}
}
