/*
 * Non-instantiable entry point whose static methods each return a new builder of the matching
 * report implementation.
 */
package br.com.ralronex.report;

import br.com.ralronex.report.crystal.EloReportCrystalBuilder;
import br.com.ralronex.report.jasper.EloReportJasperBuilder;

public final class EloReportFactory {

	private EloReportFactory() {
	}

	public static EloReportBuilder crystal() {
		return new EloReportCrystalBuilder();
	}

	public static EloReportBuilder jasper() {
		return new EloReportJasperBuilder();
	}

}
