/*
 * Declares an HTTP client for report definitions in the repository API. Its lookups select reports
 * by module list, internal report name or id, report ids, engine type and name, or a search
 * string. It also fetches report queries and their files. Most methods return plain lists, and
 * only the internal report listing is paged through EloPage.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.oxy.repository.dto.RelatorioInternoSimpleDTO;
import br.com.ralronex.oxy.repository.dto.ReportDTO;
import br.com.ralronex.oxy.repository.dto.ReportFileDTO;
import br.com.ralronex.oxy.repository.dto.ReportQueryDTO;
import br.com.ralronex.oxy.repository.enumerable.ReportEngineType;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The fallback host is localhost port 4200, the same as the query and PDF metadata clients.
 */
@FeignClient(name = "report-api", url = "${eureka-host:http://localhost:4200}/repository-api/api/report")
public interface ReportFeignClient {

    @GetMapping("/findAll-by-modulo")
    public List<ReportDTO> findAllByModulosIn(@RequestParam("modulos") List<Modulo> modulos);

    @GetMapping("/findAll-relatorio-interno")
    public List<ReportDTO> findAllRelatorioInterno(@RequestParam("modulos") List<Modulo> modulos);

    @GetMapping("/findBy-relatorio-interno")
    public List<ReportDTO> findByRelatorioInterno(@RequestParam("relatorio") String relatorio);

    @GetMapping(value = "/{id}")
    public ReportDTO findOne(@PathVariable("id") UUID id);

    /**
     * Path values are bound by name, not by argument position: calling with name "x" and modulo
     * "y" requests /report-query/y/x.
     */
    @GetMapping("/report-query/{modulo}/{name}")
    public List<ReportQueryDTO> findAllReportQueryByNameAndModulo(@PathVariable("name") String name, @PathVariable("modulo") String modulo);

    /**
     * Shares the /report-query prefix with the method above but takes a single UUID segment
     * instead of two.
     */
    @GetMapping("/report-query/{idReportQuery}")
    List<ReportFileDTO> findFilesByIdReportQuery(@PathVariable("idReportQuery") UUID idReportQuery);

    /**
     * modulo here is a single value rather than a list, descricao is declared with an empty
     * default, and paging comes from the Pageable argument.
     */
    @GetMapping("/relatorios-internos")
    EloPage<RelatorioInternoSimpleDTO> findAllRelatoriosInternosByModulo(@RequestParam("modulo") Modulo modulo, @RequestParam(value = "descricao", defaultValue = "") String descricao, Pageable pageable);

    @GetMapping("/by-ids")
    public List<ReportDTO> findAllByIds(@RequestParam(value = "reportIds") List<UUID> reportIds);

    /**
     * The internal report id is a Long here, while findOne takes a UUID.
     */
    @GetMapping("/by-relatorio-interno/{id}")
    public List<ReportDTO> findAllByIdRelatorioInterno(@PathVariable(value = "id") Long id);

    @GetMapping("/findAll-by-modulo-and-search")
    public List<ReportDTO> findAllByModulosInAndSearch(@RequestParam(value = "modulos") List<Modulo> modulos, @RequestParam(value = "search") String search);

    @GetMapping("/findAll-by-ids-and-search")
    public List<ReportDTO> findAllByIdsAndSearch(@RequestParam(value = "ids") List<UUID> ids, @RequestParam(value = "search") String search);

    /**
     * The engine type enum is sent as a query parameter next to the report name.
     */
    @GetMapping("/findAll-by-reportEngineType-and-name")
    public List<ReportDTO> findAllByEngineTypeAndReportName(@RequestParam("reportEngineType") ReportEngineType reportEngineType, @RequestParam("name") String name);

}
