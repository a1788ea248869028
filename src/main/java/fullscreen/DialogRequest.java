package fullscreen;

import android.content.Context;

import java.util.HashMap;

/**
 * Dados de uma mensagem para a DialogActivity: texto, se fecha o app, imagem e botão
 * ("texto", "acao", "link", "ref").
 */
public class DialogRequest {

    private final Context context;
    private final String message;
    private final Boolean finishApp;
    private final String imageName;
    private final HashMap buttonData;

    public DialogRequest(Context context, String message, Boolean finishApp, String imageName, HashMap buttonData) {
        this.context = context;
        this.message = message;
        this.finishApp = finishApp;
        this.imageName = imageName;
        this.buttonData = buttonData;
    }
}
