/*
 * Fills a grid cell for each entry in the icon list with the drawable that IconHelper returns for
 * that entry's name.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.util.IconHelper;

import gf.qapmultas.R;

import java.util.ArrayList;

/**
 * Grid of folder icons. Each element must be a String name passed to IconHelper; any other type
 * throws ClassCastException in getView.
 */
public class FolderIconAdapter extends BaseAdapter {

    Context context;
    ArrayList icons;

    public FolderIconAdapter(Context context, ArrayList icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused as is and only its image is replaced. A new cell is inflated
        // with no parent, so the root layout params of the cell layout are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_icones_pasta, null);
        }

        ImageView img = (ImageView)convertView.findViewById(R.id.imgGrid);
        img.setImageDrawable(IconHelper.getFolderIcon(context, (String) icons.get(position)));

        return convertView;
    }

}
