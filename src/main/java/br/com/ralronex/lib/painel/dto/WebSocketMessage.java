/*
 * Pairs a topic with a string payload; Lombok's @NonNull makes the builder and the all-args
 * constructor reject a null payload, while the no-args constructor leaves both fields null.
 */
package br.com.ralronex.lib.painel.dto;

import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class WebSocketMessage {

    public static final String PUBLISH_EVENT = "__publish_room__";

    @NotBlank
    private String topic;

    @NonNull
    private String payload;

}
