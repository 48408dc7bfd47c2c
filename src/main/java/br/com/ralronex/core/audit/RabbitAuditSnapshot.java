package br.com.ralronex.core.audit;

import lombok.Value;

/**
 * Who made a call, for which tenant and from which application.
 */
@Value
public class RabbitAuditSnapshot {

    String usuario;
    String tenant;
    String aplicacao;

}
