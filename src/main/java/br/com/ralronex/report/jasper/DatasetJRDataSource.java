package br.com.ralronex.report.jasper;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JsonDataSource;

/**
 * Implementação de {@link net.sf.jasperreports.engine.JRDataSource JRDataSource} para um
 * {@link br.com.ralronex.fluent.dataset.Dataset Dataset} em memória. É construída serializando os
 * registros como JSON com o {@link ObjectMapper} configurado e delegando a leitura (incluindo paths
 * aninhados via descrição do campo) ao {@link JsonDataSource} do engine Jasper.
 */
final class DatasetJRDataSource<T extends DatasetRecord> extends JsonDataSource {

    DatasetJRDataSource(List<T> records, ObjectMapper objectMapper) throws JRException {
        super(toInputStream(records, objectMapper));
    }

    private static <T> ByteArrayInputStream toInputStream(List<T> records, ObjectMapper objectMapper) {
        try {
            return new ByteArrayInputStream(objectMapper.writeValueAsBytes(records));
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Erro ao serializar registros para JSON", e);
        }
    }

}
