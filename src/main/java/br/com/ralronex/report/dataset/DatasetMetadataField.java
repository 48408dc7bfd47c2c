/*
 * Holds a dataset field's type name and column index, and maps the type name to a java.sql.Types
 * constant.
 */
package br.com.ralronex.report.dataset;

import java.sql.Types;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DatasetMetadataField {
    private String fieldTypeName;
    private Integer columnIndex;

    /**
     * Matches the exact, case-sensitive type name; "String" and any unknown name, such as
     * "Double", fall through to VARCHAR. A null name throws NullPointerException, because a switch
     * on a String dereferences it.
     */
    public int getSqlType() {

        switch (this.fieldTypeName) {
            case "Integer":
                return Types.INTEGER;
            case "Long":
                return Types.BIGINT;
            case "BigDecimal":
                return Types.NUMERIC;
            case "Date":
                return Types.DATE;
            case "DateTime":
                return Types.TIMESTAMP;
            case "Boolean":
                return Types.BOOLEAN;
            case "byte[]":
                return Types.BLOB;
            case "String":
            default:
                return Types.VARCHAR;
        }
    }
}
