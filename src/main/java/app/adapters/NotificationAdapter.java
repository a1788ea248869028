/*
 * Lists notification items with their formatted date, title and group. A row is styled blue and
 * green when its read date is empty, and grey when the date is set. Each bind gives the row a new
 * MoreButtonClickListener. The menu listener and the snackbar callbacks reach back into this
 * adapter's package fields to edit the list, toggle the empty-state image, anchor snackbars and
 * refresh. The constructor stores the caller's list as given, so removals and insertions made here
 * act on that list object.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.model.NotificationItem;

public class NotificationAdapter extends BaseAdapter {

	/**
	 * Package-visible so the menu listener and the snackbar callbacks can read the context, the
	 * list, the snackbar anchor and the empty-state image directly.
	 */
	Context context;
	List notifications;
	RelativeLayout rootLayout;
	ImageView emptyImage;
	
	public NotificationAdapter(Context context, List notifications, RelativeLayout rl, ImageView iv) {
		this.context = context;
		this.notifications = notifications;
		this.rootLayout = rl;
		this.emptyImage = iv;
	}

	// Forces the popup menu to show item icons through its internal popup helper.
	public static void showMenuIcons(PopupMenu popupMenu) {
		try {
			// Scans the PopupMenu's declared fields for one named mPopup, then calls
			// setForceShowIcon(true) on its value by reflection. If anything throws, the error
			// goes to Sentry and the menu keeps its default icon display.
			for(Field field : popupMenu.getClass().getDeclaredFields()) {
				if("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method method = classPopupHelper.getMethod("setForceShowIcon", Boolean.TYPE);
					method.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Throwable t) {
			Sentry.captureException(t);
			t.printStackTrace();
		}
	}
	
	public int getCount() {
		return notifications.size();
	}

	public Object getItem(int pos) {
		return notifications.get(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View view, ViewGroup parent) {
		
		final NotificationItem ni = (NotificationItem) notifications.get(pos);
		
		// Recycled views are reused as they are, so everything below is reassigned on each bind:
		// texts, colours and the click listener.
		if (view == null)
			view = LayoutInflater.from(this.context).inflate(R.layout.list_item_notificacao, null);
		
		final TextView dateView = (TextView) view.findViewById(R.id.grid_item_data);
		final TextView titleView = (TextView) view.findViewById(R.id.grid_item_titulo);
		final TextView groupView = (TextView) view.findViewById(R.id.grid_item_grupo);
		final TextView readView = (TextView) view.findViewById(R.id.grid_item_lido);
		final ImageView moreImage = (ImageView) view.findViewById(R.id.grid_item_mais);
		final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
		
		try {
			// Converts the stored yyyy-MM-dd HH:mm:ss text to dd/MM/yyyy ÀS HH:mm, so a time of
			// 14:05:30 prints as ÀS 14:05. If parsing fails, the date text is left unchanged.
			SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date2 = formatter1.parse(ni.getDate());
			SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy '\u00c0S' HH:mm");
			dateView.setText(formatter2.format(date2));
		} catch (Exception e) {
			Sentry.captureException(e);
			e.printStackTrace();
		}
				
		titleView.setText(ni.getTitle());
		groupView.setText(ni.getGroup());
		
		// These colour sets match the ones the read toggle in MenuItemClickListener applies, so
		// the two stay in step after a toggle.
		if (ni.getReadDate().equals("")) {
			moreImage.setImageResource(R.drawable.ic_more_vert_blue);
			dateView.setTextColor(this.context.getResources().getColor(R.color.azul));
			readView.setBackgroundColor(this.context.getResources().getColor(R.color.azul));
			groupView.setTextColor(this.context.getResources().getColor(R.color.verde));
			layout.setBackgroundColor(this.context.getResources().getColor(R.color.naoLido));
		} else {
			moreImage.setImageResource(R.drawable.ic_more_vert_gray);
			dateView.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
			readView.setBackgroundColor(this.context.getResources().getColor(R.color.cinzaBack));
			groupView.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
			layout.setBackgroundColor(this.context.getResources().getColor(R.color.branco));
		}
		
		// A new listener replaces the previous one on each bind, so the popup acts on this
		// position's notification.
		moreImage.setOnClickListener(new MoreButtonClickListener(this, moreImage, ni, dateView, readView, groupView, layout, pos));
		
		return view;
	}
}
