package br.com.ralronex.report.jasper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

/**
 * Base comum dos {@link net.sf.jasperreports.engine.JRDataSource JRDataSource} do engine Jasper
 * que percorrem uma coleção de registros e expõem cada registro como
 * {@code Map<String, Object>}. Concentra a resolução de campos por descrição (path com ponto) e a
 * conversão de tipos.
 *
 * @see StreamingDatasetJRDataSource
 */
abstract class AbstractMapJRDataSource implements JRDataSource {

    private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<>() {};

    private final ObjectMapper objectMapper;

    private Map<String, Object> currentRecord;

    protected AbstractMapJRDataSource(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Define o registro atual (em formato mapa) a partir do qual os campos serão lidos.
     */
    protected void setCurrentRecord(Map<String, Object> record) {
        this.currentRecord = record;
    }

    /**
     * Converte um DTO/objeto qualquer em mapa, preservando a árvore via {@link ObjectMapper}.
     */
    protected Map<String, Object> toMap(Object record) {
        return objectMapper.convertValue(record, MAP_TYPE);
    }

    /**
     * Obtém o valor do campo no registro atual. A descrição do campo pode ser um path com ponto
     * (ex.: {@code descricao.caminho.caminho}) referenciando propriedades aninhadas; quando ausente,
     * utiliza-se o próprio nome do campo.
     */
    @Override
    public Object getFieldValue(JRField field) throws JRException {
        if (this.currentRecord == null) {
            return null;
        }

        var description = field.getDescription();
        var path = (description == null || description.isBlank()) ? field.getName() : description;
        var value = resolveValue(this.currentRecord, path);
        if (value == null) {
            return null;
        }

        try {
            return objectMapper.convertValue(value, field.getValueClass());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Object resolveValue(Map<String, Object> map, String path) {
        var dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }

        var nested = map.get(path.substring(0, dot));
        if (!(nested instanceof Map)) {
            return null;
        }
        return resolveValue((Map<String, Object>) nested, path.substring(dot + 1));
    }

}
