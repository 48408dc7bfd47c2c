/*
 * Exports a Crystal Reports file to a chosen format, filling it with tables and parameters taken
 * from a ReportDatasource. exportStream opens the report, binds each table alias of the main
 * report and of every subreport to a Dataset or ResultSet from the datasource, sends the
 * parameters, then exports with ExportOptions built by a per-format factory and returns the bytes
 * held in memory. Excel formats are made by exporting CSV and converting it. The single
 * ReportClientDocument field is shared state: each export reopens it and closes it in finally,
 * along with the ResultSets it bound.
 */
package br.com.ralronex.report.crystal;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.ReportFormat;
import br.com.ralronex.report.exception.IncorrectParameterTypeError;

import com.crystaldecisions.reports.common.engine.Engine;
import com.crystaldecisions.reports.sdk.ISubreportClientDocument;
import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.RTFWordExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.google.common.collect.Sets;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gerador de relatórios do SAP Crystal Reports.
 */
public final class EloReportCrystal implements EloReport
{

    private static final Logger	                                       LOGGER                = LoggerFactory.getLogger(EloReportCrystal.class);

    /**
     * Registered on the default Crystal engine under the "keycode" property by the static
     * initializer when the class loads.
     */
    public static final String                                         KEY_CODE              = "XXXXX-XXXXXXX-XXXXXXX-XXXX";

    public static final String                                         DATASOURCE_NOT_NULL   = "O datasource não pode ser nulo";

    public static final String                                         REPORTFILE_NOT_NULL   = "O arquivo do rpt não pode ser nulo";

    /**
     * Used both in the CSV export options and, as its first char, by the converter that reads the
     * CSV back, so the two sides always agree on ',' and '"'.
     */
    private static final String                                        CSV_SEPARATOR         = ",";
    private static final String                                        CSV_QUOTE             = "\"";

    /**
     * These formats have no Crystal export options of their own; exportStream routes them through
     * a CSV export plus conversion.
     */
    private static final Set<ReportFormat>                             CSV_BACKED_EXCEL      = EnumSet.of(ReportFormat.XLS, ReportFormat.XLS_DATA_ONLY, ReportFormat.XLSX);

    /**
     * Must be declared before SUPPORTED_FORMATS, because static fields initialize in textual order
     * and buildSupportedFormats reads this map.
     */
    private static final Map<ReportFormat, Supplier<ExportOptions>>    OPTIONS_FACTORY       = buildOptionsFactory();


    /**
     * Holds the five factory keys (PDF, RTF, DOC, DOCX, CSV) plus the three CSV-backed Excel
     * formats, so eight formats in all; it is unmodifiable.
     */
    public static final Set<ReportFormat>                              SUPPORTED_FORMATS     = buildSupportedFormats();

    /**
     * One document per instance, reused by every export; openReport closes it first if still open,
     * so exports on the same instance share this state.
     */
    private final ReportClientDocument                                 reportClientDocument  = new ReportClientDocument();
    private final ReportDatasource                                     datasource;
    private final File                                                 reportFile;



    static
    {
        // Registra a chave de licença no engine do Crystal
        final Engine engine = Engine.getDefault();
        engine.getConfigurationManager().setProperty("keycode", EloReportCrystal.KEY_CODE);
    }



    /**
     * Both arguments are checked eagerly, so a null fails here with the matching message rather
     * than later during export.
     */
    public EloReportCrystal(final ReportDatasource datasource, final File reportFile)
    {
        this.datasource = Objects.requireNonNull(datasource, EloReportCrystal.DATASOURCE_NOT_NULL);
        this.reportFile = Objects.requireNonNull(reportFile, EloReportCrystal.REPORTFILE_NOT_NULL);
    }



