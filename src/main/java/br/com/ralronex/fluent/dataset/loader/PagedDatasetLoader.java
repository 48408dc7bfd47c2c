/*
 * Lazily streams records from a page-by-page source such as a Spring Data repository query. load()
 * returns a StreamingDataset whose iterator asks pageSupplier for one Slice at a time. It fetches
 * the next page only after the current page's records are used up, following Slice.nextPageable().
 * Each records() call starts over from initialPageable.
 */
package br.com.ralronex.fluent.dataset.loader;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.fluent.dataset.StreamingDataset;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
final class PagedDatasetLoader<T extends DatasetRecord> implements DatasetLoader<T> {

    static final int DEFAULT_PAGE_SIZE = 20;

    private final Function<Pageable, Slice<T>> pageSupplier;
    private final Pageable initialPageable;
    private final Class<T> clazz;

    static <T extends DatasetRecord> PagedDatasetLoader<T> of(final Function<Pageable, Slice<T>> pageSupplier, final Pageable initialPageable, final Class<T> clazz) {
        // A null initialPageable falls back to page 0 with 20 records per page.
        return new PagedDatasetLoader<>(pageSupplier, Objects.requireNonNullElseGet(initialPageable, () -> PageRequest.of(0, DEFAULT_PAGE_SIZE)), clazz);
    }

    @Override
    public Dataset<T> load() {
        return new StreamingDataset<>() {
            @Override
            public Iterator<T> records() {
                // A fresh iterator each time, so iterating the dataset twice re-fetches every
                // page.
                return new PageIterator();
            }

            @Override
            public Class<T> getClassType() {
                return clazz;
            }
        };
    }

    private final class PageIterator implements Iterator<T> {
        private Pageable pageable = initialPageable;
        private List<T> currentPage = Collections.emptyList();
        private int index = 0;
        /**
         * Stays true until a null, empty or last page has been fetched.
         */
        private boolean hasMorePages = true;

        @Override
        public boolean hasNext() {
            // This loop is the only place pages are fetched, and it fetches only once the current
            // page is used up. Example: 45 records at size 20 give pages of 20, 20 and 5; the page
            // of 5 reports no next page, so iteration stops after 45.
            while (index >= currentPage.size() && hasMorePages) {
                fetchNextPage();
            }
            return index < currentPage.size();
        }

        @Override
        public T next() {
            // Calling hasNext() here triggers a page fetch when next() is called without a
            // preceding hasNext().
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return currentPage.get(index++);
        }

        private void fetchNextPage() {
            final Slice<T> page = pageSupplier.apply(pageable);
            // A null slice from the supplier ends iteration instead of failing.
            if (Objects.isNull(page)) {
                currentPage = Collections.emptyList();
                hasMorePages = false;
                return;
            }
            currentPage = page.getContent();
            index = 0;
            // An empty page ends iteration even if the slice claims more pages. Without this
            // check, a source that keeps reporting further pages would be queried without end.
            hasMorePages = page.hasNext() && !currentPage.isEmpty();
            if (hasMorePages) {
                pageable = page.nextPageable();
            }
        }
    }
}
