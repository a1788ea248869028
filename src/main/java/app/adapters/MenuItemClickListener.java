/*
 * Handles the actions of a notification's popup menu, reaching the row's views, the notification
 * and the adapter through the MoreButtonClickListener that opened the menu. Share builds a
 * plain-text message and opens a chooser. Read toggles the read date and recolours the row.
 * Favourite flips the S/N flag and drops the row from the adapter's list. Trash shows an undo
 * snackbar, and that snackbar's callbacks do the removing and restoring. Each save uses a new
 * NotificationDao called in the order open, update, close.
 */
package app.adapters;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.material.snackbar.Snackbar;

import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.db.NotificationDao;

class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

  /**
   * All state this listener touches comes from here, and RemoveOnDismissCallback and
   * RestoreClickListener reach the same row and notification through this field.
   */
  final MoreButtonClickListener moreListener;

  MenuItemClickListener(MoreButtonClickListener listener) {
    this.moreListener = listener;
  }

  public boolean onMenuItemClick(MenuItem item) {
    NotificationDao notificationDao;
    Date initDate;
    String initDateStr;
    switch (item.getItemId()) {
      case R.id.share:
        try {
          Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Infrações");

          String shareBody = "Aplicativo Acme Infrações\n\n";

          shareBody += "NOTIFICAÇÕES" + "\n" + moreListener.notification.getTitle() + "\n\n";

          shareBody += "Para saber mais, acesse:\n";

          final String urlBase = "http://www.noticias-transito.example/noticias.html";

          // Falls back to the fixed news page when the notification's link is null or empty, as
          // judged by AppUtils.isNullOrEmpty.
          shareBody +=
              (AppUtils.isNullOrEmpty(moreListener.notification.getLink()))
                  ? urlBase + "\n\n"
                  : moreListener.notification.getLink() + "\n\n";

          shareBody += "Ainda não tem este App?\n";
          shareBody += "BAIXE-O AGORA MESMO";

          shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
          // Any failure while building or launching the share is only sent to Sentry and printed,
          // and the click is still reported as handled.
          moreListener.adapter.context.startActivity(
              Intent.createChooser(shareIntent, "Compartilhar Notificação via..."));
        } catch (Exception e) {
          Sentry.captureException(e);
          e.printStackTrace();
        }
        break;
      case R.id.read:
        // An empty read date means unread. Marking it read stamps the current time in the same
        // yyyy-MM-dd HH:mm:ss pattern that getView parses, then applies the grey read colours.
        // Otherwise the date is cleared and the blue and green unread colours return.
        if (moreListener.notification.getReadDate().equals("")) {
          initDate = new Date();

          SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          initDateStr = formatter.format(initDate);
          moreListener.notification.setReadDate(initDateStr);

          moreListener.moreImage.setImageResource(R.drawable.ic_more_vert_gray);
          moreListener.dateView.setTextColor(
              moreListener.adapter.context.getResources().getColor(R.color.colorAccent));
          moreListener.readView.setBackgroundColor(
              moreListener.adapter.context.getResources().getColor(R.color.cinzaBack));
          moreListener.groupView.setTextColor(
              moreListener.adapter.context.getResources().getColor(R.color.colorAccent));
          moreListener.layout.setBackgroundColor(
              moreListener.adapter.context.getResources().getColor(R.color.branco));

        } else {
          moreListener.notification.setReadDate("");
          moreListener.moreImage.setImageResource(R.drawable.ic_more_vert_blue);
          moreListener.dateView.setTextColor(
              moreListener.adapter.context.getResources().getColor(R.color.azul));
          moreListener.readView.setBackgroundColor(
              moreListener.adapter.context.getResources().getColor(R.color.azul));
          moreListener.groupView.setTextColor(
              moreListener.adapter.context.getResources().getColor(R.color.verde));
          moreListener.layout.setBackgroundColor(
              moreListener.adapter.context.getResources().getColor(R.color.naoLido));
        }
        // The notification and the row are changed in memory first and saved afterwards, so a
        // failed save is only reported and nothing is rolled back.
        try {
          notificationDao = new NotificationDao(moreListener.adapter.context);
          notificationDao.open();
          notificationDao.update(moreListener.notification);
          notificationDao.close();
        } catch (Exception e) {
          Sentry.captureException(e);
          e.printStackTrace();
        }
        break;
      case R.id.fav:
        try {
          notificationDao = new NotificationDao(moreListener.adapter.context);
          notificationDao.open();
          // Any value other than S, including N, becomes S.
          if (moreListener.notification.getFavorite().equals("S")) {
            moreListener.notification.setFavorite("N");
          } else {
            moreListener.notification.setFavorite("S");
          }
          notificationDao.update(moreListener.notification);
          notificationDao.close();

          // The row leaves the adapter's list whichever way the flag flipped; position is the
          // index captured when the row was last bound.
          moreListener.adapter.notifications.remove(moreListener.position);

          // The placeholder image is shown only when this removal left the list empty.
          if (moreListener.adapter.notifications.size() > 0)
            moreListener.adapter.emptyImage.setVisibility(View.GONE);
          else moreListener.adapter.emptyImage.setVisibility(View.VISIBLE);

          moreListener.adapter.notifyDataSetChanged();
        } catch (Exception e) {
          Sentry.captureException(e);
          e.printStackTrace();
        }
        break;
      case R.id.trash:
        Snackbar bar =
            Snackbar.make(
                moreListener.adapter.rootLayout, " Notificação removida!", Snackbar.LENGTH_LONG);
        // The undo action and the callback both receive this listener, so both act on the same
        // notification and position.
        bar.setAction("DESFAZER", new RestoreClickListener(MenuItemClickListener.this));
        bar.setActionTextColor(0xffffff00);
        bar.show();
        // The callback's onShown flags the notification removed and drops the row; pressing
        // DESFAZER then runs RestoreClickListener to bring it back.
        bar.addCallback(new RemoveOnDismissCallback(MenuItemClickListener.this));
        break;
    }
    // Returns true for every item id, including ids not matched above, so the click always counts
    // as consumed.
    return true;
  }
}
