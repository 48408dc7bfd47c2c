/*
 * Turns CSV bytes into an in-memory XLSX stream. The bytes are read as UTF-8 with the given
 * delimiter and quote. The workbook has one sheet, with one row per record and each field stored
 * as a text cell.
 */
package br.com.ralronex.report.crystal;

import br.com.ralronex.report.exception.EloReportBaseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public final class CsvToXlsxConverter {

	/**
	 * Rows kept in memory by the streaming workbook; older rows are flushed to temporary files.
	 */
	private static final int ROW_WINDOW = 100;

	private CsvToXlsxConverter() {
		// Usar método convert
	}

	static InputStream convert(InputStream csvStream, char delimiter, char quote) {
		CSVFormat format = CSVFormat.DEFAULT.builder()
				.setDelimiter(delimiter)
				.setQuote(quote)
				.build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SXSSFWorkbook workbook = new SXSSFWorkbook(ROW_WINDOW);
		try (Reader reader = new InputStreamReader(csvStream, StandardCharsets.UTF_8);
				CSVParser parser = format.parse(reader);
				workbook) {
			SXSSFSheet sheet = workbook.createSheet();
			int rowIndex = 0;
			for (CSVRecord record : parser) {
				SXSSFRow row = sheet.createRow(rowIndex++);
				for (int i = 0; i < record.size(); i++) {
					row.createCell(i).setCellValue(record.get(i));
				}
			}
			workbook.write(out);
		} catch (IOException | UncheckedIOException e) {
			throw new EloReportBaseException("Falha ao converter CSV para XLSX", e);
		} finally {
			workbook.dispose();
		}
		// Reached only after a full write, and the whole XLSX is then held in memory.
		return new ByteArrayInputStream(out.toByteArray());
	}

}
