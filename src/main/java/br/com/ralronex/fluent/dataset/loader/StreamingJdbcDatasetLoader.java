/*
 * Runs a named-parameter SQL query and returns a live, forward-only ResultSet whose rows the
 * driver is asked to fetch in batches of fetchSize. load converts the named parameters to
 * positional placeholders, then opens a connection and statement, binds the values and executes.
 * The statement and connection stay open after load returns. Closing the returned proxy releases
 * all three resources, so the caller must close it.
 */
package br.com.ralronex.fluent.dataset.loader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.sql.DataSource;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Loader otimizado para streaming que busca os registros em lotes de fetchSize e libera o statement e a conexão
 * quando o ResultSet é fechado.
 * Converte a sql com parâmetros nomeados para parâmetros posicionais.
 */
@Slf4j
final class StreamingJdbcDatasetLoader implements ResultSetLoader {

    /**
     * Fetch size used by the factory methods that take no fetchSize argument.
     */
    static final int DEFAULT_FETCH_SIZE = 100;

    /**
     * Method name the proxy intercepts to run cleanup instead of delegating.
     */
    private static final String CLOSE = "close";

    private final String sql;
    private final MapSqlParameterSource params;
    private final DataSource dataSource;
    private final int fetchSize;

    private StreamingJdbcDatasetLoader(final String sql, final MapSqlParameterSource params, final DataSource dataSource,
                                       final int fetchSize) {
        this.sql = sql;
        this.params = params;
        this.dataSource = dataSource;
        this.fetchSize = fetchSize;
    }

    @Override
    @SneakyThrows
    public ResultSet load() {
        // The same parsed SQL drives the placeholder text, the value array and the type array, so
        // their positions line up.
        final ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(this.sql);
        final String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, this.params);
        final Object[] bindValues = NamedParameterUtils.buildValueArray(parsedSql, this.params, null);
        final int[] sqlTypes = NamedParameterUtils.buildSqlTypeArray(parsedSql, this.params);

        // Obtained through DataSourceUtils, so a connection bound to an active Spring transaction
        // is reused instead of a new one being opened.
        final Connection connection = DataSourceUtils.getConnection(dataSource);
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = connection.prepareStatement(sqlToUse, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            stmt.setFetchSize(this.fetchSize);

            // Binds bindValues to the positional placeholders in order, using sqlTypes where the
            // parameter source declares them.
            new PreparedStatementCreatorFactory(sqlToUse, sqlTypes).newPreparedStatementSetter(bindValues).setValues(stmt);

            rs = stmt.executeQuery();
            return wrapWithCleanup(rs, stmt, connection);
        } catch (final Exception e) {
            closeResources(rs, stmt, connection);
            throw e;
        }
    }

    private ResultSet wrapWithCleanup(final ResultSet delegate, final PreparedStatement statement,
                                      final Connection connection) {
        return (ResultSet) Proxy.newProxyInstance(
                ResultSet.class.getClassLoader(),
                new Class[]{ResultSet.class},
                (proxy, method, args) -> {
                    // Matched by name alone, since ResultSet declares a single close method.
                    // Returning without delegating means the result set is closed only through
                    // closeResources.
                    if (CLOSE.equals(method.getName())) {
                        closeResources(delegate, statement, connection);
                        return null;
                    }
                    try {
                        return method.invoke(delegate, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the reflection wrapper so callers see the original SQLException
                        // or runtime exception.
                        throw e.getCause();
                    }
                }
        );
    }

    /**
     * The JdbcUtils close methods accept null and log failures rather than throw, so a failed
     * close does not skip the later steps. releaseConnection leaves a transaction-bound connection
     * open.
     */
    private void closeResources(final ResultSet rs, final PreparedStatement stmt, final Connection conn) {
        JdbcUtils.closeResultSet(rs);
        JdbcUtils.closeStatement(stmt);
        DataSourceUtils.releaseConnection(conn, dataSource);
    }

    static StreamingJdbcDatasetLoader of(final String sql, final Map<String, Object> params, final DataSource dataSource) {
        // Wraps the map in a MapSqlParameterSource so both parameter forms share one path through
        // load.
        return new StreamingJdbcDatasetLoader(sql, new MapSqlParameterSource(params), dataSource, DEFAULT_FETCH_SIZE);
    }

    static StreamingJdbcDatasetLoader of(final String sql, final MapSqlParameterSource params, final DataSource dataSource) {
        return new StreamingJdbcDatasetLoader(sql, params, dataSource, DEFAULT_FETCH_SIZE);
    }

    static StreamingJdbcDatasetLoader of(final String sql, final Map<String, Object> params, final DataSource dataSource,
                                         final int fetchSize) {
        return new StreamingJdbcDatasetLoader(sql, new MapSqlParameterSource(params), dataSource, fetchSize);
    }

    static StreamingJdbcDatasetLoader of(final String sql, final MapSqlParameterSource params, final DataSource dataSource,
                                         final int fetchSize) {
        return new StreamingJdbcDatasetLoader(sql, params, dataSource, fetchSize);
    }
}
