package br.com.ralronex.client.config;

import com.fasterxml.jackson.databind.Module;

import org.springframework.cloud.openfeign.support.PageJacksonModule;
import org.springframework.cloud.openfeign.support.SortJacksonModule;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Jackson modules the Feign clients need to read Spring Data pages and sorts.
 */
@Configuration
public class JacksonModulesConfiguration {

    @Bean
    public Module ralronexPageJacksonModule() {
        return new PageJacksonModule();
    }

    @Bean
    public Module ralronexSortJacksonModule() {
        return new SortJacksonModule();
    }

}
