/*
 * Holds one city row as plain mutable state; getDescricao and getName both read the one
 * description field, so setDescription changes what either returns.
 */
package app.model;

/**
 * Município (tabela Municipio).
 */
public class City {

	private Integer id;
	private Integer code;
	private String description;
	/**
	 * Boxed Integer, so getStateId returns null until setStateId is called.
	 */
	private Integer stateId;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	/** Nome do município (mun_descricao). */
	public String getDescricao() {
		return description;
	}

	/** Nome do município (mun_descricao). */
	public String getName() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getStateId() {
		return stateId;
	}

	public void setStateId(Integer stateId) {
		this.stateId = stateId;
	}
}
