/*
 * Supplies the audit snapshot to turn into headers; DefaultRabbitAuditSnapshotResolver builds it
 * from the calling thread's context.
 */
package br.com.ralronex.core.audit;

public interface RabbitAuditSnapshotResolver {

    RabbitAuditSnapshot resolve();

}
