/*
 * One statistics point: a LocalDate and its Long quantidade, which may be null.
 */
package br.com.ralronex.console.dto;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EstatisticaPeriodoDTO {

    private LocalDate data;
    private Long quantidade;
}
