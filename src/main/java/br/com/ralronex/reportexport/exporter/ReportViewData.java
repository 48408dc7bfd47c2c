/*
 * Gathers a report's title, columns, timestamp and rows into one value that the PDF, XLS, CSV,
 * TXT, RTF, DOC and HTML exporters read. A nested Builder collects the settings and resolves
 * column names into MetaModelField objects through a MetaModel. Rows come from a single Page, or
 * from a page-fetching function that getLazyItems walks one page at a time. Column totals are
 * computed once, in the constructor, by reading each row's field values through reflection. As a
 * result, build() can query every page before any exporter runs.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.MetaModelField;
import br.com.ralronex.core.metamodel.loader.MetaModelLoader;
import br.com.ralronex.core.utils.NumberUtils;
import br.com.ralronex.core.utils.ReflectionUtils;

import com.google.common.base.Splitter;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

@Getter
public class ReportViewData {
  /**
   * Scale given to values that are not BigDecimal before they are added, so an Integer 3 is added
   * as a two-decimal value.
   */
  private static final Integer DECIMAL_SCALE = 2;
  /**
   * Placeholder put in sumFieldsValue for columns without a total; it is a single space, not empty
   * text.
   */
  private static final String EMPTY_VALUE = " ";
  /**
   * Upper bound on the page size used when walking rows through pageSupplier, whatever size the
   * caller asked for.
   */
  private static final int MAX_PAGE_SIZE = 100;
  private static final int DEFAULT_PAGE_SIZE = 50;
  private final Locale locale = Locale.getDefault();
  private final String nomeEntidade;
  private final String reportTitle;
  private final String reportSubTitle;
  private final String horaGeracao;
  private final String searchFilter;
  private final String maxRecordExcedido;
  private final List<String> headerFields;
  private final List<MetaModelField> fields;
  private final List<MetaModelField> sumFields;

  /**
   * Holds one text per element of fields, in the same order, or is empty when no displayed column
   * is summed.
   */
  private final List<String> sumFieldsValue;
  private final Page<?> page;
  /**
   * Holds only the content of the single page passed in; with a pageSupplier, the full row set is
   * reached through getLazyItems instead.
   */
  private final List<?> items;
  private final Function<Pageable, Page<?>> pageSupplier;
  private final Pageable initialPageable;

  // Deve ser utilizado o "Builder" para instanciar a classe.
  protected ReportViewData(
      String nomeEntidade,
      String reportTitle,
      String reportSubTitle,
      String horaGeracao,
      String searchFilter,
      String maxRecordExcedido,
      List<String> headerFields,
      List<MetaModelField> fields,
      List<MetaModelField> sumFields,
      Page<?> page,
      final Function<Pageable, Page<?>> pageSupplier,
      final Pageable initialPageable) {
    this.nomeEntidade = nomeEntidade;
    this.reportTitle = reportTitle;
    this.reportSubTitle = reportSubTitle;
    this.horaGeracao = horaGeracao;
    this.searchFilter = searchFilter;
    this.maxRecordExcedido = maxRecordExcedido;
    this.headerFields = headerFields;
    this.sumFields = sumFields;
    this.fields = fields;
    this.page = page;
    // page must not be null; the Builder defaults it to Page.empty() so that build() without rows
    // still works.
    this.items = page.getContent();
    this.pageSupplier = pageSupplier;
    // Example: null gives size 50, a requested size of 500 becomes 100, and any page number is
    // reset to 0, while the sort is kept.
    final var pageableConfiguration =
        Objects.requireNonNullElse(initialPageable, Pageable.ofSize(DEFAULT_PAGE_SIZE));
    this.initialPageable = PageRequest.of(
        0,
        Math.min(MAX_PAGE_SIZE, pageableConfiguration.getPageSize()),
        pageableConfiguration.getSort());
    // Must stay last, because the sum reads fields, sumFields, items, pageSupplier and
    // initialPageable assigned above; with a pageSupplier set, this walks every page.
    this.sumFieldsValue = calcListSumFields();
  }

  private Map<String, BigDecimal> calcSumField(List<MetaModelField> modelFields) {
    final Map<String, BigDecimal> values = HashMap.newHashMap(modelFields.size());
    // Seeding with zero means every summed column shows at least "0", even when all its values are
    // null or there are no rows.
    modelFields.forEach(modelField -> values.put(modelField.getFieldName(), BigDecimal.ZERO));

    getLazyItems().forEach(obj -> {
      // Null rows are skipped rather than passed to reflection, which would fail on
      // obj.getClass().
      if (Objects.isNull(obj)) {
        return;
      }

      modelFields.forEach(modelField -> {
        final var object = getFieldValue(modelField, obj);

        if (Objects.nonNull(object)) {
          values.compute(
              modelField.getFieldName(), (ignored, value) -> computeSumFieldValue(value, object));
        }
      });
    });

    return values;
  }

  /**
   * Adds one row's value to the running total; a value whose toString is not numeric makes the
   * BigDecimal constructor throw NumberFormatException.
   */
  private static @NonNull BigDecimal computeSumFieldValue(BigDecimal value, Object object) {
    BigDecimal curValue = Objects.isNull(value) ? BigDecimal.ZERO : value;
    return object instanceof BigDecimal bigDecimal
        ? NumberUtils.formatBigDecimal(bigDecimal).add(curValue)
        : NumberUtils.formatBigDecimal(new BigDecimal(object.toString()), DECIMAL_SCALE).add(curValue);
  }

  private List<String> calcListSumFields() {
    if (sumFields == null) {
      return Collections.emptyList();
    }
    // Sum fields are matched to displayed fields by getFieldName alone, so a sum field that is not
    // among fields gets no total.
    Set<String> sumFieldNames =
        sumFields.stream().map(MetaModelField::getFieldName).collect(Collectors.toSet());
    List<MetaModelField> computingFields =
        fields.stream().filter(f -> sumFieldNames.contains(f.getFieldName())).toList();
    Map<String, BigDecimal> sums = calcSumField(computingFields);
    List<String> list = new ArrayList<>();
    // Example: fields [name, price, qty] with sumFields [qty] gives [" ", " ", total of qty]. A
    // total is a column position here, not a lookup by name.
    fields.forEach(
        modelField ->
            list.add(
                Optional.ofNullable(sums.get(modelField.getFieldName()))
                    .map(BigDecimal::toString)
                    .orElse(EMPTY_VALUE)));
    // When no displayed column has a total, the result is empty instead of a row of blanks, so
    // exporters can test for emptiness.
    if (list.stream().allMatch(EMPTY_VALUE::equals)) {
      return Collections.emptyList();
    }
    return list;
  }

  /**
   * @param metaModel Catalogo de metamodelos
   * @return Builder
   */
  public static Builder builder(final MetaModel metaModel) {
    Objects.requireNonNull(metaModel, "O metaModel não pode ser nulo");
    // Passes the metamodel's class to MetaModelLoader.newMetaModel instead of keeping the given
    // instance. withFields later sets captions on fields taken from the Builder's metamodel.
    return new Builder(MetaModelLoader.newMetaModel(metaModel.getClazz()));
  }

  /**
   * Método <code>builderImmutableMetaModel</code> que recebe uma um objeto {@link MetaModel} já
   * construído
   *
   * @param metaModel Catalogo de metamodelos já construídos
   * @return Builder
   */
  public static Builder builderImmutableMetaModel(final MetaModel metaModel) {
    Objects.requireNonNull(metaModel, "O metaModel não pode ser nulo");
    return new Builder(metaModel);
  }

  /**
   * Reads one column of a row. Calculated fields go through their getter; other fields are read
   * directly from the instance, bypassing access modifiers.
   */
  static Object getFieldValue(MetaModelField modelField, Object obj) {
    try {
      final Object value;

      if (modelField.isCalculatedModel()) {
        final var method = ReflectionUtils.getGetterMethod(obj.getClass(), modelField.getFieldName());
        value = method.invoke(obj);
      } else {
        // getDeclaredField searches only the row's runtime class, so a field declared in a
        // superclass is not found here.
        final var field = obj.getClass().getDeclaredField(modelField.getFieldName());
        field.setAccessible(true);
        value = field.get(obj);
      }

      return value;
    } catch (IllegalAccessException | NoSuchFieldException | InvocationTargetException e) {
      throw new IllegalArgumentException(
          String.format(
              "Não foi encontrado o campo %s na classe %s.",
              modelField.getFieldName(), obj.getClass().getSimpleName()));
    }
  }

  public ReportViewModel toReportModelAndView() {
    return new ReportViewModel(this);
  }

  /**
   * Same result as toReportModelAndView.
   */
  public ReportViewModel toHtml() {
    return toReportModelAndView();
  }

  /**
   * Each export method hands this instance and the parameters to the static build of that format's
   * exporter and lets its exceptions propagate.
   */
  public void toPDF(final ReportParam param) throws Throwable {
    ReportExportPDF.build(this, param);
  }

  public void toXLS(final ReportParam param) {
    ReportExportXLS.build(this, param);
  }

  public void toCSV(final ReportParam param) throws Throwable {
    ReportExportCSV.build(this, param);
  }

  public void toTXT(final ReportParam param) throws Throwable {
    ReportExportTXT.build(this, param);
  }

  public void toRTF(final ReportParam param) throws Throwable {
    ReportExportRTF.build(this, param);
  }

  public void toDOC(final ReportParam param) throws Throwable {
    ReportExportDOC.build(this, param);
  }

  /**
   * Retorna um objeto <code>Iterable</code> que itera sobre todos os registros do relatório de
   * forma lazy, lidando automaticamente com a paginação. Caso não haja função de consulta
   * configurada, retorna a lista de itens atual.
   *
   * @return Iterable que percorre todos os registros, buscando novas páginas conforme necessário
   */
  public Iterable<?> getLazyItems() {
    // Without a supplier, iteration covers only the rows of the single page given to the Builder.
    if (Objects.isNull(pageSupplier)) { return items; }

    // Each call to iterator() starts again from initialPageable, so iterating twice runs every
    // page query twice.
    return () -> new Iterator<>() {
      private Pageable pageable = initialPageable;
      private List<?> currentBatch = Collections.emptyList();
      private int index = 0;
      private boolean hasMorePages = true;
      // The first query is deferred until the first hasNext, so creating the iterator costs
      // nothing.
      private boolean initialized = false;

      private void fetchNextBatch() {
        final var fetched = pageSupplier.apply(pageable);
        currentBatch = fetched.getContent();
        index = 0;
        hasMorePages = fetched.hasNext();
        // The pageable advances only while the page reports a following one; otherwise
        // hasMorePages false ends the walk after this batch.
        if (hasMorePages) { pageable = fetched.nextPageable(); }
      }

      @Override
      public boolean hasNext() {
        if (!initialized) {
          fetchNextBatch();
          initialized = true;
        }

        if (index < currentBatch.size()) { return true; }

        // Once the batch is used up, the next page is fetched on demand, and its size decides
        // whether iteration continues.
        if (hasMorePages) {
          fetchNextBatch();
          return index < currentBatch.size();
        }

        return false;
      }

      @Override
      public Object next() {
        // next() relies on hasNext() to load the next batch, so callers may call next() without
        // calling hasNext() first.
        if (!hasNext()) { throw new NoSuchElementException(); }

        return currentBatch.get(index++);
      }
    };
  }

  /**
   * Retorna a quantidade total de registros disponíveis para o relatório. Quando há função de
   * consulta configurada, busca esse valor pelo total reportado na paginação, evitando carregar
   * todos os registros em memória.
   *
   * @return Total de registros do relatório
   */
  public long getItemsCount() {
    // Without a supplier, this counts only the single page's content, not any larger total it may
    // report.
    if (Objects.isNull(pageSupplier)) { return items.size(); }

    // A one-row query is enough to read the total; each call issues a new query.
    return pageSupplier.apply(Pageable.ofSize(1)).getTotalElements();
  }

  public static final class Builder {

    private final MetaModel metaModel;
    private String nomeEntidade;
    private String reportTitle;
    private String reportSubTitle;
    private String searchFilter;
    /**
     * The timestamp is taken when the Builder is created, not when build() runs, unless
     * withHoraGeracao replaces it.
     */
    private String horaGeracao = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    private String maxRecordExcedido;
    private List<String> headerFields;
    private List<MetaModelField> sumFields;
    private List<MetaModelField> fields;
    private List<?> items;
    private Page<?> page = Page.empty();
    private Function<Pageable, Page<?>> pageSupplier;
    private Pageable initialPageable;

    protected Builder(final MetaModel metaModel) {
      this.metaModel = metaModel;
    }

    public Builder withTitle(final String title) {
      this.reportTitle = title;
      return this;
    }

    public Builder withSubTitle(final String subTitle) {
      this.reportSubTitle = subTitle;
      return this;
    }

    public Builder withNomeEntidade(final String nomeEntidade) {
      this.nomeEntidade = nomeEntidade;
      return this;
    }

    public Builder withHoraGeracao(final String horaGeracao) {
      this.horaGeracao = horaGeracao;
      return this;
    }

    public Builder withSearchFilter(final String searchFilter) {
      this.searchFilter = searchFilter;
      return this;
    }

    public Builder withMaxRecordExcedido(final String maxRecordExcedido) {
      this.maxRecordExcedido = maxRecordExcedido;
      return this;
    }

    /**
     * @param headerFields Lista de campos do cabeçalho separados por ','
     * @return {@link Builder}
     */
    public Builder withHeaderFields(final String headerFields) {
      // Example: "a, ,b," becomes [a, b], since parts are trimmed and empty ones dropped.
      this.headerFields =
          Splitter.on(",").omitEmptyStrings().trimResults().splitToList(headerFields);

      return this;
    }

    /**
     * @param fields Lista de campos separados por ';'
     * @param limit Nivel da árvores de dependência dos objetos MetaModelField
     * @return {@link Builder}
     */
    public Builder withFields(final String fields, final Integer limit) {
      this.fields =
          metaModel
              .getFields(fields, limit)
              .collect(Collectors.toList());
      // Captions are looked up by full path and set on the returned field objects themselves.
      this.fields.forEach((field) -> field.setCaption(metaModel.getCaption(field.getFieldFullPath())));

      return this;
    }

    /**
     * @param sumFields Lista de campos que serão somados
     * @param limit Nivel da árvores de dependência
     * @return {@link Builder}
     */
    public Builder withSumFields(final String sumFields, final Integer limit) {
      // A null argument keeps the earlier value, so calling this with null leaves the report
      // without totals.
      if (sumFields != null) {
        this.sumFields =
            metaModel
                .getFields(sumFields, limit)
                .collect(Collectors.toList());
      }

      return this;
    }

    /**
     * @param page {@link Page}
     * @return {@link Builder}
     */
    @Deprecated
    public Builder withPage(final Page<?> page) {
      if (Objects.isNull(page)) { return this; }

      this.page = page;
      this.items = page.getContent();
      // Example: a first page of 100 rows out of 250 yields "listando 100 de 250 registros.",
      // replacing any earlier withMaxRecordExcedido text; a later call to that method replaces
      // this one.
      if (page.hasNext()) {
        maxRecordExcedido = String.format(
            "Excedeu número máximo de registros, listando %d de %d registros.",
            page.getNumberOfElements(),
            page.getTotalElements());
      }
      return this;
    }

    /**
     * Função que retorna uma página ao serviço de consultas.
     *
     * @param pageSupplier {@link Function}
     * @return {@link Builder}
     */
    public Builder withPageSupplier(final Function<Pageable, Page<?>> pageSupplier) {
      // When set, totals and getLazyItems use this function instead of the page, and it is called
      // once per page fetched.
      this.pageSupplier = pageSupplier;
      return this;
    }

    /**
     * Configura a página inicial utilizada ao percorrer os itens do relatório. Quando não informada,
     * utiliza <code>Pageable.ofSize</code> com tamanho 50, respeitando a ordenação informada
     * (quando houver).
     *
     * @param initialPageable {@link Pageable} inicial
     * @return {@link Builder}
     */
    public Builder withInitialPageable(final Pageable initialPageable) {
      this.initialPageable = initialPageable;
      return this;
    }

    /**
     * @param items Lista de itens do relatório.
     * @return {@link Builder}
     */
    @Deprecated
    public Builder withItems(final List<?> items) {
      this.items =
          Objects.requireNonNull(items, "A lista de itens não pode ser nula para montar o relatório");
      // Wraps the list as a single page, so the page reports no following page.
      this.page = new PageImpl<>(items);
      return this;
    }

    /**
     * @return {@link ReportViewData}
     */
    public ReportViewData build() {
      // Building runs the constructor's total calculation, so this call can be as costly as
      // reading every row.
      return new ReportViewData(
          nomeEntidade,
          reportTitle,
          reportSubTitle,
          horaGeracao,
          searchFilter,
          maxRecordExcedido,
          headerFields,
          fields,
          sumFields,
          page,
          pageSupplier,
          initialPageable);
    }
  }
}
