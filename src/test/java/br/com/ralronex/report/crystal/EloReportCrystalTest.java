/*
 * Renders the vendas.rpt Crystal report from the test resources and checks the exported output as
 * text. The main table "Vendas" is filled from records, and the "Linhas" table of the "Itens"
 * subreport is filled from whatever object its loader returns, usually a ResultSet from an
 * in-memory H2 table. The tests check every supported format, how parameters are filled, and which
 * failures raise errors. They also check that non-matching data is only skipped with a log line.
 */
package br.com.ralronex.report.crystal;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.dataset.loader.ReportDataLoader;
import br.com.ralronex.fluent.param.HashMapParamsLoader;
import br.com.ralronex.report.EloReportBuilder;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.ReportFormat;
import br.com.ralronex.report.exception.DatasetNotFoundException;
import br.com.ralronex.report.exception.IncorrectParameterTypeError;
import br.com.ralronex.report.file.ReportFileResolverFactory;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class EloReportCrystalTest {

    record Venda(String cliente, BigDecimal valor, LocalDate data) implements DatasetRecord {
    }

    private static final ReportDataLoader<?> VENDAS = DatasetLoaders.fromRecords(List.of(
            new Venda("Ana", new BigDecimal("10.50"), LocalDate.of(2024, 1, 31)),
            new Venda("Bruno", new BigDecimal("7"), LocalDate.of(2024, 2, 1))), Venda.class);

    private static Connection h2;

    @BeforeAll
    static void database() throws Exception {
        // Without DB_CLOSE_DELAY, the in-memory "crystal" database lives only while this
        // connection is open, so it is kept in a static field and closed after all tests.
        h2 = DriverManager.getConnection("jdbc:h2:mem:crystal");
        h2.createStatement().execute("create table item(produto varchar(20), qtd int);"
                + "insert into item values ('caneta', 3), ('lapis', 12)");
    }

    @AfterAll
    static void closeDatabase() throws Exception {
        h2.close();
    }

    /**
     * A fresh ResultSet is needed for each export, because the report closes the one it consumes.
     */
    private static ResultSet itens() throws Exception {
        return h2.createStatement().executeQuery("select produto, qtd from item order by produto");
    }

    /**
     * linhas is typed as Object and passed through a lambda loader. This lets a test hand the
     * subreport a ResultSet, a String or any other value.
     */
    private static EloReportBuilder crystal(ReportDataLoader<?> vendas, Object linhas, Map<String, Object> params) throws Exception {
        return crystal(ReportDatasource.builder()
                .add("Vendas", vendas)
                .add("Linhas", "Itens", () -> linhas)
                .params(HashMapParamsLoader.of(params))
                .build());
    }

    private static EloReportBuilder crystal(ReportDatasource datasource) throws Exception {
        // The resolver takes a file-system folder, so the classpath resource is converted to a
        // path.
        String folder = Path.of(EloReportCrystalTest.class.getResource("/crystal").toURI()).toString();
        return EloReportFactory.crystal()
                .reportFile(new ReportFileResolverFactory(folder).fromFile("vendas.rpt"))
                .setReportDatasource(datasource);
    }

    private static String csv(EloReportBuilder builder) {
        return new String(builder.build().export(ReportFormat.CSV), StandardCharsets.UTF_8);
    }

    @Test
    void exportsMainAndSubreportTablesAndParametersInEveryFormat() throws Exception {
        for (ReportFormat format : List.of(ReportFormat.PDF, ReportFormat.RTF, ReportFormat.DOC, ReportFormat.DOCX,
                ReportFormat.CSV, ReportFormat.XLS, ReportFormat.XLSX, ReportFormat.XLS_DATA_ONLY)) {
            ResultSet linhas = itens();
            EloReportBuilder builder = crystal(VENDAS, linhas, Map.of("titulo", "Mensal"));
            assertThat(builder.supports(format)).isTrue();
            byte[] bytes = builder.build().export(format);

            String text;
            // XLS-family output is parsed with POI, and each row's cells are joined with " | ".
            // Every cell is read as a string.
            if (format.name().startsWith("XLS")) {
                try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(bytes))) {
                    text = StreamSupport.stream(workbook.getSheetAt(0).spliterator(), false)
                            .map(row -> StreamSupport.stream(row.spliterator(), false).map(Cell::getStringCellValue)
                                    .collect(Collectors.joining(" | ")))
                            .collect(Collectors.joining("\n"));
                }
            } else {
                // ISO-8859-1 maps every byte to one character, so binary PDF or RTF output can be
                // searched without decoding errors. The check that follows matches each format's
                // leading bytes.
                text = new String(bytes, StandardCharsets.ISO_8859_1);
                assertThat(text).as(format.name()).startsWith(
                        format == ReportFormat.PDF ? "%PDF-" : format == ReportFormat.CSV ? "\"cliente\"," : "{\\rtf1");
                // Turning CSV separators and "name=value" pairs into " | " gives every format the
                // same shape as the spreadsheet rows, so one list of expected fragments serves
                // them all.
                text = text.replace("\",\"", " | ").replace("\"", "").replace("=", " | ");
            }
            // The main table's headers are the record field names. Dates print as dd/MM/yyyy, the
            // subreport's column headers come out upper case, and "Itens:ativo" is a parameter of
            // the subreport.
            assertThat(text).as(format.name()).contains("cliente | valor | data",
                    "Ana | 10.50 | 31/01/2024", "Bruno | 7 | 01/02/2024",
                    "PRODUTO | QTD", "caneta | 3", "lapis | 12", "titulo | Mensal", "Itens:ativo | true");
            // The exported ResultSet must be closed after every format, not only the first.
            assertThat(linhas.isClosed()).as(format.name()).isTrue();
        }
    }

    @Test
    void fillsParametersByTheirRules() throws Exception {
        // An empty "fim" is expected to come out as the current date, so the expected text is
        // computed at run time.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        String out = csv(crystal(VENDAS, itens(),
                Map.of("titulo", "Mensal", "inicio", "15/03/2024", "fim", "", "Pm-usuario", 42)));

        // The report receives only titulo, inicio, fim and Pm-usuario. moeda, obs and total still
        // appear with the values listed, and Pm-usuario does not appear in the output at all.
        assertThat(out).contains("\"titulo\",\"Mensal\"\n", "\"moeda\",\"12.50\"\n", "\"obs\",\"\"\n",
                "\"inicio\",\"15/03/2024\"\n", "\"fim\",\"" + today, "\"total\",\"0\"\n", "\"Itens:ativo\",\"true\"\n")
                .doesNotContain("Pm-usuario");
    }

    @Test
    void refusesMistypedParametersAndUnsupportedFormatsAndSkipsTablesOfOtherData(CapturedOutput log) throws Exception {
        ResultSet linhas = itens();
        // Both mistyped values are reported in one error, whose message names total and ativo. The
        // ResultSet is closed even though the export fails.
        assertThatThrownBy(() -> crystal(VENDAS, linhas, Map.of("total", "abc", "ativo", "sim")).build().export(ReportFormat.PDF))
                .isInstanceOf(IncorrectParameterTypeError.class)
                .hasMessageContainingAll("total", "ativo");
        assertThat(linhas.isClosed()).isTrue();

        // A list of plain strings and a bare string match neither table, so both tables are
        // skipped with a log line. titulo, which is not passed, appears as "Padrão".
        String out = csv(crystal(() -> List.of("sem tipo"), "texto", Map.of()));
        assertThat(out).startsWith("\"titulo\",\"Padrão\"\n").doesNotContain("sem tipo", "texto");
        assertThat(log).contains("Não foi encontrado Dataset a tabela 'Vendas' para o relatório principal",
                "Não foi encontrado Dataset a tabela 'Linhas' do subrelatório 'Itens'.");

        // Leaving out the "Linhas" dataset entirely is an error at export time, unlike supplying
        // data that does not fit.
        EloReportBuilder semLinhas = crystal(ReportDatasource.builder().add("Vendas", VENDAS).build());
        assertThatThrownBy(() -> semLinhas.build().export(ReportFormat.CSV)).isInstanceOf(DatasetNotFoundException.class);

        EloReportBuilder builder = crystal(VENDAS, "", Map.of());
        // supports already reports HTML as unavailable, and export agrees by throwing an
        // UnsupportedOperationException whose message names the format.
        assertThat(builder.supports(ReportFormat.HTML)).isFalse();
        assertThatThrownBy(() -> builder.build().export(ReportFormat.HTML))
                .isInstanceOf(UnsupportedOperationException.class).hasMessageContaining("HTML");
    }

}
