/*
 * Declares an empty, deprecated class with no fields or methods.
 */
package br.com.ralronex.client.headers.relay;

@Deprecated
public class ConfigurationHeadersRelay {

}
