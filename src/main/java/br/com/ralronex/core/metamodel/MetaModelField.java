package br.com.ralronex.core.metamodel;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A first-level field of a grid DTO class; calculated when only a getter stands behind it.
 */
@Data
@AllArgsConstructor
public class MetaModelField {

    private String fieldName;
    private String fieldFullPath;
    private String dataType;
    private boolean calculatedModel;
    private String caption;

}
