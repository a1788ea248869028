/*
 * Maps folder icon names to drawable resources and resolves a name to a Drawable, falling back to
 * the "padrao" icon. The map is a LinkedHashMap, so getFolderNames returns the names in the order
 * they are put below, starting with "padrao".
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class IconHelper {

    /**
     * Raw, double-brace-initialized map from name to drawable resource id; values are boxed
     * Integers that the (int) casts below unbox.
     */
    private static final Map FOLDER_ICONS = new LinkedHashMap() {{
        put("padrao", R.drawable.ic_icone_pasta_padrao);
        put("moto", R.drawable.ic_icone_pasta_moto);
        put("bike", R.drawable.ic_icone_pasta_bike);
        put("capacete", R.drawable.ic_icone_pasta_capacete);
        put("carro", R.drawable.ic_icone_pasta_carro);
        put("onibus", R.drawable.ic_icone_pasta_onibus);
        put("caminhao", R.drawable.ic_icone_pasta_caminhao);
        put("transporte", R.drawable.ic_icone_pasta_transporte);
        put("velocimetro", R.drawable.ic_icone_pasta_velocimetro);
        put("cerveja", R.drawable.ic_icone_pasta_cerveja);
        put("etilometro", R.drawable.ic_icone_pasta_etilometro);
        put("algema", R.drawable.ic_icone_pasta_algema);
        put("estacione", R.drawable.ic_icone_pasta_estacione);
        put("nao_estacione", R.drawable.ic_icone_pasta_nao_estacione);
        put("proibido_estacionar", R.drawable.ic_icone_pasta_proibido_estacionar);
        put("ultrapassar", R.drawable.ic_icone_pasta_ultrapassar);
        put("atencao", R.drawable.ic_icone_pasta_atencao);
        put("atencao_amarelo", R.drawable.ic_icone_pasta_atencao_amarelo);
        put("faixa_pedestre", R.drawable.ic_icone_pasta_faixa_pedestre);
        put("pare", R.drawable.ic_icone_pasta_pare);
        put("obras", R.drawable.ic_icone_pasta_obras);
        put("colisao", R.drawable.ic_icone_pasta_colisao);
        put("guincho", R.drawable.ic_icone_pasta_guincho);
        put("semaforo", R.drawable.ic_icone_pasta_semaforo);
    }};

    public static Drawable getFolderIcon(Context context, String folderIconName) {
        try {

            // An unknown or null name makes get return null, and the (int) cast then throws
            // NullPointerException, which lands in the catch; a missing resource is caught the
            // same way.
            return ResourcesCompat
                .getDrawable(
                    context.getResources(),
                    (int)FOLDER_ICONS.get(folderIconName),
                    null
                );
        } catch (Exception ex) {
            Sentry.captureException(new Exception("Não encontrado a imagem com string (" + folderIconName + ")"));
        }

        // The fallback runs outside the try, so a failure loading the default icon reaches the
        // caller.
        return ResourcesCompat
                .getDrawable(
                    context.getResources(),
                    (int)FOLDER_ICONS.get("padrao"),
                    null
                );
    }

    public static ArrayList getFolderNames() {
        ArrayList<String> folderNames = new ArrayList<>();
        // Entries are iterated raw, so each key is reached through Map.Entry and turned into a
        // String; a new list is built on every call.
        for (Object o : FOLDER_ICONS.entrySet()) {
            Map.Entry pair = (Map.Entry) o;
            folderNames.add(pair.getKey().toString());
        }
        return folderNames;
    }
}
