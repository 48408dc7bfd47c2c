/*
 * Compiles the report source file, fills it with the datasource's main dataset and writes the
 * result in the requested format to a temporary file whose input stream is handed back.
 * exportStream drives the chain exportToTempFileStream → exportToOutputStream, which loads the
 * report, builds the parameters, picks a JRDataSource for the dataset, compiles subreports and
 * fills the print. The print then goes to the strategy registered for the format in EXPORTERS. The
 * only state kept between calls is the three final fields, while every export builds its own
 * parameter map, virtualizer and temporary file.
 */
package br.com.ralronex.report.jasper;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.dataset.StreamingDataset;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.ReportFormat;
import br.com.ralronex.report.exception.CompileReportException;
import br.com.ralronex.report.exception.ReportError;
import br.com.ralronex.report.exception.ReportNotFound;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRTextExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.export.oasis.JROdsExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.fill.JRFileVirtualizer;
import net.sf.jasperreports.engine.util.JRElementsVisitor;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleTextReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;
import net.sf.jasperreports.export.SimpleXmlExporterOutput;

import org.springframework.jdbc.support.JdbcUtils;

@Slf4j
public class EloReportJasper implements EloReport {

    /**
     * Nome do parâmetro informando onde subrelatórios devem ser buscados.
     */
    private static final String SUBREPORT_DIR_PARAM = "SUBREPORT_DIR";

    /**
     * Upper bound of filled pages the virtualizer keeps in memory; pages beyond it are written to
     * files under java.io.tmpdir during filling.
     */
    private static final int VIRTUALIZER_MAX_PAGES_IN_MEMORY = 50;

    /**
     * Message of the NullPointerException the constructor throws when no datasource is given.
     */
    public static final String DATASOURCE_NOT_NULL = "O datasource não pode ser nulo";

    /**
     * Message of the NullPointerException the constructor throws when no report file is given.
     */
    public static final String REPORTFILE_NOT_NULL = "O arquivo do rpt não pode ser nulo";

    /** Estratégia de exportação genérica para um formato de saída do Jasper. */
    @FunctionalInterface
    private interface JasperExportStrategy {
        /**
         * Writes the already filled print to the given stream; JRException escapes to the handler
         * in exportToOutputStream.
         */
        void run(JasperPrint jasperPrint, OutputStream outputStream) throws JRException;
    }

    /** Registro formato -> estratégia de exportação. */
    private static final Map<ReportFormat, JasperExportStrategy> EXPORTERS = buildExporters();

    /**
     * Read-only view of the EXPORTERS keys; it must stay declared after EXPORTERS, since static
     * fields initialize in text order and the map would otherwise still be null here.
     */
    public static final Set<ReportFormat> SUPPORTED_FORMATS = Collections.unmodifiableSet(EXPORTERS.keySet());

    private final ReportDatasource datasource;

    private final File reportFile;

    private final ObjectMapper objectMapper;

    /**
     * Datasource and report file are mandatory, while a null ObjectMapper is replaced by one built
     * in createObjectMapper.
     */
    public EloReportJasper(ReportDatasource datasource, File reportFile, ObjectMapper objectMapper) {
        this.datasource = Objects.requireNonNull(datasource, DATASOURCE_NOT_NULL);
        this.reportFile = Objects.requireNonNull(reportFile, REPORTFILE_NOT_NULL);
        this.objectMapper = Objects.isNull(objectMapper) ? createObjectMapper() : objectMapper;
    }

    @Override
    public ReportDatasource getDatasource() {
        return this.datasource;
    }

    @Override
    public File getReportFile() {
        return this.reportFile;
    }

    @Override
    @SneakyThrows
    public InputStream exportStream(ReportFormat format) {
        // SneakyThrows lets the IOException from the temporary file escape without being declared.
        return exportToTempFileStream(format);
    }

