package br.com.ralronex.lib.painel.dto;

import br.com.ralronex.core.dto.CertificadoInfo;

import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Certificate {
    private UUID certificateId;
    private String password;
    private String certificateKey;

    @NotNull
    CertificadoInfo info;

    public boolean isNew() {
        return Objects.isNull(certificateId);
    }
}
