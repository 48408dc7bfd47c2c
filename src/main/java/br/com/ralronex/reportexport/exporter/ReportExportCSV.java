/*
 * Writes a report as semicolon-separated text straight to the servlet response. The output is a
 * preamble of optional entity name, title, subtitle and limit notice plus the generation time,
 * then a blank line, a header row and one row per item. Items are read from the lazy sequence of
 * the view data, and each value is masked by its data type before CSV quoting. isCsv is a separate
 * check that the first delimited line of a CSV byte array has an expected column count.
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
public final class ReportExportCSV {

    private ReportExportCSV(){}

    public static void build(ReportViewData reportViewData, ReportParam param) throws Throwable {

        AbstractCsvView csvView = new AbstractCsvView() {
            @Override
            protected void buildCsvDocument(HttpServletResponse response) throws Throwable {

                // The attachment disposition makes the browser download a file named after the
                // report title.
                response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"%s.csv\"".formatted(param.getReportTitle()));

                // No charset is given, so text is encoded in the platform default.
                OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream());

                if (param.getNomeEntidade() != null) {
                    writer.write(param.getNomeEntidade());
                    writer.write(System.lineSeparator());
                }

                if (param.getReportTitle() != null) {
                    writer.write(param.getReportTitle());
                    writer.write(System.lineSeparator());
                }

                if (param.getReportSubTitle() != null) {
                    writer.write(param.getReportSubTitle());
                    writer.write(System.lineSeparator());
                }

                // The notice is computed from the size of getItems, while the rows below come from
                // getLazyItems.
                if (param.getMaxRecordExcedido(reportViewData.getItems().size()) != null) {
                    writer.write(param.getMaxRecordExcedido(reportViewData.getItems().size()));
                    writer.write(System.lineSeparator());
                }

                writer.write(param.horaGeracao());

                writer.write(System.lineSeparator());
                writer.write(System.lineSeparator());

                // Each header, like each cell, is followed by a semicolon, so every row ends with
                // a trailing separator.
                for (String header : reportViewData.getHeaderFields()) {
                    writer.write(header);
                    writer.write(";");
                }

                writer.write(System.lineSeparator());

                writeItems(writer, reportViewData.getLazyItems(), reportViewData.getFields());

                // Closing flushes the writer's buffer to the response. Without it, the last rows
                // could be lost.
                writer.close();

            }
        };

        // The model map is empty because the anonymous view captures all its data directly.
        csvView.render(new HashMap<>(), param.getRequest(), param.getResponse());
    }

    /**
     * Writes one line per item, with the fields in metamodel order and each field value read
     * through ReportViewData.
     */
    @SneakyThrows
    private static void writeItems(OutputStreamWriter writer, Iterable<?> items, List<MetaModelField> fields) {
        for (Object obj : items) {

            for (MetaModelField modelField : fields) {

                var fieldValue = ReportViewData.getFieldValue(modelField, obj);

                String value;

                if (fieldValue != null) {
                    value = ReportParam.setMask(modelField.getDataType(), fieldValue.toString());
                } else {
                    // Null values still go through the mask, as a single space.
                    value = ReportParam.setMask(modelField.getDataType(), " ");
                }

                // Values containing a separator, quote or line break are wrapped in quotes with
                // inner quotes doubled: a"b becomes "a""b".
                if (StringUtils.containsAny(value, ";\"\r\n")) {
                    value = "\"" + value.replace("\"", "\"\"") + "\"";
                }

                writer.write(value);
                writer.write(";");

            }
            writer.write(System.lineSeparator());
        }
    }

    /**
     * Only the first line containing a semicolon decides. split drops trailing empty strings, so
     * "a;b;" counts as 2 columns. A missing delimiter or a read error gives false.
     */
    public static Boolean isCsv(byte[] csv, Integer qtdeColunas) {

        try (InputStream is = new ByteArrayInputStream(csv); BufferedReader bfReader = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = bfReader.readLine()) != null) {
                if (line.contains(";")) {
                    String[] columns = line.split(";");
                    return columns.length == qtdeColunas;
                }
            }
        } catch (IOException e) {
            return false;
        }

        return false;
    }
}
