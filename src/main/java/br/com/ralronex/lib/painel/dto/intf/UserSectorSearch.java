/*
 * Pairs a SectorSearch with a Boolean getMain flag.
 */
package br.com.ralronex.lib.painel.dto.intf;

public interface UserSectorSearch {

    SectorSearch getSector();

    Boolean getMain();
}
