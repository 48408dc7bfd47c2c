package br.com.ralronex.fluent;

import br.com.ralronex.fluent.dataset.ReportDatasetDefinition;
import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.dataset.loader.ReportDataLoader;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.fluent.param.ParamLoader;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Helper class to create new {@link ReportDatasource} instances
 * as a fluent builder class
 *
 */
public final class ReportDatasourceBuilder {

    private final List<ReportDatasetDefinition> datasets = new ArrayList<>();
    private final Set<ParamLoader> parameters = new HashSet<>();

    /**
     * Include a new dataset to the datasets list by it's name
     * and it's data loader. This shortcut assumes that the subreport
     * for this data is called the same as the dataset
     *
     * @param name   dataset name
     * @param loader the loader that will load the actual data
     * @return the builder
     */
    public ReportDatasourceBuilder add(String name, ReportDataLoader<?> loader) {
        return add(name, name, loader);
    }

    /**
     * Include a new dataset to the datasets list by it's name,
     * the name of the subreport that contains the data and it's data loader.
     *
     * @param name        main data set name
     * @param subreport   the name of the subreport element in the report
     * @param loader      the loader that will load the actual data
     * @return the builder
     */
    public ReportDatasourceBuilder add(String name, String subreport, ReportDataLoader<?> loader) {
        datasets.add(ReportDatasetDefinition.builder()
                .tableName(name)
                .subreportName(subreport)
                .loader(loader)
                .build());
        return this;
    }

    /**
     * Adds a new param loader method
     *
     * @param loader the loader that will load the actual parameter value from the datasets
     * @return the builder
     */
    public ReportDatasourceBuilder params(ParamLoader loader) {
        this.parameters.add(loader);
        return this;
    }

    /**
     * Adds a new {@link Param} as-is, not needing
     * loaders or datasets
     *
     * @param param the param instance
     * @return the builder
     */
    public ReportDatasourceBuilder param(Param param) {
        return this.params(x -> Sets.newHashSet(param));
    }

    /**
     * Builds the instance
     *
     * @return report datasource with the datasets and parameters
     */
    public ReportDatasource build() {
        if (datasets.isEmpty()) {
            throw new IllegalStateException("Datasets must not be null");
        }
        var reportDatasets = new ReportDatasets();
        datasets.forEach(x -> reportDatasets.add(x.getTableName(), x.getSubreportName(), x.getLoader().load()));
        var loadedParams = parameters.stream()
                .flatMap(l -> l.load(reportDatasets).stream())
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        return new ReportDatasource(reportDatasets, loadedParams);
    }

}
