/*
 * Converts a dataset of field metadata plus records, each a map of field name to value, into a
 * disconnected CachedRowSet. createRowSetMetadata builds the columns from the metadata map's
 * iteration order and writes each column's 1-based index back into its field. toRowSet then
 * inserts one row per record, and updateFieldValue converts each non-null value according to the
 * field's SQL type.
 */
package br.com.ralronex.report.dataset;

import br.com.ralronex.report.CachedRowSetFactory;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.serial.SerialBlob;

import lombok.Data;
import lombok.SneakyThrows;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

@Data
public class DatasetPackage {
    private Map<String, DatasetMetadataField> metadata;
    private List<Map<String, Object>> records;

    /**
     * SQLExceptions thrown here are rethrown unchecked without being declared.
     */
    @SneakyThrows
    public CachedRowSet toRowSet() {

        CachedRowSet rowSet = CachedRowSetFactory.createCachedRowSet();
        // Metadata must be set before moving to the insert row, because the updates address
        // columns by the names registered here.
        rowSet.setMetaData(createRowSetMetadata());

        rowSet.moveToInsertRow();

        // Records are visited from last to first.
        for (int i = records.size() - 1; i >= 0; i--) {

            var record = records.get(i);

            for (var metadataField : metadata.entrySet()) {
                String fieldName = metadataField.getKey();
                DatasetMetadataField field = metadataField.getValue();
                Object value = record.get(fieldName);

                // A missing key and an explicit null both become SQL NULL.
                if ( Objects.isNull(value) ) {
                    rowSet.updateNull(fieldName);
                    continue;
                }

                updateFieldValue(rowSet, fieldName, field, value);

            }

            rowSet.insertRow();

        }

        // Leaves the insert row and rewinds, so the caller's first next() lands on the first row.
        rowSet.moveToCurrentRow();
        rowSet.beforeFirst();
        return rowSet;
    }

    private void updateFieldValue(CachedRowSet rowSet, String fieldName, DatasetMetadataField field, Object value) throws SQLException {
        switch (field.getSqlType()) {
            case Types.BIGINT:
                // Unparseable text becomes 0, for example "12a" gives 0L; INTEGER below behaves
                // the same.
                rowSet.updateLong(fieldName, NumberUtils.toLong(value.toString()));
                break;
            case Types.NUMERIC:
                // Unlike the numeric cases, invalid text throws NumberFormatException here.
                rowSet.updateBigDecimal(fieldName, new BigDecimal(value.toString()));
                break;
            case Types.INTEGER:
                rowSet.updateInt(fieldName, NumberUtils.toInt( value.toString() ));
                break;
            case Types.BOOLEAN:
                // Only text such as "true", "yes" or "on" gives true; anything else gives false.
                rowSet.updateBoolean(fieldName, BooleanUtils.toBoolean( value.toString() ));
                break;
            case Types.DATE:
                java.sql.Date sqlDate = java.sql.Date.valueOf(LocalDate.parse(value.toString(), DateTimeFormatter.ISO_DATE));
                rowSet.updateDate(fieldName, sqlDate);
                break;
            case Types.TIMESTAMP:
                Timestamp datetime = Timestamp.valueOf(LocalDateTime.parse(value.toString(), DateTimeFormatter.ISO_DATE_TIME));
                rowSet.updateTimestamp(fieldName, datetime);
                break;
            case Types.BLOB:
                // A raw byte array is used as is; any other value is treated as Base64 text and
                // decoded.
                byte[] bytes = value instanceof byte[] binary ? binary : Base64.getDecoder().decode(value.toString());
                rowSet.updateBlob(fieldName, new SerialBlob(bytes));
                break;
            case Types.VARCHAR:
            // VARCHAR and any unlisted SQL type are stored as the value's toString().
            default:
                rowSet.updateString(fieldName, value.toString());
        }
    }

    private RowSetMetaData createRowSetMetadata() throws SQLException {
        RowSetMetaData md = new RowSetMetaDataImpl();

        md.setColumnCount( this.metadata.size() );

        List<Map.Entry<String, DatasetMetadataField>> fields = new ArrayList<>(this.metadata.entrySet());

        for (int i = 0; i < fields.size(); i++) {

            Map.Entry<String, DatasetMetadataField> entry = fields.get(i);
            int column = i + 1;

            md.setColumnName(column, entry.getKey());
            md.setColumnType(column, entry.getValue().getSqlType());
            // Mutates the caller's field objects, so calling this again renumbers them in the
            // map's current order.
            entry.getValue().setColumnIndex(column);
        }

        return md;
    }
}
