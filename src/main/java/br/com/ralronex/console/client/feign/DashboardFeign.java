/*
 * Feign client for a tenant's dashboard data on the console API. Every call takes the same Periodo
 * query parameter and tenant path segment. Each returns either a summary DTO or a list of
 * statistics for one chart.
 */
package br.com.ralronex.console.client.feign;

import br.com.ralronex.console.client.config.ConsoleAuthenticationConfiguration;
import br.com.ralronex.console.dto.EstatisticaPeriodoDTO;
import br.com.ralronex.console.dto.EstatisticaUsuarioDTO;
import br.com.ralronex.console.dto.Periodo;
import br.com.ralronex.console.dto.ResumoDashboardDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "console-dashboard", url = "${ralronex.console-api:http://localhost:8888}/api/dashboard", configuration = ConsoleAuthenticationConfiguration.class)
public interface DashboardFeign {

    /**
     * Every method here takes periodo first and tenant second; the name in each annotation, not
     * the argument position, sends them to the query string and the path.
     */
    @GetMapping("/{tenant}/resumo")
    ResumoDashboardDTO getResumoDashboard(@RequestParam("periodo") Periodo periodo, @PathVariable("tenant") String tenant);

    @GetMapping("/{tenant}/nivel")
    List<EstatisticaUsuarioDTO> getGraficoNivel(@RequestParam("periodo") Periodo periodo, @PathVariable("tenant") String tenant);

    @GetMapping("/{tenant}/provider")
    List<EstatisticaUsuarioDTO> getGraficoProvedor(@RequestParam("periodo") Periodo periodo, @PathVariable("tenant") String tenant);

    /**
     * This chart and the acesso chart return per-period rows (EstatisticaPeriodoDTO), while nivel
     * and provider return per-user rows (EstatisticaUsuarioDTO).
     */
    @GetMapping("/{tenant}/cadastro")
    List<EstatisticaPeriodoDTO> getGraficoCadastro(@RequestParam("periodo") Periodo periodo, @PathVariable("tenant") String tenant);

    @GetMapping("/{tenant}/acesso")
    List<EstatisticaPeriodoDTO> getGraficoAcesso(@RequestParam("periodo") Periodo periodo, @PathVariable("tenant") String tenant);
}
