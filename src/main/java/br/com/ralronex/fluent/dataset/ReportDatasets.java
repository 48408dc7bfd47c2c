package br.com.ralronex.fluent.dataset;

import br.com.ralronex.report.exception.DatasetNotFoundException;
import br.com.ralronex.report.exception.EmptyDatasetException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Manager class of multiple {@link ReportData} instances which is
 * capable of get a specific dataset or if it exists
 *
 */
public class ReportDatasets {

    /**
     * Default main dataset name.
     */
    public static final String MAIN_DATASET = "main";

    private final List<ReportData> datasets = new ArrayList<>();

    private String normalizeName(String datasetName) {
        return datasetName.toLowerCase(LocaleContextHolder.getLocale());
    }

    /**
     * Add a new dataset under a specific name
     *
     * @param datasetName   dataset name
     * @param subreportName subreport name
     * @param dataset       dataset content to be kept
     * @return current object for a fluent API
     */
    public ReportDatasets add(String datasetName, String subreportName, Object dataset) {
        if (Objects.isNull(dataset)) {
            throw new EmptyDatasetException(datasetName);
        }
        datasets.add(ReportData.builder()
                .tableName(normalizeName(datasetName))
                .subreportName(normalizeName(subreportName))
                .data(dataset)
                .build());
        return this;
    }

    /**
     * Returns a specific dataset
     *
     * @param datasetName the data set name
     * @return the dataset
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String datasetName) {
        var normalizedName = normalizeName(datasetName);
        if (!contains(normalizedName)) {
            throw new DatasetNotFoundException(datasetName);
        }
        return (T) datasets.stream()
                .filter(data -> data.getTableName().equals(normalizedName))
                .findFirst()
                .get()
                .getData();
    }

    /**
     * Returns a specific dataset using a subreport name
     *
     * @param datasetName the data set name
     * @param subreportName the subreport name
     * @param <T> typed dataset
     * @return the dataset
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String datasetName, String subreportName) {
        var normalizedName = normalizeName(datasetName);
        var normalizedSubreportName = normalizeName(subreportName);
        Optional<ReportData> result = datasets.stream()
                .filter(data -> data.getTableName().equals(normalizedName) && data.getSubreportName().equals(normalizedSubreportName))
                .findFirst();
        if (result.isPresent()) {
            return (T) result.get().getData();
        }
        throw new DatasetNotFoundException(datasetName, subreportName, datasets);
    }

    /**
     * Checks if the data holder contains a data with that name
     * Case insensitive
     *
     * @param datasetName the dataset name
     * @return if it contains a dataset with that name
     */
    public Boolean contains(String datasetName) {
        var normalizedName = normalizeName(datasetName);
        return datasets.stream()
                .map(ReportData::getTableName)
                .filter(normalizedName::equals)
                .findFirst()
                .isPresent();
    }

    /**
     * Returns the number of contained datasets
     *
     * @return Data holder amount of datasets
     */
    public Integer size() {
        return datasets.size();
    }

}
