/*
 * Undo action of the removal snackbar. It saves the notification with its removed flag set to N,
 * puts the notification back into the adapter's list at its bound position, refreshes the list and
 * confirms with a short snackbar.
 */
package app.adapters;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import io.sentry.Sentry;

import app.db.NotificationDao;

class RestoreClickListener implements View.OnClickListener {

  final MenuItemClickListener menuItemListener;

  RestoreClickListener(MenuItemClickListener menuItemListener) {
    this.menuItemListener = menuItemListener;
  }

  public void onClick(View v) {
    try {
      NotificationDao notificationDao = new NotificationDao(menuItemListener.moreListener.adapter.context);
      notificationDao.open();
      menuItemListener.moreListener.notification.setRemoved("N");
      notificationDao.update(menuItemListener.moreListener.notification);
      notificationDao.close();
    } catch (Exception e) {
      Sentry.captureException(e);
      e.printStackTrace();
    }
    // Reinserts at the index captured at bind time. With rows 0 to 4 and row 2 removed, the item
    // returns to index 2 and rows 3 and 4 move back behind it.
    menuItemListener
        .moreListener
        .adapter
        .notifications
        .add(menuItemListener.moreListener.position, menuItemListener.moreListener.notification);

    // After a successful insert the list holds at least one item, so this branch always hides the
    // empty-state image.
    if (menuItemListener.moreListener.adapter.notifications.size() > 0)
      menuItemListener.moreListener.adapter.emptyImage.setVisibility(View.GONE);
    else menuItemListener.moreListener.adapter.emptyImage.setVisibility(View.VISIBLE);

    menuItemListener.moreListener.adapter.notifyDataSetChanged();

    Snackbar.make(
            menuItemListener.moreListener.adapter.rootLayout,
            "Notificação restaurada!",
            Snackbar.LENGTH_SHORT)
        .show();
  }
}
