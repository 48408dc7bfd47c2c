/*
 * Compiles the subreports found while a JasperReports visitor walks a report. Each visited
 * subreport element becomes a SubReportInfo built from the element and the base path, its JRXML
 * file is compiled, and the result is stored under that info. A compile error propagates as
 * CompileReportException, so callers read the map once the visit finishes.
 */
package br.com.ralronex.report.jasper;

import br.com.ralronex.report.exception.CompileReportException;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRSubreport;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRVisitorSupport;

public class SubReportVisitor extends JRVisitorSupport {

    /**
     * Filled only by visitSubreport; the getter hands back this same mutable instance, not a copy.
     */
    private final Map<SubReportInfo, JasperReport> subReports = new HashMap<>();
    private final String jasperPath;

    public SubReportVisitor(String jasperPath) {
        this.jasperPath = jasperPath;
    }

    public void visitSubreport(JRSubreport subreport) {
        SubReportInfo subReportInfo = new SubReportInfo(subreport, jasperPath);
        Optional<JasperReport> compiledJasper = compile(subReportInfo);

        if (compiledJasper.isPresent()) {
            subReports.put(subReportInfo, compiledJasper.get());
        }
    }

    private Optional<JasperReport> compile(SubReportInfo subReportInfo) {
        try {
            JasperReport compiledReport = JasperCompileManager.compileReport(subReportInfo.getJRXMLFilepath());
            // A null result becomes an empty Optional, so the caller skips it.
            return Optional.ofNullable(compiledReport);
        } catch (JRException e) {
            // The JRException's own text is appended to the message.
            throw new CompileReportException(String.format("Não foi possível compilar o subrelatório '%s'. %s", subReportInfo.getJRXMLFilename(), e));
        }
    }


    public Map<SubReportInfo, JasperReport> getCompiledSubReports() {
        return subReports;
    }
}
