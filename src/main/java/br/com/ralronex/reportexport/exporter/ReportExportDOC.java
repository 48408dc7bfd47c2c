/*
 * Writes a report as fixed-width plain text served with a Word content type. The output starts
 * with the same preamble as the CSV export, followed by a header row and item rows whose columns
 * are padded or cut to the widths in the parameter's width table. Column i of both headers and
 * rows uses entry i of that table, so the table needs at least as many entries as there are
 * headers and fields. isDoc checks the length of one chosen line of such output.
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
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;

@SuppressWarnings("java:S112")
public class ReportExportDOC {

    private ReportExportDOC(){}

    /**
     * Pads with spaces, then truncates to exactly tam characters: "Name" at 6 gives "Name  ", and
     * "Description" at 4 gives "Desc".
     */
    private static String formatStr(String field, int tam) {
        return StringUtils.rightPad(field, tam).substring(0, tam);
    }

    public static void build(ReportViewData reportViewData, ReportParam param) throws Throwable {

        AbstractDocView docView = new AbstractDocView() {
            @Override
            @SneakyThrows
            protected void buildDocDocument(HttpServletResponse response) {

                response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"%s.doc\"".formatted(param.getReportTitle()));

                // No charset is given, so text is encoded in the platform default.
                OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream());

                if (param.getNomeEntidade() != null) {
                    writer.write(param.getNomeEntidade());
                    // Lines end with a bare newline on every platform, unlike the CSV export.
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

                // The header row has no separators; alignment comes only from the fixed widths.
                int i = 0;
                for (String header : reportViewData.getHeaderFields()) {
                    writer.write(formatStr(header, param.getWidthsFieldsTab()[i]));
                    i++;
                }

                writer.write("\n");

                writeItems(writer, param, reportViewData.getLazyItems(), reportViewData.getFields());

                // Closing flushes the buffered text to the response. Without it, the last rows
                // could be lost.
                writer.close();
            }
        };

        // The model map is empty because the anonymous view captures all its data directly.
        docView.render(new HashMap<>(), param.getRequest(), param.getResponse());
    }

    @SneakyThrows
    private static void writeItems(OutputStreamWriter writer, ReportParam param, Iterable<?> items, List<MetaModelField> fields) {

        for (Object obj : items) {
            // The width index restarts for each item, so field i always takes width i.
            int i = 0;

            for (MetaModelField modelField : fields) {

              var fieldValue = ReportViewData.getFieldValue(modelField, obj);

              // Null values stay an empty string, are not masked, and are padded to the column
              // width.
              String value = "";

              if (fieldValue != null) {
                value = ReportParam.setMask(modelField.getDataType(), fieldValue.toString());
              }

              value = formatStr(value, param.getWidthsFieldsTab()[i]);

              writer.write(value);
              i++;

            }
            writer.write("\n");
        }
    }

    /**
     * numLinha counts from 1. The method returns the length comparison for that line, or false
     * when the data has fewer lines. Unlike isCsv, read errors propagate to the caller.
     */
    public static Boolean isDoc(byte[] doc, Integer numLinha, Integer tamLinha) throws IOException {

        try (InputStream is = new ByteArrayInputStream(doc); BufferedReader bfReader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            int i = 0;
            while ((line = bfReader.readLine()) != null) {
                i++;
                if (i == numLinha) {
                    return line.length() == tamLinha;
                }
            }
        }

        return false;
    }
}
