/*
 * A base for Spring MVC views that render a PDF with the com.lowagie PDF library. The document is
 * built into a temporary file first, then copied to the response with an exact Content-Length and
 * an inline disposition. Subclasses supply the title and the page content. Page size, writer
 * creation and viewer preferences are overridable hooks, called in a fixed order before the
 * document opens.
 */
package br.com.ralronex.reportexport.exporter;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.springframework.http.HttpHeaders;
import org.springframework.web.servlet.view.AbstractView;

public abstract class AbstractITextPdfView extends AbstractView {

  public AbstractITextPdfView() {
    setContentType("application/pdf");
  }

  protected boolean generatesDownloadContent() {
    return true;
  }

  @Override
  @SneakyThrows
  protected void renderMergedOutputModel(Map<String, Object> model, HttpServletRequest request,
                                         HttpServletResponse response) {

    // A temp file, rather than the response stream, lets the full size be known before any byte is
    // sent. The finally block removes it even when building fails.
    File file = Files.createTempFile("report-", ".pdf").toAbsolutePath().toFile();

    try {
      try (FileOutputStream fos = new FileOutputStream(file)) {

        Document document = newDocument();
        PdfWriter writer = newWriter(document, fos);
        prepareWriter(writer);
        // Order matters: the writer is bound and configured before open(), and close() completes
        // the PDF into the file before the inner try closes the stream.
        document.open();
        buildPdfDocument(document);
        document.close();

      }

      // Headers are set only after the file is complete, so a failure while building leaves them
      // unset. A title of Sales gives the filename Sales.pdf.
      response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "inline; filename=\"%s.pdf\"".formatted(getReportTitle()));
      writeToResponse(response, file);

    } finally {
      // If immediate deletion fails, the file is left to be deleted when the JVM exits.
      if (!file.delete()) {
        file.deleteOnExit();
      }
    }

  }

  abstract protected String getReportTitle();

  /**
   * Copies the file to the response in 1 KB chunks, after setting the content type and the exact
   * length.
   */
  private void writeToResponse(HttpServletResponse response, File file) throws IOException {

    response.setContentType(getContentType());
    response.setContentLengthLong(file.length());

    try (FileInputStream fis = new FileInputStream(file)) {
      ServletOutputStream out = response.getOutputStream();
      byte[] buffer = new byte[1024];
      int bytesRead;
      while ((bytesRead = fis.read(buffer)) != -1) {
        out.write(buffer, 0, bytesRead);
      }
      out.flush();
    }

  }

  protected Document newDocument() {
    return new Document(PageSize.A4);
  }

  protected PdfWriter newWriter(Document document, OutputStream os) {
    return PdfWriter.getInstance(document, os);
  }

  protected void prepareWriter(PdfWriter writer) {
    writer.setViewerPreferences(getViewerPreferences());
  }

  /**
   * Single-page layout by default. Subclasses may return other PdfWriter viewer preference flags.
   */
  protected int getViewerPreferences() {
    return PdfWriter.PageLayoutSinglePage;
  }

  /**
   * Receives an already opened document. Anything thrown leaves render unchecked through
   * SneakyThrows, and the temp file is still deleted.
   */
  abstract protected void buildPdfDocument(Document document) throws Throwable;

}