    /**
     * SneakyThrows lets checked ReportSDKException and SQLException from the steps below propagate
     * without a throws clause.
     */
    @Override
    @SneakyThrows
    public InputStream exportStream(final ReportFormat format)
    {
        // For XLS, XLS_DATA_ONLY or XLSX this recurses once with CSV, which runs the full
        // open/load/export cycle, then converts the CSV stream using ',' and '"'.
        if (EloReportCrystal.CSV_BACKED_EXCEL.contains(format))
        {
            return CsvToXlsxConverter.convert(exportStream(ReportFormat.CSV), CSV_SEPARATOR.charAt(0), CSV_QUOTE.charAt(0));
        }
        // Resolved before the try, so an unsupported format throws before the report is opened and
        // nothing needs closing.
        final ExportOptions options = resolveOptions(format);
        // Collects only ResultSets handed to Crystal, so finally can close them even if a later
        // step throws; Dataset sources are not tracked here.
        final List<ResultSet> openedResultSets = new ArrayList<>();
        try
        {
            // Order matters: the report must be open before its database and parameter controllers
            // are read, and export runs only after tables and parameters are set.
            openReport();
            loadMainDatasets(openedResultSets);
            loadSubreportDatasets(openedResultSets);
            loadParameters();
            try (InputStream stream = this.reportClientDocument.getPrintOutputController().export(options))
            {
                // Buffering all bytes gives the caller a stream that stays readable after the
                // export stream and the document are closed just below.
                return new ByteArrayInputStream(ByteStreams.toByteArray(stream));
            }
        }
        finally
        {
            this.reportClientDocument.close();
            // Runs after the document is closed, whether the export succeeded or threw.
            closeResultSets(openedResultSets);
        }
    }



    /**
     * Each call goes through the supplier, so every export gets a fresh ExportOptions instance; a
     * format missing from the factory, such as one never mapped, raises
     * UnsupportedOperationException.
     */
    private static ExportOptions resolveOptions(final ReportFormat format)
    {
        final Supplier<ExportOptions> supplier = OPTIONS_FACTORY.get(format);
        if (supplier == null)
        {
            throw new UnsupportedOperationException("Formato de exportação não suportado pelo Crystal: " + format);
        }
        return supplier.get();
    }



    @Override
    public ReportDatasource getDatasource()
    {
        return datasource;
    }



    @Override
    public File getReportFile()
    {
        return reportFile;
    }



    private void openReport() throws ReportSDKException
    {
        if (this.reportClientDocument.isOpen())
        {
            this.reportClientDocument.close();
        }
        LOGGER.info("Opening report {} ", this.reportFile.getAbsolutePath());
        this.reportClientDocument.open(this.reportFile.getPath(), 0);
    }



    /**
     * Tables are matched by alias: the alias is looked up in the datasource, and its runtime type
     * selects which setDataSource overload is used.
     */
    private void loadMainDatasets(final List<ResultSet> openedResultSets) throws ReportSDKException
    {
        LOGGER.info("Loading main report datasets");
        final Tables crystalDatasets = this.reportClientDocument.getDatabaseController().getDatabase().getTables();
        for (int i = 0; i < crystalDatasets.size(); i++)
        {
            final String datasetName = crystalDatasets.getTable(i).getAlias();
            // A null lookup fails both instanceof checks and ends in the warning branch, so a
            // missing table is logged, not fatal.
            if (this.datasource.getDatasets().get(datasetName) instanceof Dataset)
            {
                final Dataset<?> dataset = this.datasource.getDatasets().get(datasetName);
                this.reportClientDocument.getDatabaseController().setDataSource(dataset.getRecords(), dataset.getClassType(), datasetName, "");
            }
            else if (this.datasource.getDatasets().get(datasetName) instanceof ResultSet)
            {
                final ResultSet resultset = this.datasource.getDatasets().get(datasetName);
                // Registered before setDataSource so it is closed in finally even if binding
                // fails.
                openedResultSets.add(resultset);
                this.reportClientDocument.getDatabaseController().setDataSource(resultset, datasetName, "");
            }
            else
            {
                LOGGER.warn("Não foi encontrado Dataset a tabela '{}' para o relatório principal", datasetName);
            }
        }
    }



