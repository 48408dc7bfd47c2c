/*
 * Checks how report data becomes JDBC row sets. A DatasetPackage holds typed column metadata and
 * records as maps, and toRowSet turns each record into a row. Columns follow the metadata order,
 * and loosely typed values are converted to the declared type. A JDBC loader with
 * CustomSqlRowSetResultSetExtractor is also checked: it exposes a binary column as a BLOB.
 */
package br.com.ralronex.report;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.dataset.DatasetMetadataField;
import br.com.ralronex.report.dataset.DatasetPackage;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.serial.SerialBlob;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class RowSetTest {

    @Test
    void turnsATypedPackageIntoARowSetInRecordOrder() throws Exception {
        var metadata = new LinkedHashMap<String, DatasetMetadataField>();
        // The LinkedHashMap keeps the column order of this list. Each column is named after its
        // type in lower case and declares that type name.
        for (String tipo : List.of("Integer", "Long", "BigDecimal", "Date", "DateTime", "Boolean", "String", "byte[]")) {
            metadata.put(tipo.toLowerCase(), DatasetMetadataField.builder().fieldTypeName(tipo).build());
        }
        var pacote = new DatasetPackage();
        pacote.setMetadata(metadata);
        // The first record gives each value in a loose form: a double for BigDecimal, strings for
        // dates and the boolean, and raw bytes. The second record omits most keys, so those
        // columns read as null, and its byte[] value is Base64 text, expected to decode to the
        // bytes 3 and 4.
        pacote.setRecords(List.of(
                Map.of("integer", 7, "long", 9000000000L, "bigdecimal", 12.5, "date", "2024-01-31",
                        "datetime", "2024-01-31T10:15:30", "boolean", "true", "string", "primeiro", "byte[]", new byte[] {1, 2}),
                Map.of("string", "segundo", "byte[]", "AwQ=")));

        // Rows come out in the order of the record list, as the two reads below and the final
        // false from next() show.
        CachedRowSet rowSet = pacote.toRowSet();

        assertThat(linha(rowSet)).containsExactly(7, 9000000000L, new BigDecimal("12.5"), Date.valueOf("2024-01-31"),
                Timestamp.valueOf("2024-01-31 10:15:30"), true, "primeiro", new SerialBlob(new byte[] {1, 2}));
        assertThat(linha(rowSet)).containsExactly(null, null, null, null, null, null, "segundo", new SerialBlob(new byte[] {3, 4}));
        assertThat(rowSet.next()).isFalse();
    }

    @Test
    void readsBinaryColumnsAsBlobs() throws Exception {
        var h2 = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the loader's own connection still sees the table.
        h2.setURL("jdbc:h2:mem:binarios;DB_CLOSE_DELAY=-1");
        try (var connection = h2.getConnection(); var statement = connection.createStatement()) {
            statement.execute("create table arquivo(id int, conteudo binary(4))");
            statement.execute("insert into arquivo values (1, X'CAFEBABE'), (2, null)");
        }

        ResultSet resultSet = DatasetLoaders.jdbc("select conteudo from arquivo order by id", Map.of(), h2,
                new CustomSqlRowSetResultSetExtractor()).load();

        // H2 declares the column as binary(4), yet the extractor reports it as Types.BLOB. A null
        // in that column stays null instead of becoming an empty Blob.
        assertThat(resultSet.getMetaData().getColumnType(1)).isEqualTo(Types.BLOB);
        assertThat(resultSet.next()).isTrue();
        Blob blob = resultSet.getBlob(1);
        assertThat(blob.getBytes(1, (int) blob.length())).containsExactly(0xCA, 0xFE, 0xBA, 0xBE);
        assertThat(resultSet.next()).isTrue();
        assertThat(resultSet.getObject(1)).isNull();
    }

    /**
     * Advances the cursor one row and returns every column value, using JDBC's 1-based column
     * indexes.
     */
    private static List<Object> linha(ResultSet resultSet) throws Exception {
        assertThat(resultSet.next()).isTrue();
        var valores = new ArrayList<>();
        for (int coluna = 1; coluna <= resultSet.getMetaData().getColumnCount(); coluna++) {
            valores.add(resultSet.getObject(coluna));
        }
        return valores;
    }

}
