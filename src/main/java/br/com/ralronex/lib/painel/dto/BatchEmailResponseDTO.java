package br.com.ralronex.lib.painel.dto;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
@ToString
@EqualsAndHashCode
public class BatchEmailResponseDTO {

    /**
     * Lista de IDs das notificações criadas para cada email
     */
    private List<UUID> notificationIds;
    
    /**
     * Total de emails processados
     */
    private Integer totalEmails;
    
    /**
     * Mensagem de status
     */
    private String message;
}
