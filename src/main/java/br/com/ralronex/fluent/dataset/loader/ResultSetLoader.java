package br.com.ralronex.fluent.dataset.loader;

import java.sql.ResultSet;

/**
 * Loader responsável por carregar um objeto do tipo ResultSet.
 * 
 */
public interface ResultSetLoader extends ReportDataLoader<ResultSet> {

}
