/*
 * The entry point for report exports. Each format method first normalizes the parameters, then
 * builds a ReportViewData from the DTO's metamodel and the configured limits, and delegates
 * rendering to it. toExport picks the format from the report type string. Only HTML returns a
 * ModelAndView; every other format writes straight to the response and yields null. The
 * ReportProperties supply the default record limit and the column cap applied to shown and summed
 * fields.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.reportexport.properties.ReportProperties;

import java.util.Objects;
import java.util.Optional;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.web.filter.ShallowEtagHeaderFilter;
import org.springframework.web.servlet.ModelAndView;

@SuppressWarnings("java:S112")
public class BaseExport {

  private final ReportProperties properties;

  public BaseExport(ReportProperties reportProperties) {
    properties = reportProperties;
  }

  /**
   * Mutates the parameter in place. It requires a page or a page supplier, replaces a zero or
   * negative record limit with the configured maximum, and defaults the header labels to the field
   * list. Every to* method calls this before building data.
   */
  private void verifyParams(ReportParam param){
    if(Objects.isNull(param.getPage()) && Objects.isNull(param.getPageSupplier())){
      throw new IllegalArgumentException("É obrigatório especificar Page ou PageSupplier.");
    }

    if(param.getMaxRecord() <= 0){
      param.setMaxRecord(properties.getMaximoRegistros());
    }

    if(param.getHeaderFields() == null){
      param.setHeaderFields(param.getFields());
    }
  }

  public ReportProperties getProperties() {
    return properties;
  }

  /**
   * Always asks for the first page and keeps only the caller's sort. With an empty limit and a
   * configured maximum of 500, the result is page 0 of size 500.
   */
  public PageRequest toPageRequest(Optional<Integer> maximoRegistros, Pageable pageable) {
    return PageRequest.of(0, maximoRegistros.orElse(properties.getMaximoRegistros()), pageable.getSort());
  }

  public ModelAndView toHTML(ReportParam param){
    verifyParams(param);
    return buildReportData(param).toHtml();
  }

  public void toPDF(ReportParam param) throws Throwable {
    verifyParams(param);
    buildReportData(param).toPDF(param);
  }

  public void toXLS(ReportParam param) {
    verifyParams(param);
    buildReportData(param).toXLS(param);
  }

  public void toCSV(ReportParam param) throws Throwable {
    verifyParams(param);
    buildReportData(param).toCSV(param);
  }

  public void toTXT(ReportParam param) throws Throwable {
    verifyParams(param);
    buildReportData(param).toTXT(param);
  }

  public void toRTF(ReportParam param) throws Throwable {
    verifyParams(param);
    buildReportData(param).toRTF(param);
  }

  public void toDOC(ReportParam param) throws Throwable {
    verifyParams(param);
    buildReportData(param).toDOC(param);
  }

  public ModelAndView toExport(ReportParam param) throws Throwable {
    // Turns off the shallow ETag filter's body caching for this request, so streamed file output
    // is not held in memory to compute an ETag.
    ShallowEtagHeaderFilter.disableContentCaching(param.getRequest());

    // A type that matches no case falls to default, writes nothing and returns null.
    final TypeReport typeReport = TypeReport.fromString(param.getReportType());
    switch (typeReport) {
      case PDF:
        toPDF(param);
        break;
      case CSV:
        toCSV(param);
        break;
      case XLS:
        toXLS(param);
        break;
      case TXT:
        toTXT(param);
        break;
      case RTF:
        toRTF(param);
        break;
      case DOC:
        toDOC(param);
        break;
      case HTML:
        return toHTML(param);
      default:
        // do nothing
        break;
    }

    return null;
  }

  /**
   * Without a page the count passed on is null, as happens when only a page supplier is given.
   */
  private Integer getPageNumberOfElements(ReportParam param) {
    return Objects.nonNull(param.getPage())
      ? param.getPage().getNumberOfElements()
      : null;
  }

  /**
   * A new metamodel is loaded from the DTO class on every call. The field and sum lists are both
   * passed with the column cap from the properties.
   */
  private ReportViewData buildReportData(ReportParam param) {

    MetaModel metaModel = MetaModelLoader.newMetaModel(param.getClazzDTO());

    return ReportViewData.builder(metaModel)
      .withNomeEntidade(param.getNomeEntidade())
      .withTitle(param.getReportTitle())
      .withSubTitle(param.getReportSubTitle())
      .withHoraGeracao(param.getHoraGeracao())
      .withMaxRecordExcedido(param.getMaxRecordExcedido(getPageNumberOfElements(param)))
      .withHeaderFields(param.getHeaderFields())
      .withFields(param.getFields(), properties.getMaximoColunas())
      .withPage(param.getPage())
      .withPageSupplier(param.getPageSupplier())
      .withInitialPageable(param.getInitialPageable())
      .withSumFields(param.getSumFields(), properties.getMaximoColunas())
      .withSearchFilter(param.getSearchFilter())
      .build();

  }

}
