// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

/** The parameter fields of a report, in the order of its description. */
public class Fields extends ArrayList<ParameterField> {

	private static final long serialVersionUID = 1L;
}
