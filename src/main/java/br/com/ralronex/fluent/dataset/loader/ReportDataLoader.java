package br.com.ralronex.fluent.dataset.loader;

/**
 * Loader responsável por carregar um objeto.
 * 
 * @param <T> Tipo do objeto a ser carregado.
 */
public interface ReportDataLoader<T> {

  /**
   * Carrega um objeto.
   * @return objeto carregado. 
   */
  T load();
}
