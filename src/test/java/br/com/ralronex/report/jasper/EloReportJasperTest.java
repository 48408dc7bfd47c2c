/*
 * Tests the Jasper engine end to end. setUp copies the /jasper test reports into
 * reports/relatorios-teste, starts a non-web Spring context only to get the
 * ReportFileResolverFactory, and fills an in-memory H2 table with the same five items the
 * in-memory loaders use. Each test builds a ReportDatasource and exports Principal.jrxml through
 * exportar, and texto turns the bytes back into text so that assertions can look for rendered
 * values in order. tearDown closes the context and deletes the copied folder, so the tests depend
 * on setUp having run first.
 */
package br.com.ralronex.report.jasper;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.dataset.loader.ReportDataLoader;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.ReportFormat;
import br.com.ralronex.report.exception.CompileReportException;
import br.com.ralronex.report.exception.ReportError;
import br.com.ralronex.report.exception.ReportNotFound;
import br.com.ralronex.report.file.ReportFileResolver;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.report.file.ReportFileResolverFactoryConfig;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.zip.ZipInputStream;

import net.sf.jasperreports.engine.JRException;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.SliceImpl;
import org.springframework.util.FileSystemUtils;

class EloReportJasperTest {

    /**
     * Row type for the record and page loaders; its components share their names with the columns
     * of the H2 table, so every loader yields the same fields.
     */
    record Item(String nome, Integer valor) implements DatasetRecord {
    }

    /**
     * Five rows item0 to item4 with valor i * 100 + 100, so i = 0 gives 100 and i = 4 gives 500;
     * the expected texts below depend on these values.
     */
    private static final List<Item> ITENS = IntStream.range(0, 5).mapToObj(i -> new Item("item" + i, i * 100 + 100)).toList();
    /**
     * Relative to the working directory; tearDown removes it, then tries its parent, which
     * File.delete only removes when it is empty.
     */
    private static final Path PASTA = Path.of("reports", "relatorios-teste");
    private static final JdbcDataSource H2 = new JdbcDataSource();
    private static ConfigurableApplicationContext context;
    private static ReportFileResolverFactory arquivos;

    @BeforeAll
    static void setUp() throws Exception {
        // The reports must be in place before the context starts, because
        // resolvesOnlyExistingFiles… shows lookups under reports/<spring.application.name>.
        FileSystemUtils.copyRecursively(Path.of(EloReportJasperTest.class.getResource("/jasper").toURI()), PASTA);
        // The application name set here is what makes the resolver look in PASTA.
        context = new SpringApplicationBuilder(ReportFileResolverFactoryConfig.class).web(WebApplicationType.NONE)
                .properties("spring.application.name=relatorios-teste").run();
        arquivos = context.getBean(ReportFileResolverFactory.class);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setUp connection closes;
        // without it the table would be gone when the jdbc loaders query it.
        H2.setURL("jdbc:h2:mem:itens;DB_CLOSE_DELAY=-1");
        try (var connection = H2.getConnection(); var statement = connection.createStatement()) {
            statement.execute("create table item(nome varchar(20), valor int)");
            for (Item item : ITENS) {
                statement.execute("insert into item values ('" + item.nome() + "', " + item.valor() + ")");
            }
        }
    }

    @AfterAll
    static void tearDown() {
        context.close();
        FileSystemUtils.deleteRecursively(PASTA.toFile());
        PASTA.getParent().toFile().delete();
    }

    @ParameterizedTest
    @ValueSource(strings = {"dataset", "paginas", "jdbc", "jdbcStreaming"})
    void exportsWithRecordsParameterAndSubreport(String fonte) throws Exception {
        // os exportadores leem só o JasperPrint: cada formato uma vez, cada fonte de dados no PDF
        for (ReportFormat format : fonte.equals("dataset") ? EloReportJasper.SUPPORTED_FORMATS : Set.of(ReportFormat.PDF)) {
            // For "paginas", pages of 2 give offset 0 → item0–item1 (hasNext 2 < 5), offset 2 →
            // item2–item3 (4 < 5), offset 4 → item4 only (min(6, 5) = 5, hasNext 6 < 5 false).
            ReportDataLoader<?> loader = switch (fonte) {
                case "dataset" -> DatasetLoaders.fromRecords(ITENS, Item.class);
                case "paginas" -> DatasetLoaders.fromPages(page -> new SliceImpl<>(ITENS.subList((int) page.getOffset(),
                        Math.min((int) page.getOffset() + 2, 5)), page, page.getOffset() + 2 < 5), PageRequest.of(0, 2), Item.class);
                case "jdbc" -> DatasetLoaders.jdbc("select nome, valor from item order by valor", Map.of(), H2);
                // The named :valores parameter receives the whole list, so all five rows match, in
                // valor order.
                default -> DatasetLoaders.jdbcStreaming("select nome, valor from item where valor in (:valores) order by valor",
                        Map.of("valores", List.of(100, 200, 300, 400, 500)), H2, 2);
            };
            // The main dataset is registered as "main" and the title parameter titulo as "Vendas";
            // the assertions expect both in the output.
            var datasource = ReportDatasource.builder().add("main", loader).param(Param.of("titulo", "Vendas")).build();

            // containsSubsequence checks order, so each "sub itemN" must come after its own item
            // and before the next one.
            assertThat(texto(format, exportar(arquivos.fromFile("Principal.jrxml"), datasource, format)))
                    .as(fonte + " " + format)
                    .containsSubsequence("Vendas", "item0", "100", "sub item0", "item1", "200", "sub item1", "item4", "500", "sub item4");
        }
    }

