/*
 * Writes a report as fixed-width plain-text lines sent as a .txt attachment, and checks a byte
 * array for a line of an expected length. build writes the optional heading lines, the generation
 * time, a blank line and a header row, and writeItems adds one line per item. Each column is
 * padded or truncated to its width from getWidthsFieldsTab, so with widths {10, 20} every data
 * line has 30 characters, the kind of length isTxt compares.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModelField;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;

public final class ReportExportTXT {
	private ReportExportTXT() {
	}

	// pads or truncates the text to a fixed column width
	private static String formatStr(String field, int tam) {
		// rightPad followed by substring always yields exactly tam characters; a null field makes
		// rightPad return null and substring throw.
		return StringUtils.rightPad(field, tam).substring(0, tam);
	}

	public static void build(ReportViewData reportViewData, ReportParam param) throws Throwable {
		AbstractTxtView txtView = new AbstractTxtView() {

			@Override
			@SneakyThrows
			protected void buildTxtDocument(HttpServletResponse response) {
				// The file name comes straight from the title, so a null title produces
				// "null.txt".
				response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"%s.txt\"".formatted(param.getReportTitle()));

				OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream());
				if (param.getNomeEntidade() != null) {
					writer.write(param.getNomeEntidade());
					writer.write("\n");
				}
				if (param.getReportTitle() != null) {
					writer.write(param.getReportTitle());
					writer.write("\n");
				}
				if (param.getReportSubTitle() != null) {
					writer.write(param.getReportSubTitle());
					writer.write("\n");
				}
				if (param.getMaxRecordExcedido(reportViewData.getItems().size()) != null) {
					writer.write(param.getMaxRecordExcedido(reportViewData.getItems().size()));
					writer.write("\n");
				}
				writer.write(param.horaGeracao());
				writer.write("\n\n");

				int i = 0;

				for (String headerField : reportViewData.getHeaderFields()) {
					// The widths array must have an entry for every header field, at the same
					// index.
					writer.write(formatStr(headerField, param.getWidthsFieldsTab()[i]));
					i++;
				}
				writer.write("\n");

				writeItems(writer, reportViewData, param);

				// close flushes the writer's buffer into the response and closes that stream too.
				writer.close();
			}

		};
		txtView.render(new HashMap<>(), param.getRequest(), param.getResponse());
	}

	@SneakyThrows
	private static void writeItems(OutputStreamWriter writer, ReportViewData reportViewData, ReportParam param) {

		for (Object obj : reportViewData.getLazyItems()) {
			int i = 0;
			for (MetaModelField field : reportViewData.getFields()) {
				Object item = ReportViewData.getFieldValue(field, obj);
				String val = "";
				if (item != null)
					val = ReportParam.setMask(field.getDataType(), item.toString());

				val = formatStr(val, param.getWidthsFieldsTab()[i]);
				writer.write(val);
				i++;
			}
			writer.write("\n");
		}

	}

	// checks whether line number numLinha has exactly tamLinha characters
	public static Boolean isTxt(byte[] bytes, Integer numLinha, Integer tamLinha) throws IOException {
		try (InputStream is = new ByteArrayInputStream(bytes)) {
			try (BufferedReader bfReader = new BufferedReader(new InputStreamReader(is))) {
				String line;
				int i = 0;
				while ((line = bfReader.readLine()) != null) {
					i++;
					// Counting starts at 1, and input shorter than numLinha lines gives false.
					if (i == numLinha) {
						return line.length() == tamLinha;
					}
				}
				return false;
			}
		}
	}
}
