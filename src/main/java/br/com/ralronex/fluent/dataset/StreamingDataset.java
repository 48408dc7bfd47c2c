package br.com.ralronex.fluent.dataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Streaming variant for datasets where records must be consumed
 * lazily (for example, paged or cursor based data access).
 *
 */
public interface StreamingDataset<T extends DatasetRecord> extends Dataset<T> {

    /**
     * Returns a fresh iterator over all dataset records.
     *
     * @return iterator with all the records
     */
    Iterator<T> records();

    @Override
    default List<T> getRecords() {
        var materialized = new ArrayList<T>();
        records().forEachRemaining(materialized::add);
        return materialized;
    }

    @Override
    default Optional<T> first() {
        var iterator = records();
        return iterator.hasNext() ? Optional.ofNullable(iterator.next()) : Optional.empty();
    }

}
