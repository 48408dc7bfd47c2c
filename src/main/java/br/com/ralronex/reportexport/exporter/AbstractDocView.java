/*
 * A Spring MVC view base that marks its output as application/msword and hands the raw response to
 * a subclass, which writes the whole body itself. The model passed to render is never read.
 */
package br.com.ralronex.reportexport.exporter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

public abstract class AbstractDocView extends AbstractView {

  private static final String CONTENT_TYPE = "application/msword";

  public AbstractDocView() {
    setContentType(CONTENT_TYPE);
  }

  /**
   * Returning true makes AbstractView's render add private caching headers meant for downloaded
   * content.
   */
  protected boolean generatesDownloadContent() {
    return true;
  }

  @Override
  protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
                                         HttpServletResponse response) {

    response.setContentType(getContentType());
    buildDocDocument(response);
  }

  /**
   * The content type is already set when this runs. Implementations write the complete body to the
   * response.
   */
  abstract protected void buildDocDocument(HttpServletResponse response);

}
