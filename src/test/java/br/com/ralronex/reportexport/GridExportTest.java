/*
 * Tests the grid exporter enabled by @EnableReportExporter, in a context booted with
 * ralronex.report.maximo-registros=3. Each test fills a ReportParam through param, passes it to
 * BaseExport.toExport and reads what was written to its mock response. When toExport returns a
 * view, lines renders it through the Thymeleaf resolver into that same response first. lines then
 * rewrites each format as one text line per row with cells joined by ';', so one set of expected
 * strings covers most types.
 */
package br.com.ralronex.reportexport;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.reportexport.exporter.BaseExport;
import br.com.ralronex.reportexport.exporter.ReportParam;
import br.com.ralronex.reportexport.exporter.TypeReport;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.StreamSupport;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;
import org.thymeleaf.spring5.view.ThymeleafViewResolver;

/**
 * The cap of 3 records is what followsTheRulesOfTheExport expects in getMaxRecord and in the
 * truncation warning.
 */
@SpringBootTest(classes = GridExportTest.App.class, properties = "ralronex.report.maximo-registros=3")
class GridExportTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableReportExporter
    static class App {
    }

    @Getter
    @AllArgsConstructor
    public static class Item {
        private String nome;
        private BigDecimal valor;
        private LocalDate data;
        private LocalDateTime criadoEm;

        /**
         * A getter with no backing field; exportsAPageInEveryType asks for it as the field
         * "dobro", e.g. 1234.5 × 2 = 2469.0.
         */
        public BigDecimal getDobro() {
            return valor.multiply(BigDecimal.valueOf(2));
        }
    }

    private static final String FIELDS = "nome;valor;data;criadoEm";

    /**
     * valor sums to 1234.5 + 10 = 1244.5 and dobro to 2469.0 + 20 = 2489.0, the totals checked
     * below.
     */
    private final List<Item> items = List.of(
            new Item("Alfa", new BigDecimal("1234.5"), LocalDate.of(2024, 3, 5), LocalDateTime.of(2024, 3, 5, 14, 30, 15)),
            new Item("Beta", BigDecimal.TEN, LocalDate.of(2024, 12, 31), LocalDateTime.of(2024, 12, 31, 8, 0)));

    @Autowired
    private BaseExport baseExport;

    @Autowired
    private ThymeleafViewResolver thymeleafViewResolver;

    @Test
    void exportsAPageInEveryType() throws Throwable {
        // Each type gets a fresh param, and so a fresh mock response, so outputs do not mix
        // between iterations.
        for (TypeReport type : TypeReport.values()) {
            boolean html = type == TypeReport.HTML;
            ReportParam param = param(type.name().toLowerCase(), "nome;valor;dobro;data;criadoEm");
            param.setHeaderFields("Nome,Valor,Dobro,Data,Criado em");
            param.setSumFields(html ? "valor,dobro" : "valor");
            param.setPage(new PageImpl<>(items));
            ModelAndView view = baseExport.toExport(param);
            List<String> lines = lines(type, view, param);

            // Two items are under the cap of 3, so no line may start with the "Excedeu" warning.
            assertThat(lines).as(type.name())
                    .containsSubsequence("Prefeitura", "Relatório de itens", "Itens ativos")
                    .contains("Gerado em: 01/02/2024 10:00:00")
                    .noneMatch(line -> line.startsWith("Excedeu"));
            if (html) {
                // HTML writes raw values (BigDecimal text, ISO dates) and a sums row with blank
                // non-summed cells: 1244.50 and 2489.00.
                assertThat(lines).containsSubsequence("Nome;Valor;Dobro;Data;Criado em",
                        "Alfa;1234.5;2469.0;2024-03-05;2024-03-05T14:30:15", "Beta;10;20;2024-12-31;2024-12-31T08:00",
                        ";1244.50;2489.00; ;");
            } else if (type == TypeReport.PDF) {
                // the PDF text joins a row's cells with spaces and wraps the long ones; only the PDF writes the sums row
                assertThat(String.join(" ", lines)).contains("Alfa 1.234,50 2.469,00 05/03/2024 05/03/2024 14:30:15 "
                        + "Beta 10,00 20,00 31/12/2024 31/12/2024 08:00:00");
            } else {
                // The other types format numbers with '.' for thousands and ',' for decimals, and
                // dates as dd/MM/yyyy.
                assertThat(lines).as(type.name()).containsSubsequence("Nome;Valor;Dobro;Data;Criado em",
                        "Alfa;1.234,50;2.469,00;05/03/2024;05/03/2024 14:30:15", "Beta;10,00;20,00;31/12/2024;31/12/2024 08:00:00");
            }
            if (type == TypeReport.PDF) {
                assertThat(lines).endsWith("1.244,50");
            }
        }
    }

    @Test
    void followsTheRulesOfTheExport() throws Throwable {
        ReportParam full = param("CSV", FIELDS);
        Item aspas = new Item("Gama; \"G\"", BigDecimal.ONE, null, null);
        // Three rows in the page but a total of 7, which is above the cap, so the warning line
        // comes first and maxRecord becomes 3.
        full.setPage(new PageImpl<>(List.of(items.get(0), aspas, items.get(0)), PageRequest.of(0, 3), 7));
        baseExport.toExport(full);
        assertThat(full.getMaxRecord()).isEqualTo(3);
        // The value holding ';' and quotes is wrapped in quotes with the inner quotes doubled, and
        // the null dates come out as blank cells.
        assertThat(lines(TypeReport.CSV, null, full)).containsSubsequence(
                "Excedeu número máximo de registros, listando os primeiros 3 registros.",
                "nome;valor;data;criadoEm", "Alfa;1.234,50;05/03/2024;05/03/2024 14:30:15", "\"Gama; \"\"G\"\"\";1,00; ;");

        ReportParam planilha = param("XLS", FIELDS);
        // A title with '/', '[' and ']', characters sheet names do not accept, must still appear
        // in the sheet's content.
        planilha.setReportTitle("Receitas/Despesas de 2024 [consolidado]");
        planilha.setPage(new PageImpl<>(items));
        baseExport.toExport(planilha);
        assertThat(lines(TypeReport.XLS, null, planilha)).contains("Receitas/Despesas de 2024 [consolidado]");

        List<Item> all = IntStream.range(0, 5).mapToObj(i -> new Item("i" + i, BigDecimal.ONE, null, null)).toList();
        List<Pageable> asked = new ArrayList<>();
        ReportParam supplied = param("TXT", "nome;valor");
        supplied.setInitialPageable(PageRequest.of(0, 2));
        // Five items served 2 per page: page 0 → i0–i1, 1 → i2–i3, 2 → i4. The exporter asks for
        // exactly these three pages, and all five rows are written even though the cap is 3.
        supplied.setPageSupplier(pageable -> {
            asked.add(pageable);
            int from = (int) pageable.getOffset();
            return new PageImpl<>(all.subList(from, Math.min(from + 2, all.size())), pageable, all.size());
        });
        baseExport.toExport(supplied);
        assertThat(asked).extracting(Pageable::getPageNumber).containsExactly(0, 1, 2);
        assertThat(lines(TypeReport.TXT, null, supplied)).endsWith("nome;valor", "i0;1,00", "i1;1,00", "i2;1,00",
                "i3;1,00", "i4;1,00");
        // A LocalDate value that is already formatted text is returned unchanged.
        assertThat(ReportParam.setMask("LocalDate", "31/12/2024")).isEqualTo("31/12/2024");

        // Neither a page nor a page supplier was set.
        assertThatThrownBy(() -> baseExport.toExport(param("PDF", FIELDS)))
                .hasMessage("É obrigatório especificar Page ou PageSupplier.");
        // ODT is not among the accepted types, and the message lists them.
        assertThatThrownBy(() -> baseExport.toExport(param("ODT", FIELDS)))
                .hasMessage("Apenas os tipos (PDF, CSV, XLS, TXT, HTML, RTF, DOC) estão disponíveis para exportação!");
    }

    /**
     * A fixed horaGeracao keeps the "Gerado em" line predictable.
     */
    private ReportParam param(String type, String fields) {
        ReportParam param = new ReportParam();
        param.setRequest(new MockHttpServletRequest());
        param.setResponse(new MockHttpServletResponse());
        param.setReportType(type);
        param.setClazzDTO(Item.class);
        param.setFields(fields);
        param.setNomeEntidade("Prefeitura");
        param.setReportTitle("Relatório de itens");
        param.setReportSubTitle("Itens ativos");
        param.setHoraGeracao("01/02/2024 10:00:00");
        return param;
    }

    /** The text of the export, one line per row, its cells joined by ';'. */
    private List<String> lines(TypeReport type, ModelAndView view, ReportParam param) throws Exception {
        // param always sets a MockHttpServletResponse, so the cast holds.
        MockHttpServletResponse response = (MockHttpServletResponse) param.getResponse();
        if (view != null) {
            thymeleafViewResolver.resolveViewName(view.getViewName(), Locale.getDefault())
                    .render(view.getModel(), param.getRequest(), response);
        }
        byte[] bytes = response.getContentAsByteArray();
        String body = response.getContentAsString(StandardCharsets.UTF_8);
        // Only page 1 of a PDF and the first XLS sheet are read. For HTML, adjacent cell tags
        // become ';' before all tags are dropped, e.g. "<td>Alfa</td> <td>10</td>" → "Alfa;10".
        // CSV loses the ';' at line ends. Other types treat runs of two or more spaces, and
        // trailing spaces, as cell breaks.
        String text = switch (type) {
            case PDF -> new PdfTextExtractor(new PdfReader(bytes)).getTextFromPage(1);
            case XLS -> StreamSupport.stream(WorkbookFactory.create(new ByteArrayInputStream(bytes)).getSheetAt(0)
                    .spliterator(), false).map(row -> StreamSupport.stream(row.spliterator(), false)
                    .map(new DataFormatter()::formatCellValue).collect(Collectors.joining(";")))
                    .collect(Collectors.joining("\n"));
            case HTML -> body.replaceAll("</t[dh]>\\s*<t[dh]>", ";").replaceAll("<[^>]+>", "");
            case CSV -> body.replaceAll(";\\R", "\n");
            default -> body.replaceAll("(?m) {2,}| +$", ";").replaceAll(";\\R", "\n");
        };
        // Lines are stripped and blank ones dropped, so layout padding and empty rows never reach
        // the assertions.
        return Arrays.stream(text.split("\\R")).map(String::strip).filter(line -> !line.isEmpty()).toList();
    }

}
