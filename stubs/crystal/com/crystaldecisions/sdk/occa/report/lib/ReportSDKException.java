// Stand-in for the SAP Crystal Reports for Java runtime (see com/crystaldecisions/reports/sdk/ReportClientDocument.java).
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportSDKException(String message) {
		super(message);
	}

	public ReportSDKException(String message, Throwable cause) {
		super(message, cause);
	}
}
