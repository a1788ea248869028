/*
 * Shows Notification items as grid cells, each with its title and an icon found by name. The icon
 * name is the title with hyphens removed and in lower case, so "Ab-Cd" becomes "abcd".
 * AppUtils.getMipmapId turns that name into a mipmap id.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Notification;
import util.AppUtils;

import gf.qapmultas.R;

import java.util.List;

public class GridAdapter extends BaseAdapter {

    Context ctx;
    List items;

    public GridAdapter(Context ctx, List items) {
        this.ctx = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        Notification tempNotification = (Notification) items.get(pos);

        // A cell is inflated only when no recycled view is supplied; the image and the text are
        // both rewritten on every bind.
        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.grid_item, null);
        }

        TextView txtGrid = (TextView) view.findViewById(R.id.lblGridItem);
        ImageView imgGrid = (ImageView) view.findViewById(R.id.imgGrid);

        // Hyphens are removed because Android resource names cannot contain them; the text view
        // still shows the title unchanged.
        String logo = tempNotification.getTitle().replace("-", "").toLowerCase();

        imgGrid.setImageResource(AppUtils.getMipmapId(ctx, logo));
        txtGrid.setText(tempNotification.getTitle());

        return view;
    }
}
