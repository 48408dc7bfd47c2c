/*
 * Builds Spring SqlRowSets whose BINARY columns appear as BLOBs. The result set is copied into a
 * rowset from CachedRowSetFactory, and the column metadata is retyped. Each non-null byte array is
 * then replaced with a SerialBlob, row by row, before the rowset is rewound and wrapped.
 */
package br.com.ralronex.report;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.serial.SerialBlob;

import org.springframework.jdbc.core.SqlRowSetResultSetExtractor;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class CustomSqlRowSetResultSetExtractor extends SqlRowSetResultSetExtractor {

	@Override
	protected SqlRowSet createSqlRowSet(ResultSet rs) throws SQLException {
		CachedRowSet rowSet = this.newCachedRowSet();
		rowSet.populate(rs);
		return new ResultSetWrappingSqlRowSet(modifySqlRowSet(rowSet));
	}

	protected CachedRowSet modifySqlRowSet(CachedRowSet rowSet) throws SQLException {
		// Leaves any insert row and rewinds so that the update loop below starts from the first
		// row.
		resetCursorPosition(rowSet);

		RowSetMetaData metaData = (RowSetMetaData) rowSet.getMetaData();

		Set<Integer> binaryIndexes = new HashSet<>();
		for (int i = 1; i <= rowSet.getMetaData().getColumnCount(); i++) {
			if (Types.BINARY == metaData.getColumnType(i)) {
				metaData.setColumnType(i, Types.BLOB);
				binaryIndexes.add(i);
			}
		}

		if (!binaryIndexes.isEmpty()) {
			while (rowSet.next()) {
				for (Integer idx : binaryIndexes) {
					// Values that are already Blobs are skipped; the array cast relies on BINARY
					// columns holding byte arrays.
					if (rowSet.getObject(idx) != null && !(rowSet.getObject(idx) instanceof Blob)) {
						rowSet.updateObject(idx, new SerialBlob((byte[]) rowSet.getObject(idx)));
						// updateRow changes only the cached copy; nothing is written back to the
						// database.
						rowSet.updateRow();
					}
				}
			}
			// Rewinds again so the wrapping SqlRowSet starts before the first row.
			resetCursorPosition(rowSet);
		}

		return rowSet;
	}

	private void resetCursorPosition(CachedRowSet rowSet) throws SQLException {
		rowSet.moveToCurrentRow();
		rowSet.beforeFirst();
	}

	@Override
	protected CachedRowSet newCachedRowSet() throws SQLException {
		return CachedRowSetFactory.createCachedRowSet();
	}

}
