/*
 * Holds one related-video row with id, title and itemId, all kept as Strings, so both ids are text
 * rather than numbers, unlike the Integer ids of the other models.
 */
package app.model;

/**
 * Vídeo relacionado a enquadramentos (tabela VideosRelacionados).
 */
public class VideoRelacionado {

	private String id;
	private String title;
	private String itemId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
