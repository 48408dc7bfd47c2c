package br.com.ralronex.fluent.dataset;

import java.util.List;
import java.util.Optional;

/**
 * Abstraction for an in-memory or streaming dataset source.
 *
 * @param <T> dataset record type
 */
public interface Dataset<T extends DatasetRecord> {

    /** Returns all records of the dataset. */
    List<T> getRecords();

    /** Exposes the record type of the dataset. */
    Class<T> getClassType();

    /** Returns the first record, if any. */
    default Optional<T> first() {
        return getRecords().stream().findFirst();
    }

}
