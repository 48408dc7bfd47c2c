/*
 * Generic page holder; the int and long fields read 0 when a page leaves them unset.
 */
package br.com.ralronex.console.utils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Page<T> {

    private List<T> content;
    private int number;
    private int size;
    private long totalElements;
    private int totalPages;
}