    /**
     * Same matching as the main report, but the lookup is keyed by table alias and subreport name,
     * so identically named tables in different subreports can get different data.
     */
    private void loadSubreportDatasets(final List<ResultSet> openedResultSets) throws ReportSDKException
    {
        LOGGER.info("Loading subreport datasets");
        final IStrings subReports = this.reportClientDocument.getSubreportController().getSubreportNames();
        for (int i = 0; i < subReports.size(); i++)
        {
            // BD principal ( No caso do report é um subreport, no datasource é o report )
            final String subReportDatasetName = subReports.getString(i);
            final ISubreportClientDocument subreportClientDocument = this.reportClientDocument.getSubreportController().getSubreport(subReportDatasetName);

            // Pecorre os BD do report e seta no BD do subreport correspondente
            final Tables crystalSubDatasets = subreportClientDocument.getDatabaseController().getDatabase().getTables();
            for (int j = 0; j < crystalSubDatasets.size(); j++)
            {
                final String tableName = crystalSubDatasets.getTable(j).getAlias();
                if (this.datasource.getDatasets().get(tableName, subReportDatasetName) instanceof Dataset)
                {
                    final Dataset<?> dataset = this.datasource.getDatasets().get(tableName, subReportDatasetName);
                    subreportClientDocument.getDatabaseController().setDataSource(dataset.getRecords(), dataset.getClassType(), tableName, subReportDatasetName);
                }
                else if (this.datasource.getDatasets().get(tableName, subReportDatasetName) instanceof ResultSet)
                {
                    final ResultSet resultset = this.datasource.getDatasets().get(tableName, subReportDatasetName);
                    openedResultSets.add(resultset);
                    subreportClientDocument.getDatabaseController().setDataSource(resultset, tableName, subReportDatasetName);
                }
                else
                {
                    LOGGER.warn("Não foi encontrado Dataset a tabela '{}' do subrelatório '{}'.", tableName, subReportDatasetName);
                }
            }
        }
    }



    /**
     * A failing close is only logged, so the remaining ResultSets are still closed and the
     * original export exception is not replaced.
     */
    private void closeResultSets(final List<ResultSet> resultSets)
    {
        for (final ResultSet rs : resultSets)
        {
            try
            {
                rs.close();
            }
            catch (final SQLException e)
            {
                LOGGER.warn("Erro ao fechar ResultSet após exportação Crystal: {}", e.getMessage());
            }
        }
    }



    /**
     * Mismatched parameters from the main report and all subreports are gathered first, then
     * reported together in one IncorrectParameterTypeError.
     */
    private void loadParameters() throws ReportSDKException
    {
        final CrystalParamHandler paramHandler = new CrystalParamHandler(datasource.getParameters());
        // A shared set across all calls below, so one exception lists every bad field.
        final Set<ParameterField> incorrectFields = Sets.newHashSet();
        final Fields mainParams = this.reportClientDocument.getDataDefController().getDataDefinition().getParameterFields();
        // null marks the main report; subreports pass their own name below.
        populateCrystalParameters(paramHandler, incorrectFields, mainParams, null);

        final IStrings subReports = this.reportClientDocument.getSubreportController().getSubreportNames();
        for (int i = 0; i < subReports.size(); i++)
        {
            final String subReportDatasetName = subReports.getString(i);
            final ISubreportClientDocument subreportClientDocument = this.reportClientDocument.getSubreportController().getSubreport(subReportDatasetName);
            final Fields subreportParams = subreportClientDocument.getDataDefController().getDataDefinition().getParameterFields();
            populateCrystalParameters(paramHandler, incorrectFields, subreportParams, subReportDatasetName);
        }
        if (!incorrectFields.isEmpty())
        {
            throw new IncorrectParameterTypeError(incorrectFields);
        }
    }



