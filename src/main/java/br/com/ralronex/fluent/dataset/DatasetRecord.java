package br.com.ralronex.fluent.dataset;

import java.io.Serializable;

/**
 * Interface required to be implemented by report dataset items in order to be
 * capable of being part of a dataset. Records are serializable.
 *
 */
public interface DatasetRecord extends Serializable {
}
