/*
 * Getter-only view of a notification: identity, message and detail, type, status, creation time,
 * read flag, link and Modulo.
 */
package br.com.ralronex.lib.painel.dto.intf;

import br.com.ralronex.lib.painel.dto.ModuloDTO;
import br.com.ralronex.lib.painel.dto.NotificationStatus;

import java.time.LocalDateTime;
import java.util.UUID;

public interface NotificationSearch {

    UUID getId();

    String getMessage();

    String getMessageDetail();

    String getType();

    NotificationStatus getStatus();

    LocalDateTime getCreateOn();

    /**
     * Boxed Boolean, so callers must handle null as well as true and false.
     */
    Boolean getReaded();

    String getLink();

    ModuloDTO getModulo();

}
