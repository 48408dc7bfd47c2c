/*
 * Report abstraction exposing its datasource, its template file and a streamed export. Byte-array
 * export and the deprecated per-format shortcuts are default methods built on exportStream.
 */
package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.report.exception.EloReportBaseException;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface EloReport {

	ReportDatasource getDatasource();

	File getReportFile();

	InputStream exportStream(ReportFormat format);

	default byte[] export(ReportFormat format) {
		// try-with-resources closes the export stream after it is fully read, and any IOException
		// is rethrown as EloReportBaseException.
		try (InputStream in = exportStream(format)) {
			return ByteStreams.toByteArray(in);
		} catch (IOException e) {
			throw new EloReportBaseException("Erro ao exportar o relatório para bytes", e);
		}
	}

	/**
	 * Each deprecated shortcut only fixes the format argument.
	 */
	@Deprecated
	default byte[] exportToPdf() {
		return export(ReportFormat.PDF);
	}
	
	@Deprecated
	default InputStream exportToPdfStream() {
		return exportStream(ReportFormat.PDF);
	}
	
	@Deprecated
	default byte[] exportToCsv() {
		return export(ReportFormat.CSV);
	}
	
	@Deprecated
	default InputStream exportToCsvStream() {
		return exportStream(ReportFormat.CSV);
	}

}
