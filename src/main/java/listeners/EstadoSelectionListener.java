package listeners;

/**
 * Recebe o estado escolhido na lista do StateAdapter (nome e sigla).
 */
public interface EstadoSelectionListener {

	void onEstadoSelected(String nome, String codigo);
}
