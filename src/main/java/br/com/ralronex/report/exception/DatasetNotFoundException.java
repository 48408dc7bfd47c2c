/*
 * Unchecked exception whose message names the missing table and subreport and lists the table
 * names and subreport names of the datasets that were supplied, so the caller can see what was
 * available.
 */
package br.com.ralronex.report.exception;

import br.com.ralronex.fluent.dataset.ReportData;

import java.util.ArrayList;
import java.util.List;

public class DatasetNotFoundException extends RuntimeException {
    public DatasetNotFoundException(String datasetName) {
        // Delegates with an empty subreport name and an empty list, so both lists print as [] in
        // the message.
        this(datasetName, "", new ArrayList<>());
    }
    public DatasetNotFoundException(String datasetName, String subreportName, List<ReportData> datasets) {
        // The message is built inside the super call, which is why the helpers below must be
        // static.
        super(String.format("Não foi informado os dados para a tabela '%s' do subrelatório '%s'." +
                "  TableName disponíveis %s, Subreports disponíveis %s",
                datasetName, subreportName, getTableNames(datasets), getSubreports(datasets)));
    }

    /**
     * Collects one entry per dataset in list order, keeping duplicates; the datasets list must not
     * be null.
     */
    private static List<String> getTableNames(List<ReportData> datasets) {
        List<String> tableNames = new ArrayList<>();
        datasets.forEach(dataset -> tableNames.add(dataset.getTableName()));

        return tableNames;
    }

    private static List<String> getSubreports(List<ReportData> datasets) {
        List<String> tableNames = new ArrayList<>();
        datasets.forEach(dataset -> tableNames.add(dataset.getSubreportName()));

        return tableNames;
    }
}
