/*
 * Lombok-built holder pairing table and subreport names with arbitrary, untyped data.
 */
package br.com.ralronex.fluent.dataset;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ReportData {

    private String tableName;
    private String subreportName;
    private Object data;

}
