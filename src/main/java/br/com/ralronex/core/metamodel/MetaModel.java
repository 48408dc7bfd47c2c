package br.com.ralronex.core.metamodel;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.Getter;

/**
 * The fields of a grid DTO class, by name.
 */
public class MetaModel {

    @Getter
    private final Class<?> clazz;
    private final Map<String, MetaModelField> fields;

    public MetaModel(Class<?> clazz, Map<String, MetaModelField> fields) {
        this.clazz = clazz;
        this.fields = fields;
    }

    /**
     * @param fieldNames the field names, separated by ',' or ';', in the order they are listed
     * @param limit the most fields returned, when given
     * @return the fields named
     */
    public Stream<MetaModelField> getFields(String fieldNames, Integer limit) {
        Stream<MetaModelField> named = Arrays.stream(fieldNames.split("[,;]"))
                .map(String::trim)
                .filter(name -> !name.isEmpty())
                .map(this::getField);
        return Objects.isNull(limit) ? named : named.limit(limit);
    }

    public String getCaption(String fieldFullPath) {
        return getField(fieldFullPath).getCaption();
    }

    private MetaModelField getField(String name) {
        MetaModelField field = fields.get(name);
        if (field == null) {
            throw new IllegalArgumentException(
                    String.format("Não foi encontrado o campo %s na classe %s.", name, clazz.getSimpleName()));
        }
        return field;
    }

}
