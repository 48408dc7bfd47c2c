/*
 * Lists the export formats and resolves a format string to one, ignoring case.
 */
package br.com.ralronex.reportexport.exporter;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum TypeReport {
  PDF,
  CSV,
  XLS,
  TXT,
  HTML,
  RTF,
  DOC;

  public static TypeReport fromString(final String type) {
    for (final TypeReport reportType : TypeReport.values()) {
      if (reportType.toString().equalsIgnoreCase(type)) return reportType;
    }

    // Reached when nothing matched, including null input, so the error names every format, e.g.
    // "PDF, CSV, XLS, TXT, HTML, RTF, DOC".
    final var availableTypes = Stream.of(values()).map(Enum::name).collect(Collectors.joining(", "));

    throw new IllegalArgumentException(
        String.format("Apenas os tipos (%s) estão disponíveis para exportação!", availableTypes));
  }
}
