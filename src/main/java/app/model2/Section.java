/*
 * Models a titled section holding a list of PastaAdapter items. It converts to and from JSON whose
 * keys are title, descricao, shortDescricao, id, icon and itens. fromJson builds each item through
 * PastaAdapter.fromJson and toJson writes each one through item.toJson, both in list order, so the
 * two mirror each other. describeItems summarises the enabled items as text.
 */
package app.model2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section {

    private String id;
    private String title;
    private String description;
    private String shortDescription;
    private String icon;
    private List<PastaAdapter> items;

    /**
     * Every key is read with getString or getJSONArray, which throw JSONException when it is
     * missing. A partial object therefore fails before any Section is returned.
     */
    public static Section fromJson(JSONObject json) throws JSONException {
        Section section = new Section();
        section.setTitle(json.getString("title"));
        section.setDescription(json.getString("descricao"));
        section.setShortDescription(json.getString("shortDescricao"));
        section.setId(json.getString("id"));
        section.setIcon(json.getString("icon"));
        JSONArray itensJson = json.getJSONArray("itens");
        List<PastaAdapter> itens = new ArrayList<PastaAdapter>();
        for (int index = 0; index < itensJson.length(); index++) {

            JSONObject item = itensJson.getJSONObject(index);
            itens.add(PastaAdapter.fromJson(item));
        }
        section.setItems(itens);
        return section;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public List<PastaAdapter> getItems() {
        return items;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Requires items to be set. It counts the enabled items, writes the labels of the first two
     * joined by a comma and a space, then appends e mais and the number left over. Example:
     * enabled A, B, C, D, E gives A, B e mais 3; two enabled give A, B; none gives Desabilitado.
     */
    public String describeItems() {
        StringBuilder description = new StringBuilder();
        int count = 0;
        for (PastaAdapter pasta : items) {
            if (pasta.isEnabled()) {
                count++;
                if (count < 3) {
                    if (count > 1) {
                        description.append(", ");
                    }
                    description.append(pasta.getLabel());
                }
            }
        }
        if (count >= 3) {
            description.append(" e mais ");
            description.append(count - 2);
        }
        if (count == 0) {
            return "Desabilitado";
        }
        return description.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItems(List<PastaAdapter> items) {
        this.items = items;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Requires items to be non-null. JSONObject.put with a null value removes the key, so fromJson
     * would then fail on that missing key.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("descricao", description);
        json.put("shortDescricao", shortDescription);
        json.put("id", id);
        json.put("icon", icon);
        JSONArray jsonItens = new JSONArray();
        for (PastaAdapter item : items) {
            jsonItens.put(item.toJson());
        }
        json.put("itens", jsonItens);
        return json;
    }
}