    private InputStream exportToTempFileStream(ReportFormat format) throws IOException {
        // The suffix is the lowercased enum name, so PDF yields a file such as "report-123.pdf"
        // and XLS_DATA_ONLY one ending in ".xls_data_only".
        var tempFile = File.createTempFile("report-", "." + format.name().toLowerCase());
        try (var fos = new FileOutputStream(tempFile)) {
            exportToOutputStream(format, fos);
        } catch (Exception e) {
            // A failed export removes the partial file before rethrowing, so no temporary file is
            // left behind on error.
            tempFile.delete();
            throw e;
        }
        // O arquivo temporário é removido ao fechar o stream devolvido
        return new FilterInputStream(new FileInputStream(tempFile)) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    // When the delete fails, the file is scheduled for removal at JVM exit
                    // instead.
                    if (!tempFile.delete()) {
                        tempFile.deleteOnExit();
                    }
                }
            }
        };
    }

    private void exportToOutputStream(ReportFormat format, OutputStream outputStream) {
        var mainReport = loadReport(this.reportFile)
                .orElseThrow(() -> new ReportNotFound("Não foi possível carregar o arquivo de relatório"));

        // The dataset is resolved before the try block, so a missing or unsupported dataset raises
        // a plain JRException instead of ReportError and skips the finally cleanup.
        var rawDataset = this.datasource.getDatasets().get(ReportDatasets.MAIN_DATASET);
        Map<String, Object> reportParams = buildReportParams();
        var jrDataSource = resolveJRDataSource(rawDataset);
        var virtualizer = createVirtualizer();

        try {
            // Reads SUBREPORT_DIR from the parameters, so it must run after buildReportParams and
            // before filling.
            compileSubReports(mainReport, reportParams);
            reportParams.put(JRParameter.REPORT_VIRTUALIZER, virtualizer);

            // The fill pulls every record from the data source; with the virtualizer set, pages
            // past the memory limit go to disk.
            var jasperPrint = JasperFillManager.fillReport(mainReport, reportParams, jrDataSource);
            runExporter(format, jasperPrint, outputStream);

        } catch (JRException e) {
            // Only JRException is logged and wrapped in ReportError, with the format in the
            // message; runtime failures pass through unchanged.
            log.error("Erro ao exportar relatório {} [{}]. Erro: {}", format, ReportDatasets.MAIN_DATASET, e.getMessage(), e);
            throw new ReportError(String.format("Erro ao exportar relatório %s. %s", format, e.getMessage()), e);
        } finally {
            // Runs on success and failure alike, so a JDBC ResultSet dataset is always closed once
            // the fill was attempted.
            closeResultSetIfNeeded(rawDataset);
            // Libera os arquivos temporários de paginação do virtualizador.
            virtualizer.cleanup();
        }
    }

    /** Executa a estratégia de exportação correspondente ao formato via registro (Strategy/Map). */
    @SneakyThrows
    private void runExporter(ReportFormat format, JasperPrint jasperPrint, OutputStream outputStream) {
        // A format with no registered strategy fails with UnsupportedOperationException; a
        // JRException thrown by the strategy is rethrown unchecked but is still caught by the
        // JRException handler of the caller at runtime.
        var strategy = EXPORTERS.get(format);
        if (strategy == null) {
            throw new UnsupportedOperationException("Formato de exportação não suportado pelo Jasper: " + format);
        }
        strategy.run(jasperPrint, outputStream);
    }

    /**
     * Builds the format → exporter registry once, in an EnumMap wrapped as unmodifiable so it
     * cannot change after class initialization.
     */
    private static Map<ReportFormat, JasperExportStrategy> buildExporters() {
        Map<ReportFormat, JasperExportStrategy> map = new EnumMap<>(ReportFormat.class);

        map.put(ReportFormat.PDF, JasperExportManager::exportReportToPdfStream);
        // CSV, TXT and RTF use a writer-based output because they produce text, while DOCX, ODT,
        // ODS, XLS and XLSX use a raw output stream.
        map.put(ReportFormat.CSV, (jp, os) -> {
            var exporter = new JRCsvExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleWriterExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.TXT, (jp, os) -> {
            var exporter = new JRTextExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleWriterExporterOutput(os));
            var config = new SimpleTextReportConfiguration();
            // The text exporter maps page coordinates to a character grid using these cell sizes;
            // a 600-pixel-wide page becomes 600 / 6 = 100 columns.
            config.setCharWidth(6f);
            config.setCharHeight(10f);
            exporter.setConfiguration(config);
            exporter.exportReport();
        });
        map.put(ReportFormat.RTF, (jp, os) -> {
            var exporter = new JRRtfExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleWriterExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.XML, (jp, os) -> {
            var exporter = new JRXmlExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleXmlExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.HTML, (jp, os) -> {
            var exporter = new HtmlExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleHtmlExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.DOCX, (jp, os) -> {
            var exporter = new JRDocxExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.ODT, (jp, os) -> {
            var exporter = new JROdtExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.ODS, (jp, os) -> {
            var exporter = new JROdsExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.XLS, (jp, os) -> {
            var exporter = new JRXlsExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(os));
            exporter.exportReport();
        });
        map.put(ReportFormat.XLSX, (jp, os) -> {
            var exporter = new JRXlsxExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(os));
            exporter.exportReport();
        });
        // Uses the same XLS exporter, configured for data: all pages on one sheet, cell types
        // detected from values, no graphics, empty row spacing removed and no white background.
        map.put(ReportFormat.XLS_DATA_ONLY, (jp, os) -> {
            var exporter = new JRXlsExporter();
            exporter.setExporterInput(new SimpleExporterInput(jp));
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(os));
            var config = new SimpleXlsReportConfiguration();
            config.setOnePagePerSheet(Boolean.FALSE);
            config.setDetectCellType(Boolean.TRUE);
            config.setIgnoreGraphics(Boolean.TRUE);
            config.setRemoveEmptySpaceBetweenRows(Boolean.TRUE);
            config.setWhitePageBackground(Boolean.FALSE);
            exporter.setConfiguration(config);
            exporter.exportReport();
        });

        return Collections.unmodifiableMap(map);
    }

    @SneakyThrows
    private JRDataSource resolveJRDataSource(Object rawDataset) {
        // Checks run in this order and the first match wins; null or any other type ends in a
        // JRException naming the class or "null".
        if (rawDataset instanceof ResultSet resultSet) {
            return new JRResultSetDataSource(resultSet);
        }
        if (rawDataset instanceof StreamingDataset<?> streamingDataset) {
            return new StreamingDatasetJRDataSource<>(streamingDataset, objectMapper);
        }
        if (rawDataset instanceof Dataset<?> dataset) {
            // An in-memory Dataset is serialized whole to JSON with the configured ObjectMapper
            // and read back by the JSON data source.
            return new DatasetJRDataSource<>(dataset.getRecords(), objectMapper);
        }
        throw new JRException("Tipo de dataset não suportado: "
                + (rawDataset != null ? rawDataset.getClass().getName() : "null"));
    }

    private void closeResultSetIfNeeded(Object rawDataset) {
        if (rawDataset instanceof ResultSet resultSet) {
            // JdbcUtils closes quietly, so a failing close does not hide the exception of the
            // export itself.
            JdbcUtils.closeResultSet(resultSet);
        }
    }

    private Map<String, Object> buildReportParams() {
        // Parameters go into a copy, so the SUBREPORT_DIR and virtualizer entries never reach the
        // datasource's map; a caller value for SUBREPORT_DIR is overwritten.
        Map<String, Object> reportParams = new HashMap<>(this.datasource.getParamsAsMap());
        // Absolute parent folder with a trailing separator, e.g. "reports/Recibo.jrxml" becomes
        // "/app/reports/", so report expressions can append subreport file names directly.
        var reportsPath = this.reportFile.getAbsoluteFile().getParentFile().getAbsolutePath().concat(File.separator);
        reportParams.put(SUBREPORT_DIR_PARAM, reportsPath);
        return reportParams;
    }

    private JRFileVirtualizer createVirtualizer() {
        return new JRFileVirtualizer(VIRTUALIZER_MAX_PAGES_IN_MEMORY,
                System.getProperty("java.io.tmpdir"));
    }

    @SneakyThrows(IOException.class)
    private Optional<JasperReport> loadReport(File file) {
        // The report is compiled from source on every export; other IOExceptions, such as from
        // closing the stream, are rethrown unchecked.
        try (var inputStream = new FileInputStream(file)) {
            return Optional.of(JasperCompileManager.compileReport(inputStream));
        } catch (JRException e) {
            // Compilation errors become CompileReportException and a missing file becomes
            // ReportNotFound.
            throw new CompileReportException(String.format("Erro ao compilar relatório do jasper. %s", e.getMessage()), e);
        } catch (FileNotFoundException e) {
            throw new ReportNotFound(String.format("Não foi possível encontrar o arquivo de relatório: %s", e.getMessage()), e);
        }
    }

    private void compileSubReports(JasperReport mainReport, Map<String, Object> reportParams) {
        // Relies on buildReportParams having stored this value; without it this line throws
        // NullPointerException.
        var reportsPath = reportParams.get(SUBREPORT_DIR_PARAM).toString();
        var subReportVisitor = new SubReportVisitor(reportsPath);
        JRElementsVisitor.visitReport(mainReport, subReportVisitor);

        subReportVisitor.getCompiledSubReports().forEach((key, value) -> {
            try {
                // Each compiled subreport is saved to the file name its key reports, and the first
                // save failure aborts the remaining ones.
                JRSaver.saveObject(value, key.getCompiledSubreport());
            } catch (JRException e) {
                log.error("Erro ao salvar o subrelatório compilado {} => {}", key, e.getMessage(), e);
                throw new CompileReportException(String.format("Erro ao salvar o subrelatório compilado %s. %s", key, e.getMessage()), e);
            }
        });
    }

    private ObjectMapper createObjectMapper() {
        var simpleFilterProvider = new SimpleFilterProvider();
        // With unknown filter ids allowed and no default filter set, classes annotated with an
        // unregistered JSON filter are serialized with all properties instead of failing.
        simpleFilterProvider.setFailOnUnknownId(false);

        var newObjectMapper = new ObjectMapper();
        newObjectMapper.setFilterProvider(simpleFilterProvider);
        return newObjectMapper;
    }

}
