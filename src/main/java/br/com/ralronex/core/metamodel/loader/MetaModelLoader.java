/*
 * Builds a MetaModel for a class in two reflective passes into one ordered map. The first pass
 * takes the class's own non-static fields, and the second takes the bean getters found by
 * Introspector. Getters only fill names that no field already took.
 */
package br.com.ralronex.core.metamodel.loader;

import br.com.ralronex.core.metamodel.MetaModel;
import br.com.ralronex.core.metamodel.MetaModelField;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.SneakyThrows;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class MetaModelLoader {

    /**
     * @return the first-level fields of the class, and the getters with no field behind them as calculated fields
     */
    @SneakyThrows
    public static MetaModel newMetaModel(Class<?> clazz) {
        Map<String, MetaModelField> fields = new LinkedHashMap<>();
        // getDeclaredFields covers only this class, so inherited fields enter only through their
        // getters and are marked calculated.
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.put(field.getName(), newField(field.getName(), field.getType(), false));
            }
        }
        for (PropertyDescriptor property : Introspector.getBeanInfo(clazz, Object.class).getPropertyDescriptors()) {
            if (property.getReadMethod() != null) {
                // putIfAbsent keeps the field entry: a field total with getTotal stays
                // non-calculated, while getResumo with no resumo field adds a calculated resumo.
                fields.putIfAbsent(property.getName(), newField(property.getName(), property.getPropertyType(), true));
            }
        }
        return new MetaModel(clazz, fields);
    }

    private static MetaModelField newField(String name, Class<?> type, boolean calculated) {
        // The name serves as field name, full path and caption; dataType is the simple type name,
        // e.g. BigDecimal.
        return new MetaModelField(name, name, type.getSimpleName(), calculated, name);
    }

}
