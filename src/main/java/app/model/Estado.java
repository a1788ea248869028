/*
 * Holds one state row: a boxed id, which is null until set, and its uf string.
 */
package app.model;

/**
 * Estado (tabela Estado).
 */
public class Estado {

	private Integer id;
	private String uf;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}
}
