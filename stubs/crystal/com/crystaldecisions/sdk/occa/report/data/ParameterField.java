// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.data;

import java.util.Arrays;

/** A parameter field: its name, value type and default values. */
public class ParameterField {

	private final String name;
	private final Type type;
	private final Values defaultValues;

	public ParameterField(String name, Type type, Values defaultValues) {
		this.name = name;
		this.type = type;
		this.defaultValues = defaultValues;
	}

	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public Values getDefaultValues() {
		return defaultValues;
	}

	/** Value types of a field, with their type codes. */
	public enum Type {

		NUMBER(6, "number"), CURRENCY(7, "currency"), BOOLEAN(8, "boolean"), DATE(9, "date"), TIME(10, "time"),
		STRING(11, "string"), DATE_TIME(15, "dateTime");

		private final int code;
		private final String label;

		Type(int code, String label) {
			this.code = code;
			this.label = label;
		}

		public int value() {
			return code;
		}

		public String toVariantTypeString() {
			return label;
		}

		/** The type of a code or a label (any case). */
		public static Type of(String text) {
			return Arrays.stream(values())
				.filter(t -> text.equals(String.valueOf(t.code)) || text.equalsIgnoreCase(t.label))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException("unknown type " + text));
		}
	}
}
