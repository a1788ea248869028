/*
 * Keeps page content as a raw JSON string together with plain numeric and text metadata. The JSON
 * is an object whose values are objects carrying texto, titulo and data strings. getDecodedContent
 * parses the string and passes texto and titulo through AppUtils.urlEncode. storeEncodedContent
 * passes them through AppUtils.urlDecode and saves the result as the stored string. toJsonObject
 * and countEntries parse the string afresh on every call.
 */
package app.model2;

import util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentStore {

    private Integer pageId;
    private Integer order;
    private String json;
    private Integer status;
    private Integer rank;
    private String category;
    private Integer count;
    private String summary;
    private String subtitle;
    private String footer;

    /**
     * Works on a freshly parsed object, so the stored string stays unchanged. getJSONObject throws
     * JSONException when a value is not an object, and getString throws when a key is missing.
     */
    public JSONObject getDecodedContent() throws JSONException {
        JSONObject original = toJsonObject();

        for (String key : (Iterable<String>) AppUtils.asIterable(original.keys())) {
            JSONObject item = original.getJSONObject(key);
            String texto = AppUtils.urlEncode(item.getString("texto"));
            item.put("texto", texto);
            String titulo = AppUtils.urlEncode(item.getString("titulo"));
            item.put("titulo", titulo);
            // data is read and put back under the same key, but the read still requires the key to
            // exist.
            String data = item.getString("data");
            item.put("data", data);
            original.put(key, item);
        }
        return original;
    }

    public String getJson() {
        return json;
    }

    public JSONObject toJsonObject() throws JSONException {
        // When AppUtils.isNullOrEmpty(json) holds, an empty object is returned instead of parsing.
        // Otherwise, malformed text throws JSONException.
        if (AppUtils.isNullOrEmpty(json)) {
            return new JSONObject();
        }
        return new JSONObject(json);
    }

    public String getSummary() {
        return summary;
    }

    public Integer getOrder() {
        return order;
    }

    public Integer getPageId() {
        return pageId;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCategory() {
        return category;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getRank() {
        return rank;
    }

    /**
     * Returns the number of top-level keys, or 0 under the same empty check, parsing anew on each
     * call.
     */
    public int countEntries() throws JSONException {
        if (AppUtils.isNullOrEmpty(json)) {
            return 0;
        }
        return new JSONObject(json).length();
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Edits the item objects of the argument in place while collecting them into a new outer
     * object. It then serialises that object as json, replacing whatever was stored before.
     */
    public void storeEncodedContent(JSONObject original) throws JSONException {
        JSONObject result = new JSONObject();
        for (String key : (Iterable<String>) AppUtils.asIterable(original.keys())) {
            JSONObject item = original.getJSONObject(key);
            String texto = AppUtils.urlDecode(item.getString("texto"));
            item.put("texto", texto);
            String titulo = AppUtils.urlDecode(item.getString("titulo"));
            item.put("titulo", titulo);
            String data = item.getString("data");
            item.put("data", data);
            result.put(key, item);
        }
        setJsonObject(result);
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Stores the serialised text rather than the object, so later edits to the argument do not
     * reach json.
     */
    public void setJsonObject(JSONObject json) {
        this.json = json.toString();
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setPageId(Integer pageId) {
        this.pageId = pageId;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
