/*
 * Resolves each Crystal report parameter field to a value and pushes it into the report. A field
 * takes the caller's Param with the same name, or else one built from the field's first default
 * value or from empty text. sendToCrystal then turns dd/MM/yyyy text into a Date for date fields
 * and replaces blank text with a default chosen by field type.
 */
package br.com.ralronex.report.crystal;

import br.com.ralronex.fluent.param.Param;

import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.crystaldecisions.sdk.occa.report.data.Values;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrystalParamHandler {

	private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	private static final Logger LOGGER = LoggerFactory.getLogger(EloReportCrystal.class);

	private final Set<Param> parameters;

	public CrystalParamHandler(Set<Param> parameters) {
		super();
		this.parameters = parameters;
	}

	/**
	 * Names must match exactly; if several parameters share a name, which one is returned follows
	 * the set's iteration order.
	 */
	public Param getParameterOrDefault(ParameterField field) {
		Optional<Param> declaredParam = parameters.stream()
			.filter(p -> field.getName().equals(p.getName()))
			.findFirst();
		return declaredParam.orElseGet(() -> getDefaultParam(field));
	}

	private Param getDefaultParam(ParameterField field) {
		Values defaultValues = field.getDefaultValues();
		// Only the first default is used, cast to a discrete value; a field with no defaults gets
		// empty text, which getValueByType later swaps for a type default.
		Optional<?> firstDefaultValue = defaultValues.stream().findFirst();
		return firstDefaultValue.map(discreteValue -> ((ParameterFieldDiscreteValue) discreteValue).getValue())
			.map(v -> Param.of(field.getName(), v))
			.orElse(Param.of(field.getName(), ""));
	}

	@SuppressWarnings("deprecation")
	public void sendToCrystal(ParameterFieldController fieldController, String reportName, ParameterField field, Param parameter) throws ReportSDKException {
		// The String cast only runs after isDateAsString has confirmed a String, so blank date
		// text skips parsing and falls to getValueByType.
		if (isDateAsString(field, parameter) && StringUtils.isNotBlank((String) parameter.getValue())) {
			// The text becomes midnight of that day in the JVM default zone; text in any other
			// shape throws DateTimeParseException.
			Instant instant = LocalDate.parse(parameter.getValue().toString(), DATE_FORMATTER).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant();
			fieldController.setCurrentValue(reportName, field.getName(), Date.from(instant));
		} else {
			fieldController.setCurrentValue(reportName, field.getName(), getValueByType(field, parameter));
		}
	}

	// 9: tipo de campo data no Crystal
	private boolean isDateAsString(ParameterField field, Param parameter) {
		return field.getType().value() == 9
				&& parameter.getValue() instanceof String;
	}

	private Object getValueByType(ParameterField field, Param parameter) {
		if (parameter.getValue() instanceof String && StringUtils.isBlank((String) parameter.getValue())) {
			LOGGER.info(
					"Aplicando valor padrão do parâmetro \"{}\" do tipo {} com valor \"{}\"",
					field.getName(),
					field.getType().toVariantTypeString(),
					parameter.getValue());
			// Blank text gives 0 for types 6 and 7 and the current date for 9 and 15; other types,
			// and any non-blank or non-String value, pass through unchanged.
			switch (field.getType().value()) {
				case 6:
				case 7:
					return 0;
				case 9:
				case 15:
					return new Date();
			}
		}
		return parameter.getValue();
	}

}
