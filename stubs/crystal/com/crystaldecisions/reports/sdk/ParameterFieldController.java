// Stand-in for the SAP Crystal Reports for Java runtime (see ReportClientDocument.java in this folder).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.time.temporal.Temporal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** Records the parameter values of an open report, refusing those whose Java type does not fit the field. */
public class ParameterFieldController {

	/** Values set, by name ({@code <subreport>:<name>} for a subreport's field), in the order they were set. */
	final Map<String, Object> values = new LinkedHashMap<>();

	private final ReportClientDocument document;

	ParameterFieldController(ReportClientDocument document) {
		this.document = document;
	}

	/** Sets a field of the main report (reportName null or empty) or of the subreport so named. */
	public void setCurrentValue(String reportName, String fieldName, Object value) throws ReportSDKException {
		ReportClientDocument.Part part = document.part(reportName);
		ParameterField field = part.params.stream()
			.filter(f -> f.getName().equals(fieldName))
			.findFirst()
			.orElseThrow(() -> new ReportSDKException("No parameter field " + fieldName + " in " + part));
		if (!fits(field.getType(), value)) {
			throw new ReportSDKException("Parameter field " + fieldName + " (" + field.getType().toVariantTypeString()
					+ ") does not take a " + value.getClass().getName());
		}
		values.put(part.name.isEmpty() ? fieldName : part.name + ":" + fieldName, value);
	}

	private static boolean fits(ParameterField.Type type, Object value) {
		return value == null || switch (type) {
			case STRING -> value instanceof String;
			case NUMBER, CURRENCY -> value instanceof Number;
			case BOOLEAN -> value instanceof Boolean;
			case DATE, TIME, DATE_TIME -> value instanceof Date || value instanceof Temporal;
		};
	}
}
