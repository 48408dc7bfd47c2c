package br.com.ralronex.fluent;

import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.param.Param;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * Data holder class of available datasets and parameters
 * of a specific report.
 *
 */
@Data
public class ReportDatasource {

    private final ReportDatasets datasets;
    private final Set<Param> parameters;

    /**
     * Creates a builder instance of this class
     * for fluent usage
     *
     * @return builder instance
     */
    public static ReportDatasourceBuilder builder() {
        return new ReportDatasourceBuilder();
    }

    /**
     * Returns the parameters as a Map
     *
     * @return map of the parameters
     */
    public Map<String, Object> getParamsAsMap() {
        // Unlike Collectors.toMap, this accepts null names and values. If two parameters share a
        // name, the one put last wins, and the Set's iteration order decides which that is.
        return parameters.stream().collect(HashMap::new, (map, param) -> map.put(param.getName(), param.getValue()), HashMap::putAll);
    }

}
