package br.com.ralronex.report.exception;

import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.google.common.collect.Sets;

import java.util.Optional;
import java.util.Set;

/**
 * Essa exception saí indicando que os campos para injeção no relatório estão
 * incompatíveis com o formato definido na camada Java(Backend) do relatório CrystalReports
 */
public class IncorrectParameterTypeError extends EloReportBaseException {
    private static final String ERROR_MESSAGE = "O tipo dos campos são incompatíveis com os campos que estão no .RPT";

    private final Set<ParameterField> incorrectFields;

    public IncorrectParameterTypeError(Set<ParameterField> incorrectFields) {
        super(ERROR_MESSAGE);
        this.incorrectFields = Optional.ofNullable(incorrectFields).orElse(Sets.newHashSet());
    }

    @Override
    public String getMessage() {
        String wrongFields = incorrectFields.stream()
                                            .map(ParameterField::getName)
                                            .reduce((t, u) -> t + "," + u).orElse("");
        return super.getMessage() + " Campos incorretos: " + wrongFields;
    }
}
