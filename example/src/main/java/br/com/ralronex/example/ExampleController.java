/*
 * Spring MVC controller with four GET endpoints. Two of them render the same two fixed entries:
 * one as a grid export whose type comes from the path, the other as a Jasper report returned as
 * raw bytes. The other two pass a path value straight to a console client and write its DTO as the
 * body. Every collaborator comes in through the constructor Lombok generates for the final fields.
 */
package br.com.ralronex.example;

import br.com.ralronex.console.client.ConsoleClient;
import br.com.ralronex.console.client.feign.GrupoFeignClient;
import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.GrupoDTO;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.ReportFormat;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.reportexport.exporter.BaseExport;
import br.com.ralronex.reportexport.exporter.ReportParam;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageImpl;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * One endpoint for each part: grid export, Jasper report, console look-up, console Feign client.
 */
@Controller
@RequiredArgsConstructor
public class ExampleController {

    /**
     * Shared by the grid and the Jasper endpoint; List.of makes the list unmodifiable.
     */
    private static final List<Lancamento> LANCAMENTOS = List.of(
            new Lancamento("Aluguel", new BigDecimal("1500.00"), LocalDate.of(2024, 1, 10)),
            new Lancamento("Energia", new BigDecimal("320.45"), LocalDate.of(2024, 1, 15)));

    private final ObjectMapper objectMapper;
    private final BaseExport baseExport;
    private final ReportFileResolverFactory reportFileResolverFactory;
    private final ConsoleClient consoleClient;
    private final GrupoFeignClient grupoFeignClient;

    /**
     * Fills a ReportParam and returns the ModelAndView BaseExport builds from it. The field names
     * and header captions pair up by position: descricao with Descrição, valor with Valor, data
     * with Data. Only valor is listed for summing; for these entries it adds to 1820.45.
     */
    @GetMapping("/grid/{type}")
    public ModelAndView grid(@PathVariable String type, HttpServletRequest request, HttpServletResponse response)
            throws Throwable {
        var param = new ReportParam();
        param.setRequest(request);
        param.setResponse(response);
        param.setReportType(type);
        param.setClazzDTO(Lancamento.class);
        param.setFields("descricao,valor,data");
        param.setHeaderFields("Descrição,Valor,Data");
        param.setSumFields("valor");
        // A PageImpl built from a bare list is one page holding both entries.
        param.setPage(new PageImpl<>(LANCAMENTOS));
        param.setReportTitle("Lançamentos");
        return baseExport.toExport(param);
    }

    /**
     * Registers the entries as a dataset named main, with a titulo parameter, and loads
     * lancamentos.jrxml through the resolver factory. The result is exported in the format taken
     * from the path.
     */
    @GetMapping(value = "/jasper/{format}", produces = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    @ResponseBody
    public byte[] jasper(@PathVariable ReportFormat format) {
        var datasource = ReportDatasource.builder()
                .add("main", DatasetLoaders.fromRecords(LANCAMENTOS, Lancamento.class))
                .param(Param.of("titulo", "Lançamentos"))
                .build();
        return EloReportFactory.jasper()
                .reportFile(reportFileResolverFactory.fromFile("lancamentos.jrxml"))
                .setReportDatasource(datasource)
                .setObjectMapper(objectMapper)
                .build()
                .export(format);
    }

    @GetMapping("/console/clientes/{tenant}")
    @ResponseBody
    public ClienteDTO cliente(@PathVariable String tenant) {
        return consoleClient.findClienteByTenant(tenant);
    }

    /**
     * A path value that is not a UUID fails conversion before the client is called.
     */
    @GetMapping("/console/grupos/{id}")
    @ResponseBody
    public GrupoDTO grupo(@PathVariable UUID id) {
        return grupoFeignClient.findById(id);
    }

    /**
     * Row type for both report endpoints; its Lombok getters expose the three names the grid's
     * field list uses.
     */
    @Getter
    @AllArgsConstructor
    public static class Lancamento implements DatasetRecord {
        private String descricao;
        private BigDecimal valor;
        private LocalDate data;
    }

}
