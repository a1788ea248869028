/*
 * Opens the per-row popup menu when a notification's more icon is clicked, and titles the read and
 * favourite items to offer the opposite of the notification's current state. It holds the row's
 * views, the notification, the adapter and the row position as captured at bind time. It hands
 * itself to MenuItemClickListener so the menu actions restyle and update that same row.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gf.qapmultas.R;

import app.model.NotificationItem;

class MoreButtonClickListener implements View.OnClickListener {

  final ImageView moreImage;
  final TextView dateView;
  final TextView readView;
  final TextView groupView;
  final RelativeLayout layout;
  final NotificationItem notification;
  final NotificationAdapter adapter;
  /**
   * Index into the adapter's list at bind time, used to remove the row and to reinsert it at the
   * same place.
   */
  final int position;

  MoreButtonClickListener(
      NotificationAdapter adapter,
      ImageView moreImage,
      NotificationItem ni,
      TextView dateView,
      TextView readView,
      TextView groupView,
      RelativeLayout layout,
      int pos) {
    this.adapter = adapter;
    this.moreImage = moreImage;
    this.notification = ni;
    this.dateView = dateView;
    this.readView = readView;
    this.groupView = groupView;
    this.layout = layout;
    this.position = pos;
  }

  public void onClick(View v) {
    PopupMenu menu = new PopupMenu(adapter.context, moreImage);
    menu.getMenuInflater().inflate(R.menu.menu_notificacao_popup, menu.getMenu());

    NotificationAdapter.showMenuIcons(menu);

    // Items are addressed by index, so 2 and 0 depend on the item order in the popup menu
    // resource.
    if (notification.getReadDate().equals("")) {
      menu.getMenu().getItem(2).setTitle("Marcar como lida");
    } else {
      menu.getMenu().getItem(2).setTitle("Marcar como não lida");
    }

    if (notification.getFavorite().equals("N")) {
      menu.getMenu().getItem(0).setTitle("Adicionar ao Favoritos");
    } else {
      menu.getMenu().getItem(0).setTitle("Remover do Favoritos");
    }

    menu.setOnMenuItemClickListener(new MenuItemClickListener(MoreButtonClickListener.this));
    menu.show();
  }
}
