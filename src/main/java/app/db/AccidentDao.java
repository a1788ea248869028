/*
 * Reads traffic-accident content from the AcidenteTransito table into Payment objects, which serve
 * only as carriers here. Each instance owns its own helper. open must be called before listMenus
 * or findByMenu, because the database field stays unset until then, and close releases the helper
 * afterwards. Both queries walk the cursor from first row to past-last, so an empty result gives
 * an empty list.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.model.Payment;
import app.util.QapMultasDbHelper;

/**
 * Serviços de DAO de Acidente
 * 
 */
public class AccidentDao {

	/**
	 * Assigned only by open; every query goes through it.
	 */
	private SQLiteDatabase database;
	private QapMultasDbHelper dbHelper;

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public AccidentDao(Context context) {
		dbHelper = new QapMultasDbHelper(context);
	}

	/**
	 * Carrega o registro de acidente do cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private Payment readAccident(Cursor cursor) {
		// Columns arrive in findByMenu's order, so amount holds act_id, date holds act_menu,
		// receipt holds act_submenu, method holds act_conteudo and installment holds act_versao.
		Payment payment = new Payment();
		payment.setAmount(cursor.getInt(0));
		payment.setDate(cursor.getString(1));
		payment.setReceipt(cursor.getString(2));
		payment.setMethod(cursor.getString(3));
		payment.setInstallment(cursor.getInt(4));
		return payment;
	}

	/**
	 * Carrega o menu do cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private Payment readMenu(Cursor cursor) {
		Payment payment = new Payment();
		payment.setDate(cursor.getString(0));
		return payment;
	}

	/**
	 * Fecha a conexão
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Lista os menus
	 * 
	 * @return Menus
	 */
	public List listMenus() {
		List payments = new ArrayList();
		String columns[] = {"act_menu"};
		// Grouping and ordering by act_menu returns each distinct menu once, sorted, with its name
		// carried in the Payment date field by readMenu.
		Cursor cursor = database.query("AcidenteTransito", columns, null,
				null, "act_menu", null, "act_menu", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Payment payment = readMenu(cursor);
			payments.add(payment);
			cursor.moveToNext();
		}
		cursor.close();
		return payments;
	}

	/**
	 * Retorna a lista
	 * 
	 * @return Lista
	 */
	public List findByMenu(String menu) {
		List payments = new ArrayList();
		String columns[] = { "act_id", "act_menu", "act_submenu",
				"act_conteudo", "act_versao" };
		// The menu is bound as a parameter, and results come back in act_id order.
		Cursor cursor = database.query("AcidenteTransito", columns,
				"act_menu = ?", new String[] { String.valueOf(menu) }, null,
				null, "act_id", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Payment payment = readAccident(cursor);
			payments.add(payment);
			cursor.moveToNext();
		}
		cursor.close();
		return payments;
	}

	/**
	 * Abre a conexão
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

}
