/*
 * Export formats requested from EloReport; builders declare through supports which ones they
 * handle.
 */
package br.com.ralronex.report;

public enum ReportFormat {

	PDF,
	HTML,
	XLS,
	XLSX,
	XLS_DATA_ONLY,
	RTF,
	CSV,
	XML,
	DOC,
	DOCX,
	ODT,
	ODS,
	TXT

}
