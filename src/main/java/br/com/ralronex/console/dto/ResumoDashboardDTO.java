/*
 * Four Long counters: totalUsuarios, usuariosAtivos, novosUsuarios and acessos; each may be null.
 */
package br.com.ralronex.console.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResumoDashboardDTO {

    private Long totalUsuarios;
    private Long usuariosAtivos;
    private Long novosUsuarios;
    private Long acessos;
}
