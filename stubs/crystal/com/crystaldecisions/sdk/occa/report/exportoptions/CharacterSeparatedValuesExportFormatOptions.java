// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.exportoptions;

/** CSV options: the separator between values and the delimiter (quote) around each; the modes change nothing here. */
public class CharacterSeparatedValuesExportFormatOptions implements ICharacterSeparatedValuesExportFormatOptions {

	private String separator = ",";
	private String delimiter = "\"";

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public void setExportMode(ExportMode exportMode) {
	}

	public void setReportSectionsOption(ExportSectionsOption reportSectionsOption) {
	}

	public void setGroupSectionsOption(ExportSectionsOption groupSectionsOption) {
	}
}
