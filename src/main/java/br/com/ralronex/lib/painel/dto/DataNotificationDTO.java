/*
 * Holds notification data, checked by bean validation, and turns it into a NotificationDTO for one
 * user, filling gaps in the id, username and module.
 */
package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.console.dto.Modulo;

import java.util.Optional;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DataNotificationDTO {

    private UUID id;

    private String key;

    @NotNull
    private String message;

    @NotNull
    private String messageDetail;

    @NotNull
    private NotificationStatus status;

    private String statusRename;

    private String link;

    private String iconClass;

    @Deprecated
    private String type;

    private String username;

    private Modulo modulo;

    /**
     * Starts as FALSE when built with the no-argument constructor, but a setter can still make it
     * null.
     */
    private Boolean cidadao = Boolean.FALSE;

    private EmailNotificationDTO email;

    /**
     * A null id gets a fresh random UUID on each call, so two calls give different ids; a null
     * username falls back to preferredUsername; modulo is passed on as its toString text, or null.
     */
    public NotificationDTO toNotification(UUID userId, String preferredUsername) {

        return NotificationDTO.builder()
                .id(Optional.ofNullable(id).orElse(UUID.randomUUID()))
                .key(key)
                .message(message)
                .messageDetail(messageDetail)
                .status(status)
                .statusRename(statusRename)
                .link(link)
                .iconClass(iconClass)
                .type(type)
                .userId(userId)
                .username(Optional.ofNullable(username).orElse(preferredUsername))
                .modulo(Optional.ofNullable(modulo).map(Modulo::toString).orElse(null))
                .cidadao(cidadao)
                .email(email)
                .build();
    }
}
