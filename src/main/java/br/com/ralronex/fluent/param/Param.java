package br.com.ralronex.fluent.param;

import lombok.Value;

/**
 * A named report parameter.
 */
@Value(staticConstructor = "of")
public class Param {

	String name;
	Object value;

}
