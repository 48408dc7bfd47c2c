package br.com.ralronex.lib.painel.dto;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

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
public class BatchEmailRequestDTO {

    /**
     * Assunto do email
     */
    @NotBlank
    private String assunto;
    
    /**
     * Corpo do email que será enviado aos destinatários
     */
    @NotBlank
    private String emailBody;
    
    /**
     * Remetente do email (opcional)
     */
    private RemetenteDTO remetente;
    
    /**
     * Lista de destinatários
     */
    @NotEmpty
    private List<RecipientDTO> recipients;
    
    /**
     * Anexos que serão compartilhados por todos os emails (opcional)
     */
    private List<FileAttachmentDTO> sharedAttachments;
}
