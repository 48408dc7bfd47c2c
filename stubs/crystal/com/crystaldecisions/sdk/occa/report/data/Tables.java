// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

/** The tables of a report, in the order of its description. */
public class Tables extends ArrayList<Tables.Table> {

	private static final long serialVersionUID = 1L;

	public Table getTable(int index) {
		return get(index);
	}

	public static class Table {

		private final String alias;

		public Table(String alias) {
			this.alias = alias;
		}

		public String getAlias() {
			return alias;
		}
	}
}
