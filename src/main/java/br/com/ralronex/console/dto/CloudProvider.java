/*
 * Names the three cloud providers that ClienteDTO and Tenant can carry.
 */
package br.com.ralronex.console.dto;

public enum CloudProvider {

    AWS, AZURE, GCP
}
