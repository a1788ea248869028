package controller;

import android.widget.Button;
import android.widget.LinearLayout;

import app.fullscreen.FullscreenDialog;

/**
 * Preenche o FullscreenDialog: conteúdo, botão de ação e comportamento ao fechar.
 */
public interface FullscreenController {

    /** Chamado no construtor do diálogo, antes de ele ser exibido. */
    void setDialog(FullscreenDialog dialog);

    /** Chamado quando o diálogo é fechado. */
    void onDismiss();

    /** false remove o botão de navegação da toolbar e ignora o voltar. */
    boolean isNavigationEnabled();

    /** true faz o fechar encerrar a activity que hospeda o diálogo. */
    boolean isExitOnClose();

    void populateContent(LinearLayout contentLayout);

    void setupActionButton(Button button);
}
