/*
 * Creates CachedRowSet instances through Spring's extractor hook, then sets a private boolean
 * field on each one by reflection before handing it out.
 */
package br.com.ralronex.report;

import java.lang.reflect.Field;

import javax.sql.rowset.CachedRowSet;

import lombok.SneakyThrows;

import org.springframework.jdbc.core.SqlRowSetResultSetExtractor;

/**
 * Cria {@link CachedRowSet} com a atualização local de valores {@code BLOB} habilitada.
 */
public class CachedRowSetFactory extends SqlRowSetResultSetExtractor {

	/**
	 * Widens the inherited protected method to public, and SneakyThrows lets its checked
	 * SQLException escape without being declared.
	 */
	@SneakyThrows
	@Override
	public CachedRowSet newCachedRowSet() {
		return super.newCachedRowSet();
	}

	public static CachedRowSet createCachedRowSet() {
		CachedRowSet cachedRowSet = new CachedRowSetFactory().newCachedRowSet();
		enableLobLocalUpdates(cachedRowSet);
		return cachedRowSet;
	}

	@SneakyThrows
	private static void enableLobLocalUpdates(CachedRowSet cachedRowSet) {
		// getDeclaredField only searches the runtime class itself, so NoSuchFieldException is
		// thrown unchecked if that implementation does not declare the field.
		Field field = cachedRowSet.getClass().getDeclaredField("dbmslocatorsUpdateCopy");
		field.setAccessible(true);
		field.set(cachedRowSet, true);
	}

}
