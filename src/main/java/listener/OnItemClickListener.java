package listener;

import android.view.View;

/**
 * Clique em um item de lista (adapters de RecyclerView)
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
