// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

/** The default values of a parameter field. */
public class Values extends ArrayList<ParameterFieldDiscreteValue> {

	private static final long serialVersionUID = 1L;
}
