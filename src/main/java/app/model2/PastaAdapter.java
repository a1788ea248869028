package app.model2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tipo de comunicação de uma Section (telefone, sms, email, push...), que o usuário liga ou
 * desliga. Lido e gravado no mesmo JSON (chaves id, title, type, enabled).
 */
public class PastaAdapter {

    private String id;
    private String title;
    private String type;
    private boolean enabled;

    public static PastaAdapter fromJson(JSONObject json) throws JSONException {
        PastaAdapter item = new PastaAdapter();
        item.setId(json.getString("id"));
        item.setTitle(json.getString("title"));
        item.setType(json.getString("type"));
        item.setEnabled(json.getBoolean("enabled"));
        return item;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("type", type);
        json.put("enabled", enabled);
        return json;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /** Mesmo valor de getTitle. */
    public String getLabel() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
