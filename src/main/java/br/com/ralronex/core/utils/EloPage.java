package br.com.ralronex.core.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

/**
 * Spring Data page read from the JSON of the platform services. Read as itself, not as the
 * PageJacksonModule's page that the Page interface is mapped to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(as = EloPage.class)
public class EloPage<T> extends PageImpl<T> {

    @JsonCreator
    public EloPage(@JsonProperty("content") List<T> content, @JsonProperty("number") int number,
            @JsonProperty("size") int size, @JsonProperty("totalElements") long totalElements) {
        super(content == null ? List.of() : content, size > 0 ? PageRequest.of(number, size) : Pageable.unpaged(),
                totalElements);
    }

}
