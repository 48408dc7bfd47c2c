// Stand-in for the SAP Crystal Reports for Java runtime (see ReportClientDocument.java in this folder).
package com.crystaldecisions.reports.sdk;

/** A subreport of an open ReportClientDocument. */
public interface ISubreportClientDocument {

	ReportClientDocument.DatabaseController getDatabaseController();

	ReportClientDocument.DataDefController getDataDefController();
}
