package br.com.ralronex.fluent.dataset.loader;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.DatasetRecord;

/**
 * Loader responsável por carregar um objeto do tipo Dataset.
 * 
 */
@FunctionalInterface
public interface DatasetLoader<T extends DatasetRecord> extends ReportDataLoader<Dataset<T>> {
}
