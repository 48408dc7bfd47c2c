/*
 * Adapts a fixed map of parameter names to values into the set of Param objects a loader returns,
 * without reading the datasets argument.
 */
package br.com.ralronex.fluent.param;

import br.com.ralronex.fluent.dataset.ReportDatasets;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class HashMapParamsLoader implements ParamLoader {

	private final Map<String, Object> paramsToLoad;

	public HashMapParamsLoader(Map<String, Object> paramsToLoad) {
		this.paramsToLoad = paramsToLoad;
	}

	@Override
	public Set<Param> load(ReportDatasets datasets) {
		if (Objects.isNull(paramsToLoad)) {
			return Sets.newHashSet();
		}
		// A null map gives an empty set; otherwise each key becomes one Param paired with its
		// mapped value, which may itself be null.
		return paramsToLoad.keySet().stream().map(key -> Param.of(key, paramsToLoad.get(key))).collect(Collectors.toSet());
	}

	public static ParamLoader of(Map<String, Object> params) {
		return new HashMapParamsLoader(params);
	}

}
