/*
 * Progress holder with id, userId, tenant and name, plus an Integer progress that may be null.
 */
package br.com.ralronex.oxy.repository.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportProgressDTO {

    private UUID id;
    private String userId;
    private String tenant;
    private String name;
    private Integer progress;
}
