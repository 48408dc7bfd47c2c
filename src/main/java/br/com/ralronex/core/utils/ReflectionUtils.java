/*
 * Finds the no-argument getter of a named field, looking for the get form first and then the is
 * form.
 */
package br.com.ralronex.core.utils;

import java.lang.reflect.Method;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.util.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class ReflectionUtils {

    /**
     * @return the getX or isX getter of the field
     */
    public static Method getGetterMethod(Class<?> clazz, String fieldName) {
        // capitalize upper-cases only the first letter, so field ativo is looked up as getAtivo,
        // then isAtivo.
        String suffix = StringUtils.capitalize(fieldName);
        // Spring's findMethod also searches superclasses; when both forms exist, the get form
        // wins.
        Method getter = org.springframework.util.ReflectionUtils.findMethod(clazz, "get" + suffix);
        if (getter == null) {
            getter = org.springframework.util.ReflectionUtils.findMethod(clazz, "is" + suffix);
        }
        if (getter == null) {
            // Throws instead of returning null, so callers always get a method.
            throw new IllegalArgumentException(
                    String.format("Não foi encontrado o getter do campo %s na classe %s.", fieldName, clazz.getSimpleName()));
        }
        return getter;
    }

}
