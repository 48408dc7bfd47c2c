/*
 * Holds a report query's UUID id, its name and Modulo; all fields are settable.
 */
package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.console.dto.Modulo;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportQueryDTO {

    private UUID id;
    private String name;
    private Modulo modulo;
}