    /**
     * reportName is null for the main report or a subreport name, and is passed on to
     * sendToCrystal to pick the target.
     */
    private void populateCrystalParameters(final CrystalParamHandler paramHandler, final Set<ParameterField> incorrectFields, final Fields params, final String reportName)
    {
        for (int i = 0; i < params.size(); i++)
        {
            final ParameterField field = (ParameterField) params.get(i);
            // The handler is asked for a value, or a default, for every field, including the ones
            // skipped by the prefix check below.
            final Param parameter = paramHandler.getParameterOrDefault(field);
            // Fields whose name begins with "Pm-" are never sent to Crystal.
            if (!field.getName().startsWith("Pm-"))
            {
                try
                {
                    LOGGER.debug("Carregando parâmetro \"{}\" do tipo {} com valor \"{}\"", field.getName(), field.getType().toVariantTypeString(), parameter.getValue());
                    // The controller always comes from the main document, even for subreport
                    // fields; the subreport is identified only through reportName.
                    final ParameterFieldController fieldController = this.reportClientDocument.getDataDefController().getParameterFieldController();
                    paramHandler.sendToCrystal(fieldController, reportName, field, parameter);
                }
                catch (final ReportSDKException e)
                {
                    // A ReportSDKException on one field does not stop the loop; the field is
                    // recorded and the remaining ones are still sent.
                    LOGGER.warn("Campo com tipo incompatível detectado: {}", field.getName());
                    incorrectFields.add(field);
                }
            }
        }
    }



    /**
     * Maps each directly exported format to a supplier; DOC and RTF share
     * RTFWordExportFormatOptions but differ in export type, and DOCX uses the editable RTF type.
     */
    private static Map<ReportFormat, Supplier<ExportOptions>> buildOptionsFactory()
    {
        final Map<ReportFormat, Supplier<ExportOptions>> map = new EnumMap<>(ReportFormat.class);
        map.put(ReportFormat.PDF, () -> newOptions(ReportExportFormat.PDF, new PDFExportFormatOptions()));
        map.put(ReportFormat.RTF, () -> newOptions(ReportExportFormat.RTF, new RTFWordExportFormatOptions()));
        map.put(ReportFormat.DOC, () -> newOptions(ReportExportFormat.MSWord, new RTFWordExportFormatOptions()));
        map.put(ReportFormat.DOCX, () -> newOptions(ReportExportFormat.editableRTF, new EditableRTFExportFormatOptions()));
        map.put(ReportFormat.CSV, () -> newOptions(ReportExportFormat.characterSeparatedValues, buildCsvFormatOptions()));
        // Unmodifiable so the static factory cannot be altered after class initialization.
        return Collections.unmodifiableMap(map);
    }



    private static Set<ReportFormat> buildSupportedFormats()
    {
        // EnumSet.copyOf works here because the factory map is never empty; copyOf of an empty
        // non-EnumSet collection would throw.
        final EnumSet<ReportFormat> set = EnumSet.copyOf(OPTIONS_FACTORY.keySet());
        set.addAll(CSV_BACKED_EXCEL);
        return Collections.unmodifiableSet(set);
    }



    /**
     * Uses the same separator and quote constants that exportStream gives the CSV-to-Excel
     * converter, so converted Excel output parses the CSV correctly.
     */
    private static CharacterSeparatedValuesExportFormatOptions buildCsvFormatOptions()
    {
        final CharacterSeparatedValuesExportFormatOptions options = new CharacterSeparatedValuesExportFormatOptions();
        options.setSeparator(CSV_SEPARATOR);
        options.setDelimiter(CSV_QUOTE);
        options.setExportMode(ICharacterSeparatedValuesExportFormatOptions.ExportMode.standardMode);
        options.setReportSectionsOption(ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated);
        options.setGroupSectionsOption(ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption.exportIsolated);
        return options;
    }



    /**
     * Pairs a Crystal export type with its format-specific options object; formatOptions is typed
     * as Object because each format has its own options class.
     */
    private static ExportOptions newOptions(final ReportExportFormat formatType, final Object formatOptions)
    {
        final ExportOptions exportOptions = new ExportOptions();
        exportOptions.setExportFormatType(formatType);
        exportOptions.setFormatOptions(formatOptions);
        return exportOptions;
    }
}