    @Test
    void refusesMissingOrBrokenFilesAndUnsupportedDatasetsAndFormats(@TempDir Path semSubrelatorio) throws Exception {
        var itens = ReportDatasource.builder().add("main", DatasetLoaders.fromRecords(ITENS, Item.class)).build();
        // A truncated jrxml written into PASTA, so the factory resolves it and the failure comes
        // from compilation.
        Files.writeString(PASTA.resolve("Quebrado.jrxml"), "<jasperReport");
        // Principal.jrxml copied alone to a temporary folder, without its subreport, so the
        // compile error must name Linha.jrxml.
        Files.copy(PASTA.resolve("Principal.jrxml"), semSubrelatorio.resolve("Principal.jrxml"));

        // A lambda resolver skips the factory's existence check, so the missing file is only found
        // during export and must still raise ReportNotFound.
        assertThatThrownBy(() -> exportar(() -> new File("nao-existe.jrxml"), itens, ReportFormat.PDF))
                .isInstanceOf(ReportNotFound.class);
        assertThatThrownBy(() -> exportar(arquivos.fromFile("Quebrado.jrxml"), itens, ReportFormat.PDF))
                .isInstanceOf(CompileReportException.class);
        assertThatThrownBy(() -> exportar(() -> semSubrelatorio.resolve("Principal.jrxml").toFile(), itens, ReportFormat.PDF))
                .isInstanceOf(CompileReportException.class).hasMessageContaining("Linha.jrxml");
        // A loader that returns a String instead of records must fail with a JRException naming
        // the class.
        assertThatThrownBy(() -> exportar(arquivos.fromFile("Principal.jrxml"),
                ReportDatasource.builder().add("main", () -> "texto").build(), ReportFormat.PDF))
                .isInstanceOf(JRException.class).hasMessageContaining("java.lang.String");
        // titulo given an Integer instead of the String the other tests pass must raise
        // ReportError naming the parameter.
        assertThatThrownBy(() -> exportar(arquivos.fromFile("Principal.jrxml"),
                ReportDatasource.builder().add("main", DatasetLoaders.fromRecords(ITENS, Item.class)).param(Param.of("titulo", 2024)).build(),
                ReportFormat.PDF))
                .isInstanceOf(ReportError.class).hasMessageContaining("titulo");
        // DOC is reported as unsupported, and exporting to it must throw rather than produce
        // bytes.
        assertThat(EloReportFactory.jasper().supports(ReportFormat.DOC)).isFalse();
        assertThatThrownBy(() -> exportar(arquivos.fromFile("Principal.jrxml"), itens, ReportFormat.DOC))
                .isInstanceOf(UnsupportedOperationException.class);
    }

    @Test
    void resolvesOnlyExistingFilesInsideTheApplicationsReportsFolder() {
        // A resolved file lives under ./reports/<application name>.
        assertThat(arquivos.fromFile("Principal.jrxml").resolve())
                .isEqualTo(new File("./reports/relatorios-teste/Principal.jrxml")).isFile();
        // Blank, null, absent and a path climbing out of the folder each fail in fromFile itself,
        // before any export.
        Arrays.asList(" ", null, "Nenhum.jrxml", "../../pom.xml").forEach(nome ->
                assertThatThrownBy(() -> arquivos.fromFile(nome)).as(nome).isInstanceOf(ReportNotFound.class));
    }

    private static byte[] exportar(ReportFileResolver arquivo, ReportDatasource datasource, ReportFormat format) {
        // Builds a new report for each call, so the cases share no state beyond the copied files.
        return EloReportFactory.jasper().reportFile(arquivo).setReportDatasource(datasource).build().export(format);
    }

    /**
     * Reduces each format to searchable text. PDF pages are numbered from 1, spreadsheet cells
     * each go on their own line, and ODT/ODS are zip files whose content.xml is appended as raw
     * XML, where the values still appear in document order. Any other format is read as UTF-8
     * text.
     */
    private static String texto(ReportFormat format, byte[] bytes) throws Exception {
        var texto = new StringBuilder();
        switch (format) {
            case PDF -> {
                var reader = new PdfReader(bytes);
                for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                    texto.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
                }
            }
            case XLS, XLS_DATA_ONLY, XLSX -> {
                try (var workbook = WorkbookFactory.create(new ByteArrayInputStream(bytes))) {
                    workbook.forEach(sheet -> sheet.forEach(row -> row.forEach(cell ->
                            texto.append(new DataFormatter().formatCellValue(cell)).append('\n'))));
                }
            }
            case DOCX -> texto.append(new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(bytes))).getText());
            case ODT, ODS -> {
                try (var zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                    for (var entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        if (entry.getName().equals("content.xml")) {
                            texto.append(new String(zip.readAllBytes(), UTF_8));
                        }
                    }
                }
            }
            default -> texto.append(new String(bytes, UTF_8));
        }
        return texto.toString();
    }

}
