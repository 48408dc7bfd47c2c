/*
 * Getter-only view of a sector that nests recursively: getParent points up and getSectors points
 * down to the same type, so callers can walk the hierarchy either way.
 */
package br.com.ralronex.lib.painel.dto.intf;

import java.util.List;
import java.util.UUID;

public interface SectorSearch {

    UUID getId();

    String getName();

    String getAcronym();

    Long getPosition();

    String getCode();

    SectorSearch getParent();

    List<? extends SectorSearch> getSectors();

    Long getNumberOfUsers();

    String getUnidade();

    String getOrgao();

    Boolean getDeleted();

}
