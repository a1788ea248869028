package app.model;

import java.util.ArrayList;

/**
 * Estado brasileiro (sigla e nome) e a lista fixa das 27 unidades da federação.
 */
public class EstadoRepository {

	private static final String[][] ESTADOS = {
			{"AC", "Acre"},
			{"AL", "Alagoas"},
			{"AP", "Amapá"},
			{"AM", "Amazonas"},
			{"BA", "Bahia"},
			{"CE", "Ceará"},
			{"DF", "Distrito Federal"},
			{"ES", "Espírito Santo"},
			{"GO", "Goiás"},
			{"MA", "Maranhão"},
			{"MT", "Mato Grosso"},
			{"MS", "Mato Grosso do Sul"},
			{"MG", "Minas Gerais"},
			{"PA", "Pará"},
			{"PB", "Paraíba"},
			{"PR", "Paraná"},
			{"PE", "Pernambuco"},
			{"PI", "Piauí"},
			{"RJ", "Rio de Janeiro"},
			{"RN", "Rio Grande do Norte"},
			{"RS", "Rio Grande do Sul"},
			{"RO", "Rondônia"},
			{"RR", "Roraima"},
			{"SC", "Santa Catarina"},
			{"SP", "São Paulo"},
			{"SE", "Sergipe"},
			{"TO", "Tocantins"}
	};

	private String code;
	private String name;

	public EstadoRepository() {
	}

	public EstadoRepository(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/** Sigla (UF). */
	public String getCode() {
		return code;
	}

	/** Nome por extenso. */
	public String getName() {
		return name;
	}

	/** Todos os estados, em ordem alfabética de nome. */
	public ArrayList findAll() {
		ArrayList estados = new ArrayList();
		for (String[] e : ESTADOS) {
			estados.add(new EstadoRepository(e[0], e[1]));
		}
		return estados;
	}

	/** Nome do estado da sigla dada; "" quando não existe. */
	public String getStateName(String code) {
		for (String[] e : ESTADOS) {
			if (e[0].equalsIgnoreCase(String.valueOf(code))) {
				return e[1];
			}
		}
		return "";
	}

	/** Sigla do estado de nome dado; "" quando não existe. */
	public String getStateCode(String name) {
		for (String[] e : ESTADOS) {
			if (e[1].equalsIgnoreCase(String.valueOf(name))) {
				return e[0];
			}
		}
		return "";
	}
}
