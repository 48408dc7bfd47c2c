/*
 * Single-method contract for producing report parameters, given the report's datasets.
 */
package br.com.ralronex.fluent.param;

import br.com.ralronex.fluent.dataset.ReportDatasets;

import java.util.Set;

@FunctionalInterface
public interface ParamLoader {

	Set<Param> load(ReportDatasets datasets);

}
