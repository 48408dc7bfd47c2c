/*
 * Derives a subreport's file locations from its expression text. The constructor pulls the first
 * .jasper file name out of the expression and rebuilds both the .jrxml and .jasper paths inside
 * jasperPath. It throws IllegalArgumentException when no such name is present.
 */
package br.com.ralronex.report.jasper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import net.sf.jasperreports.engine.JRSubreport;

/**
 * The files of a subreport: the {@code .jrxml} beside the main report and the compiled {@code .jasper}
 * that the subreport expression loads.
 */
@Getter
@ToString
@EqualsAndHashCode
public class SubReportInfo {

    /**
     * Captures the base name before .jasper, stopping at quotes and slashes. For example,
     * "sub/itens.jasper" yields itens.
     */
    private static final Pattern JASPER_FILE = Pattern.compile("([^\"/\\\\]+)\\.jasper");

    private final String JRXMLFilename;
    private final String JRXMLFilepath;
    private final String compiledSubreport;

    public SubReportInfo(JRSubreport subreport, String jasperPath) {
        Matcher matcher = JASPER_FILE.matcher(subreport.getExpression().getText());
        if (!matcher.find()) {
            throw new IllegalArgumentException(
                    "Subrelatório sem arquivo .jasper na expressão: " + subreport.getExpression().getText());
        }
        String name = matcher.group(1);
        this.JRXMLFilename = name + ".jrxml";
        // Any directory in the expression is dropped. Both paths sit directly under jasperPath, so
        // itens gives jasperPath/itens.jrxml and jasperPath/itens.jasper.
        this.JRXMLFilepath = new File(jasperPath, JRXMLFilename).getPath();
        this.compiledSubreport = new File(jasperPath, name + ".jasper").getPath();
    }

}
