/*
 * Holds a file's UUID id, fileName and ReportEngineType; Lombok generates accessors and
 * constructors.
 */
package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.oxy.repository.enumerable.ReportEngineType;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportFileDTO {

    private UUID id;
    private String fileName;
    private ReportEngineType reportEngineType;
}
