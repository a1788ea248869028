/*
 * Pairs an enquadramento id with a usuario id under its own row id; all three are boxed Integers,
 * so each reads as null until its setter runs.
 */
package app.model;

/**
 * Favorito antigo (tabela Favorito).
 */
public class Favorito {

	private Integer id;
	private Integer enquadramentoId;
	private Integer usuarioId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getEnquadramentoId() {
		return enquadramentoId;
	}

	public void setEnquadramentoId(Integer enquadramentoId) {
		this.enquadramentoId = enquadramentoId;
	}

	public Integer getUsuarioId() {
		return usuarioId;
	}

	public void setUsuarioId(Integer usuarioId) {
		this.usuarioId = usuarioId;
	}
}
