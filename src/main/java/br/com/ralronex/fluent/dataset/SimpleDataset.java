/*
 * Wraps a list of records and their element class as a Dataset, built only through two static
 * factories; getRecords returns the held list itself.
 */
package br.com.ralronex.fluent.dataset;

import java.util.Arrays;
import java.util.List;

/**
 * Eager in-memory backed {@link Dataset} implementation.
 */
public final class SimpleDataset<T extends DatasetRecord> implements Dataset<T> {

    private final List<T> records;
    private final Class<T> clazz;

    private SimpleDataset(List<T> records, Class<T> clazz) {
        this.records = records;
        this.clazz = clazz;
    }

    @Override
    public Class<T> getClassType() {
        return clazz;
    }

    public static <T extends DatasetRecord> SimpleDataset<T> single(T record, Class<T> clazz) {
        // Arrays.asList yields a fixed-size one-element list, so adding or removing records later
        // throws.
        return new SimpleDataset<>(Arrays.asList(record), clazz);
    }

    public static <T extends DatasetRecord> SimpleDataset<T> of(List<T> records, Class<T> clazz) {
        // The caller's list is stored as is, so later changes to it show through getRecords.
        return new SimpleDataset<>(records, clazz);
    }

    @Override
    public List<T> getRecords() {
        return records;
    }

}
