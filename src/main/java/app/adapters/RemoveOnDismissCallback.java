/*
 * Snackbar callback that, once the removal snackbar has been shown, saves the notification with
 * its removed flag set to S and takes its row out of the adapter's list. It reaches all of this
 * through the MenuItemClickListener that built the snackbar, and RestoreClickListener reverses
 * both steps.
 */
package app.adapters;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import io.sentry.Sentry;

import app.db.NotificationDao;

// Removes the notification as soon as the snackbar appears; its undo action restores it.
class RemoveOnDismissCallback extends Snackbar.Callback {

  final MenuItemClickListener menuItemListener;

  RemoveOnDismissCallback(MenuItemClickListener menuItemListener) {
    this.menuItemListener = menuItemListener;
  }

  @Override
  public void onShown(Snackbar snackbar) {
    try {
      NotificationDao notificationDao = new NotificationDao(menuItemListener.moreListener.adapter.context);
      notificationDao.open();
      menuItemListener.moreListener.notification.setRemoved("S");
      notificationDao.update(menuItemListener.moreListener.notification);
      notificationDao.close();
    } catch (Exception e) {
      Sentry.captureException(e);
      e.printStackTrace();
    }
    // The row is taken out of the list even when the storage update failed, because the catch
    // block only reports the error.
    menuItemListener.moreListener.adapter.notifications.remove(menuItemListener.moreListener.position);

    if (menuItemListener.moreListener.adapter.notifications.size() > 0)
      menuItemListener.moreListener.adapter.emptyImage.setVisibility(View.GONE);
    else menuItemListener.moreListener.adapter.emptyImage.setVisibility(View.VISIBLE);

    menuItemListener.moreListener.adapter.notifyDataSetChanged();
  }
}
