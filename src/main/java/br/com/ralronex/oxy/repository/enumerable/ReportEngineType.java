/*
 * Names the two report engines, JASPER and CRYSTAL, as constants.
 */
package br.com.ralronex.oxy.repository.enumerable;

public enum ReportEngineType {

    JASPER, CRYSTAL
}
