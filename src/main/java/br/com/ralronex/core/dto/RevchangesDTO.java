/*
 * Revision holder: Long id, LocalDateTime data, the usuario string and entityName.
 */
package br.com.ralronex.core.dto;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RevchangesDTO {

    private Long id;
    private LocalDateTime data;
    private String usuario;
    private String entityName;
}
