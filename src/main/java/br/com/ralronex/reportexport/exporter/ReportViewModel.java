/*
 * Wraps a ReportViewData in a Spring ModelAndView for the view "report", exposing it to the view
 * under the model key "data".
 */
package br.com.ralronex.reportexport.exporter;

import org.springframework.web.servlet.ModelAndView;

public class ReportViewModel extends ModelAndView {

  private static final String VIEW_REPORT_NAME = "report";
  protected static final String VIEW_MODEL_NAME = "data";

  public ReportViewModel(final ReportViewData modelObject) {
    super(VIEW_REPORT_NAME, VIEW_MODEL_NAME, modelObject);
  }
}
