/*
 * Adapts a streaming dataset to JasperReports' JSON data source by delegating to one small data
 * source per record. Each call to next() takes one record from the dataset's iterator and
 * serializes it with Jackson as a one-element JSON array. It then hands field values, the root
 * node and sub-datasources to that per-record JsonDataSource. The iterator and the current record
 * are mutable state; moveFirst asks the dataset for a fresh iterator. Index-based access is
 * unsupported.
 */
package br.com.ralronex.report.jasper;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.fluent.dataset.StreamingDataset;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.data.JsonDataSource;

final class StreamingDatasetJRDataSource<T extends DatasetRecord> extends JsonDataSource {

    /**
     * Shared message for the three random-access methods, which always throw.
     */
    static final String RANDOM_ACCESS_NAO_SUPORTADO = "Dataset consumido em streaming não suporta acesso aleatório aos registros";

    /**
     * Gives the superclass constructor a valid, empty JSON document; the real rows come from the
     * per-record sources.
     */
    private static final byte[] EMPTY_JSON_ARRAY = "[]".getBytes();

    private final StreamingDataset<T> dataset;

    private final ObjectMapper objectMapper;

    private Iterator<T> records;

    private JsonDataSource currentRecord;

    StreamingDatasetJRDataSource(StreamingDataset<T> dataset, ObjectMapper objectMapper) throws JRException {
        super(new ByteArrayInputStream(EMPTY_JSON_ARRAY));

        this.dataset = dataset;
        this.objectMapper = objectMapper;
        // The iterator is taken once here and consumed forward only, until moveFirst replaces it.
        this.records = dataset.records();
    }

    @Override
    public boolean next() {
        if (!records.hasNext()) {
            // Clearing the record makes getFieldValue return null and subDataSource fail once the
            // stream is exhausted.
            currentRecord = null;
            return false;
        }

        currentRecord = toDataSource(records.next());

        // The wrapped array holds exactly one element, so this next() positions on it and returns
        // true.
        return currentRecord.next();
    }

    @Override
    public Object getFieldValue(JRField jrField) throws JRException {
        if (Objects.isNull(currentRecord)) {
            return null;
        }

        return currentRecord.getFieldValue(jrField);
    }

    /**
     * Reinicia a iteração sobre o dataset em streaming criando um novo iterator.
     */
    public void moveFirst() {
        if (Objects.isNull(dataset)) {
            return;
        }

        this.records = dataset.records();
        this.currentRecord = null;
    }

    @Override
    public JsonDataSource subDataSource(String selectExpression) throws JRException {
        return currentRecordOrFail().subDataSource(selectExpression);
    }

    @Override
    public JsonDataSource subDataSource() throws JRException {
        return currentRecordOrFail().subDataSource();
    }

    @Override
    public JsonNode getRootNode() {
        // Before the first next(), or after the end, this falls back to the root of the empty
        // array.
        return Objects.isNull(currentRecord) ? super.getRootNode() : currentRecord.getRootNode();
    }

    public int recordCount() {
        throw new UnsupportedOperationException(RANDOM_ACCESS_NAO_SUPORTADO);
    }

    public int currentIndex() {
        throw new UnsupportedOperationException(RANDOM_ACCESS_NAO_SUPORTADO);
    }

    public void moveToRecord(int recordIndex) {
        throw new UnsupportedOperationException(RANDOM_ACCESS_NAO_SUPORTADO);
    }

    /**
     * Sub-datasources are only meaningful while a record is being filled.
     */
    private JsonDataSource currentRecordOrFail() throws JRException {
        if (Objects.isNull(currentRecord)) {
            throw new JRException("Não há registro corrente para criar o subDataSource. O subDataSource só pode ser usado durante o preenchimento de um registro.");
        }

        return currentRecord;
    }

    private JsonDataSource toDataSource(T record) {
        try {
            JsonDataSource recordDataSource = new JsonDataSource(new ByteArrayInputStream(toJson(record)));
            // Copies this source's text attributes so parsing of dates and numbers matches the
            // outer source.
            recordDataSource.setTextAttributes(this);

            return recordDataSource;
        } catch (JRException exception) {
            // next() cannot declare JRException, so the failure is rethrown unchecked.
            throw new JRRuntimeException("Erro ao criar o datasource do registro", exception);
        }
    }

    private byte[] toJson(T record) {
        try {
            // Wrapping in a list makes the record one row of a JSON array, e.g. [{"id":1}].
            return objectMapper.writeValueAsBytes(Collections.singletonList(record));
        } catch (JsonProcessingException exception) {
            throw new IllegalStateException("Erro ao serializar registro para JSON", exception);
        }
    }
}
