/*
 * Carries the settings for one export: servlet request and response, field lists, page data or a
 * page supplier, the record limit, titles, the font size and column widths. Lombok @Data generates
 * the accessors, but both width getters are written by hand so that unset widths are derived from
 * the fields list. The static setMask formats raw string values by type name, on its own and apart
 * from any instance.
 */
package br.com.ralronex.reportexport.exporter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.Data;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * What a caller hands {@link BaseExport}: where to write, what to list and how.
 */
@Data
public class ReportParam {

  private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
  private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
  private static final int DEFAULT_WIDTH_TAB = 20;

  private HttpServletRequest request;
  private HttpServletResponse response;
  private String reportType;
  private Class<?> clazzDTO;
  /** Campos separados por ',' ou ';'. */
  private String fields;
  private String headerFields;
  private String sumFields;
  private Page<?> page;
  private Function<Pageable, Page<?>> pageSupplier;
  private Pageable initialPageable;
  private int maxRecord;
  private String nomeEntidade;
  private String reportTitle;
  private String reportSubTitle;
  private String searchFilter;
  /**
   * The timestamp is taken when this object is constructed, not when the export runs.
   */
  private String horaGeracao = LocalDateTime.now().format(DATE_TIME);
  private int fontSize;
  private float[] widthsFieldsPerc;
  private int[] widthsFieldsTab;

  public String horaGeracao() {
    return "Gerado em: " + horaGeracao;
  }

  /**
   * @param shown quantidade de registros listados
   * @return o aviso quando a quantidade listada alcança o máximo de registros, senão null
   */
  public String getMaxRecordExcedido(Integer shown) {
    // A notice appears once the listed count reaches the limit. With maxRecord 500, a count of 500
    // gives the notice and 499 gives null. With maxRecord 0, any non-null count triggers it.
    if (Objects.isNull(shown) || shown < maxRecord) {
      return null;
    }
    return String.format("Excedeu número máximo de registros, listando os primeiros %d registros.", maxRecord);
  }

  public float[] getWidthsFieldsPerc() {
    // When widths are unset, fields must be non-null, because countFields splits it.
    if (widthsFieldsPerc == null) {
      float[] widths = new float[countFields()];
      // Each column gets an equal share. For example, 4 fields give 25f each. With no fields the
      // array is empty and nothing is filled.
      Arrays.fill(widths, 100f / widths.length);
      return widths;
    }
    return widthsFieldsPerc;
  }

  public int[] getWidthsFieldsTab() {
    if (widthsFieldsTab == null) {
      int[] widths = new int[countFields()];
      Arrays.fill(widths, DEFAULT_WIDTH_TAB);
      return widths;
    }
    return widthsFieldsTab;
  }

  private int countFields() {
    // Blank entries are not counted. For example, "nome, ;valor,," splits into nome, a blank and
    // valor, which counts as 2.
    return (int) Arrays.stream(fields.split("[,;]")).filter(f -> !f.isBlank()).count();
  }

  /**
   * @return BigDecimal como #.##0,00, LocalDate como dd/MM/yyyy, LocalDateTime como dd/MM/yyyy HH:mm:ss;
   *     outro tipo ou valor inválido como está
   */
  public static String setMask(String dataType, String value) {
    try {
      // String.valueOf turns a null type into "null", so it falls to the default branch instead of
      // failing the switch.
      return switch (String.valueOf(dataType)) {
        // The pt-BR separators turn "1234.5" into "1.234,50".
        case "BigDecimal" -> new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "BR")))
            .format(new BigDecimal(value.trim()));
        case "LocalDate" -> LocalDate.parse(value.trim()).format(DATE);
        case "LocalDateTime" -> LocalDateTime.parse(value.trim()).format(DATE_TIME);
        default -> value;
      };
    } catch (RuntimeException e) {
      // Unparseable numbers or dates, and a null value for a typed case, come back unchanged.
      return value;
    }
  }

}
