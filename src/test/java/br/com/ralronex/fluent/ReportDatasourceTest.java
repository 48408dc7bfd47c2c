/*
 * Builds ReportDatasource instances the way report code does and checks what they expose. Datasets
 * come from three kinds of loader: an in-memory list, a paged source and a single record.
 * Parameters are merged from a map, from a loader that reads a dataset, and from single entries.
 * Dataset names are looked up without regard to case, missing names fail, and an empty builder is
 * refused.
 */
package br.com.ralronex.fluent;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.fluent.dataset.StreamingDataset;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.HashMapParamsLoader;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.exception.DatasetNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;

class ReportDatasourceTest {

    record Item(String nome, int valor) implements DatasetRecord {
    }

    private final List<Item> all = IntStream.range(0, 7).mapToObj(i -> new Item("item" + i, i)).toList();

    @Test
    void buildsDatasetsAndParamsAsACallerDoes() {
        List<Pageable> asked = new ArrayList<>();
        ReportDatasource datasource = ReportDatasource.builder()
                .add("Principal", DatasetLoaders.fromRecords(all, Item.class))
                .add("Linhas", "SubLinhas", DatasetLoaders.fromPages(pageable -> {
                    asked.add(pageable);
                    // With page size 3 over 7 items, the offsets are 0, 3 and 6. The last page is
                    // subList(6, 7), which holds one item, and the Math.min keeps the end index
                    // within bounds.
                    int from = (int) pageable.getOffset();
                    return new PageImpl<>(all.subList(from, Math.min(from + pageable.getPageSize(), all.size())),
                            pageable, all.size());
                }, PageRequest.of(0, 3), Item.class))
                .add("Unico", DatasetLoaders.single(all.get(2), Item.class))
                .params(HashMapParamsLoader.of(Map.of("titulo", "Relatório")))
                .params(datasets -> java.util.Set.of(
                        Param.of("primeiro", datasets.<Dataset<Item>>get("principal").first().orElseThrow().nome())))
                .param(Param.of("ano", 2024))
                .param(Param.of("subtitulo", null))
                .build();

        // "Principal" is registered, and lookups with "PRINCIPAL" and "principal" both find it, so
        // dataset names ignore case.
        assertThat(datasource.getDatasets().<Dataset<Item>>get("PRINCIPAL").getRecords()).isEqualTo(all);
        assertThat(datasource.getDatasets().<Dataset<Item>>get("unico").getRecords()).containsExactly(all.get(2));

        StreamingDataset<Item> linhas = datasource.getDatasets().get("linhas", "sublinhas");
        assertThat(linhas.getRecords()).isEqualTo(all);
        // Reading the paged dataset concatenates every page. The loader requests pages 0, 1 and 2,
        // which hold 3 + 3 + 1 = 7 records, matching the total.
        assertThat(asked).extracting(Pageable::getPageNumber).containsExactly(0, 1, 2);
        assertThat(linhas.first()).contains(all.get(0));

        var parametros = new HashMap<String, Object>(Map.of("titulo", "Relatório", "primeiro", "item0", "ano", 2024));
        parametros.put("subtitulo", null);
        assertThat(datasource.getParamsAsMap()).containsExactlyInAnyOrderEntriesOf(parametros);
    }

    @Test
    void refusesMissingDatasetsAndBuildsWithoutDatasets() {
        ReportDatasource datasource = ReportDatasource.builder()
                .add("Principal", DatasetLoaders.fromRecords(all, Item.class))
                .build();

        assertThatThrownBy(() -> datasource.getDatasets().get("outro")).isInstanceOf(DatasetNotFoundException.class);
        // A subreport lookup also fails when only the first name exists.
        assertThatThrownBy(() -> datasource.getDatasets().get("principal", "outro"))
                .isInstanceOf(DatasetNotFoundException.class);
        assertThatThrownBy(() -> ReportDatasource.builder().build()).isInstanceOf(IllegalStateException.class);
    }

}
