package br.com.ralronex.fluent.dataset.loader;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.DatasetRecord;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.sql.DataSource;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * Loaders utilitários para facilitar a criação de {@link DatasetLoader} para criação de {@link Dataset}.
 * 
 */
public final class DatasetLoaders {

	public static final String RECORDS_NOT_NULL_MESSAGE = "O dataset não pode ser criado com uma lista de registro nula";
	public static final String CLASS_NOT_NULL_MESSAGE = "O tipo do dataset não pode ser nulo";
	public static final String PAGE_SUPPLIER_NOT_NULL_MESSAGE = "O dataset não pode ser criado com uma função de paginação nula";

	private DatasetLoaders() {
	}

	/**
	 * Cria um {@link DatasetLoader} que carrega o dataset a partir de uma lista de registros.
	 * 
	 * @param <T>     Tipo do registro
	 * @param records lista de registros
	 * @param clazz   classe do tipo de registro
	 * @return dataset
	 */
	public static <T extends DatasetRecord> DatasetLoader<T> fromRecords(final List<T> records, final Class<T> clazz) {
		Objects.requireNonNull(records, RECORDS_NOT_NULL_MESSAGE);
		Objects.requireNonNull(clazz, CLASS_NOT_NULL_MESSAGE);
		return () -> new Dataset<T>() {
			@Override
			public List<T> getRecords() {
				return records;
			}

			@Override
			public Class<T> getClassType() {
				return clazz;
			}
		};
	}

	/**
	 * Cria um {@link DatasetLoader} que carrega o dataset página a página. Você deve fornecer uma função que recebe o
	 * {@link Pageable} atual e retorna um {@link Slice}. A paginação termina quando a função retornar
	 * <code>null</code>, uma página vazia ou a última página.
	 * 
	 * @param <T>             Tipo do registro
	 * @param pageSupplier    função de suporte
	 * @param initialPageable paginação inicial; se nula, usa a primeira página com 20 registros
	 * @param clazz           classe do tipo de registro
	 * @return dataset
	 */
	public static <T extends DatasetRecord> DatasetLoader<T> fromPages(final Function<Pageable, Slice<T>> pageSupplier, final Pageable initialPageable, final Class<T> clazz) {
		Objects.requireNonNull(pageSupplier, PAGE_SUPPLIER_NOT_NULL_MESSAGE);
		Objects.requireNonNull(clazz, CLASS_NOT_NULL_MESSAGE);
		return PagedDatasetLoader.of(pageSupplier, initialPageable, clazz);
	}

	/**
	 * Cria um {@link DatasetLoader} que carrega o dataset página a página, a partir da primeira página com 20
	 * registros. Você deve fornecer uma função que recebe o {@link Pageable} atual e retorna um {@link Slice}. A
	 * paginação termina quando a função retornar <code>null</code>, uma página vazia ou a última página.
	 * 
	 * @param <T>          Tipo do registro
	 * @param pageSupplier função de suporte
	 * @param clazz        classe do tipo de registro
	 * @return dataset
	 */
	public static <T extends DatasetRecord> DatasetLoader<T> fromPages(final Function<Pageable, Slice<T>> pageSupplier, final Class<T> clazz) {
		return fromPages(pageSupplier, null, clazz);
	}

	/**
	 * Cria um {@link DatasetLoader} que carrega apenas um registro na lista.
	 * 
	 * @param <T>          Tipo do registro
	 * @param singleRecord registro
	 * @param clazz        classe do tipo de registro
	 * @return dataset
	 */
	public static <T extends DatasetRecord> DatasetLoader<T> single(final T singleRecord, final Class<T> clazz) {
		return fromRecords(Collections.singletonList(singleRecord), clazz);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql.
	 * 
	 * @param sql        SQL de consulta.
	 * @param params     Lista de parâmetros
	 * @param datasource {@link DataSource}
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbc(final String sql, final Map<String, Object> params, final DataSource datasource) {
		return JdbcDatasetLoader.of(sql, params, datasource);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql.
	 * 
	 * @param sql              SQL de consulta.
	 * @param params           Lista de parâmetros
	 * @param datasource       {@link DataSource}
	 * @param resultSetExtractor customizador do ResultSetExtractor se necessário
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbc(final String sql, final Map<String, Object> params, final DataSource datasource,
			final ResultSetExtractor<SqlRowSet> resultSetExtractor) {
		return JdbcDatasetLoader.of(sql, params, datasource, resultSetExtractor);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql.
	 * 
	 * @param sql        SQL de consulta.
	 * @param params     Lista de parâmetros
	 * @param datasource {@link DataSource}
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbc(final String sql, final MapSqlParameterSource params, final DataSource datasource) {
		return JdbcDatasetLoader.of(sql, params, datasource);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql.
	 * 
	 * @param sql              SQL de consulta.
	 * @param params           Lista de parâmetros
	 * @param datasource       {@link DataSource}
	 * @param resultSetExtractor customizador do ResultSetExtractor se necessário
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbc(final String sql, final MapSqlParameterSource params, final DataSource datasource,
			final ResultSetExtractor<SqlRowSet> resultSetExtractor) {
		return JdbcDatasetLoader.of(sql, params, datasource, resultSetExtractor);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql otimizado para streaming. Este loader
	 * busca os registros em lotes para não gerar consumo excessivo de memória.
	 * 
	 * @param sql        SQL de consulta.
	 * @param params     Lista de parâmetros
	 * @param datasource {@link DataSource}
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbcStreaming(final String sql, final Map<String, Object> params, final DataSource datasource) {
		return StreamingJdbcDatasetLoader.of(sql, params, datasource);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql otimizado para streaming. Este loader
	 * busca os registros em lotes para não gerar consumo excessivo de memória.
	 * 
	 * @param sql        SQL de consulta.
	 * @param params     Lista de parâmetros
	 * @param datasource {@link DataSource}
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbcStreaming(final String sql, final MapSqlParameterSource params, final DataSource datasource) {
		return StreamingJdbcDatasetLoader.of(sql, params, datasource);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql otimizado para streaming. Este loader
	 * busca os registros em lotes para não gerar consumo excessivo de memória.
	 * 
	 * @param sql        SQL de consulta.
	 * @param params     Lista de parâmetros
	 * @param datasource {@link DataSource}
	 * @param fetchSize  quantidade de registros buscados por vez
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbcStreaming(final String sql, final Map<String, Object> params, final DataSource datasource, final int fetchSize) {
		return StreamingJdbcDatasetLoader.of(sql, params, datasource, fetchSize);
	}

	/**
	 * Cria um loader de um {@link ResultSetLoader} com base em uma sql otimizado para streaming. Este loader
	 * busca os registros em lotes para não gerar consumo excessivo de memória.
	 * 
	 * @param sql        SQL de consulta.
	 * @param params     Lista de parâmetros
	 * @param datasource {@link DataSource}
	 * @param fetchSize  quantidade de registros buscados por vez
	 * @return Loader do ResultSet carregado.
	 */
	public static ResultSetLoader jdbcStreaming(final String sql, final MapSqlParameterSource params, final DataSource datasource, final int fetchSize) {
		return StreamingJdbcDatasetLoader.of(sql, params, datasource, fetchSize);
	}
}
