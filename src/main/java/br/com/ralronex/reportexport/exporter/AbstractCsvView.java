/*
 * Base Spring MVC view for CSV downloads: it fixes the content type to text/csv, and on render it
 * sets that type on the response and hands the response to the subclass, which writes the body;
 * the model and request are not passed on.
 */
package br.com.ralronex.reportexport.exporter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.springframework.web.servlet.view.AbstractView;

public abstract class AbstractCsvView extends AbstractView {

  private static final String CONTENT_TYPE = "text/csv";

  public AbstractCsvView() {
    setContentType(CONTENT_TYPE);
  }

  /**
   * Returning true makes AbstractView apply its download caching headers before rendering.
   */
  protected boolean generatesDownloadContent() {
    return true;
  }

  @Override
  @SneakyThrows
  protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
                                         HttpServletResponse response) {
    response.setContentType(getContentType());
    buildCsvDocument(response);
  }

  abstract protected void buildCsvDocument(HttpServletResponse response) throws Throwable;

}
