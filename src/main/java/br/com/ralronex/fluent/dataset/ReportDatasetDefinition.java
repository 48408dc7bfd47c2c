package br.com.ralronex.fluent.dataset;

import br.com.ralronex.fluent.dataset.loader.ReportDataLoader;

import lombok.Builder;
import lombok.Data;

/**
 * Simple data class to hold the dataset properties
 * until a specific loader implementation can be
 * called to create the data instance
 *
 */
@Data
@Builder
public class ReportDatasetDefinition {

    private String tableName;
    private String subreportName;
    private ReportDataLoader<?> loader;

}
