// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.data;

public class ParameterFieldDiscreteValue {

	private final Object value;

	public ParameterFieldDiscreteValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
