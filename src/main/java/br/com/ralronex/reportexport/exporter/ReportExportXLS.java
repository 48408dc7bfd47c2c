/*
 * Exports report data as a spreadsheet through Spring's AbstractXlsView and checks whether a byte
 * array opens as a workbook with more than one row. build names the sheet after the title and
 * writes optional heading rows, a spacer row, the generation time and a column header row, and
 * then writeItems appends one row per item. Both share one AtomicInteger row counter, so
 * writeItems has to run after the headings to continue below them.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModelField;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.springframework.http.HttpHeaders;
import org.springframework.web.servlet.view.document.AbstractXlsView;

public class ReportExportXLS {

	@SneakyThrows
	public static void build(ReportViewData reportViewData, ReportParam param) {

		AbstractXlsView xlsView = new AbstractXlsView() {

			@Override
			protected void buildExcelDocument(Map<String, Object> model, Workbook workbook, HttpServletRequest request,
					HttpServletResponse response) {

				response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"%s.xls\"".formatted(param.getReportTitle()));
				// createSafeSheetName replaces characters a sheet name cannot hold and shortens
				// the name to the allowed length.
				Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(param.getReportTitle()));

				// create header row
				AtomicInteger rowCount = new AtomicInteger(0);

				if (param.getNomeEntidade() != null) {
					Row header = sheet.createRow(rowCount.getAndIncrement());
					header.createCell(0).setCellValue(param.getNomeEntidade());
				}

				if (param.getReportTitle() != null) {
					Row header = sheet.createRow(rowCount.getAndIncrement());
					header.createCell(0).setCellValue(param.getReportTitle());
				}

				if (param.getReportSubTitle() != null) {
					Row header = sheet.createRow(rowCount.getAndIncrement());
					header.createCell(0).setCellValue(param.getReportSubTitle());
				}

				if (param.getMaxRecordExcedido(reportViewData.getItems().size()) != null) {
					Row header = sheet.createRow(rowCount.getAndIncrement());
					header.createCell(0).setCellValue(param.getMaxRecordExcedido(reportViewData.getItems().size()));
				}

				Row header = sheet.createRow(rowCount.getAndIncrement());
				header.createCell(0).setCellValue(" ");
				header = sheet.createRow(rowCount.getAndIncrement());
				header.createCell(0).setCellValue(param.horaGeracao());

				// write header row
				header = sheet.createRow(rowCount.getAndIncrement());

				int i = 0;
				for (String headerGrid : reportViewData.getHeaderFields()) {
					header.createCell(i++).setCellValue(headerGrid);
				}

				writeItems(sheet, rowCount, reportViewData);

			}
		};

		// AbstractXlsView creates the workbook, calls buildExcelDocument and writes the result to
		// the response.
		xlsView.render(new HashMap<>(), param.getRequest(), param.getResponse());

	}

	@SneakyThrows
	private static void writeItems(Sheet sheet, AtomicInteger rowCount, ReportViewData reportViewData) {

		for (Object obj : reportViewData.getLazyItems()) {

			Row cellRow = sheet.createRow(rowCount.getAndIncrement());

			int i = 0;
			for (MetaModelField field : reportViewData.getFields()) {
				Object item = ReportViewData.getFieldValue(field, obj);
				String val = "";
				if (item != null)
					val = ReportParam.setMask(field.getDataType(), item.toString());
				// Every value is stored as masked text, so numeric columns become string cells,
				// and a null value gives an empty string.
				cellRow.createCell(i++).setCellValue(val);
			}
		}

	}

	public static Boolean isXls(byte[] bytes) throws IOException, InvalidFormatException {

		// WorkbookFactory detects the file format from the stream, and only the first sheet is
		// inspected.
		try (InputStream is = new ByteArrayInputStream(bytes); Workbook planilha = WorkbookFactory.create(is)) {
			Sheet sheet = planilha.getSheetAt(0);
			int linhas = sheet.getLastRowNum();
			// getLastRowNum is zero-based, so a sheet with a single row gives 0 and the result is
			// false; true needs at least two rows.
			return linhas > 0;
		}

	}
}
