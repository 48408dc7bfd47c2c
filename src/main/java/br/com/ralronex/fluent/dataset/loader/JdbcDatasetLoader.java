/*
 * Runs one named-parameter SQL query against a DataSource and hands back the raw JDBC ResultSet.
 * The factory methods normalise the parameters into a MapSqlParameterSource and choose the row-set
 * extractor. load() executes the query through a NamedParameterJdbcTemplate, lets the extractor
 * build a SqlRowSet, then unwraps the ResultSet behind it.
 */
package br.com.ralronex.fluent.dataset.loader;

import java.sql.ResultSet;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlRowSetResultSetExtractor;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;

final class JdbcDatasetLoader implements ResultSetLoader {

    private final String sql;
    private final MapSqlParameterSource params;
    private final NamedParameterJdbcTemplate jdbcTemplate;
    /**
     * Turns the live ResultSet into a SqlRowSet. The default SqlRowSetResultSetExtractor copies
     * the rows into a cached row set, so the data stays readable after the template releases the
     * connection.
     */
    private final ResultSetExtractor<SqlRowSet> resultSetExtractor;

    private JdbcDatasetLoader(final String sql, final MapSqlParameterSource params, final DataSource datasource,
            final ResultSetExtractor<SqlRowSet> resultSetExtractor) {
        this.sql = sql;
        // Each loader builds its own template around the given DataSource.
        this.jdbcTemplate = new NamedParameterJdbcTemplate(datasource);
        this.params = params;
        this.resultSetExtractor = resultSetExtractor;
    }

    @Override
    public ResultSet load() {
        final SqlRowSet sqlRowSet = jdbcTemplate.query(sql, params, this.resultSetExtractor);
        // The cast requires the extractor to return a ResultSetWrappingSqlRowSet; any other
        // SqlRowSet makes this throw ClassCastException.
        return ((ResultSetWrappingSqlRowSet) sqlRowSet).getResultSet();
    }

    /**
     * Wraps the plain map so it can be passed to the template as named parameters.
     */
    public static JdbcDatasetLoader of(final String sql, final Map<String, Object> params, final DataSource datasource) {
        return new JdbcDatasetLoader(sql, new MapSqlParameterSource(params), datasource,
                new SqlRowSetResultSetExtractor());
    }

    public static JdbcDatasetLoader of(final String sql, final Map<String, Object> params, final DataSource datasource,
            ResultSetExtractor<SqlRowSet> resultSetExtractor) {
        return new JdbcDatasetLoader(sql, new MapSqlParameterSource(params), datasource, resultSetExtractor);
    }

    public static JdbcDatasetLoader of(final String sql, final MapSqlParameterSource params,
            final DataSource datasource) {
        return new JdbcDatasetLoader(sql, params, datasource, new SqlRowSetResultSetExtractor());
    }

    public static JdbcDatasetLoader of(final String sql, final MapSqlParameterSource params,
            final DataSource datasource, ResultSetExtractor<SqlRowSet> resultSetExtractor) {
        return new JdbcDatasetLoader(sql, params, datasource, resultSetExtractor);
    }

}
