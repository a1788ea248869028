/*
 * Click handler that dismisses the owning NovoMenu's alertDialog when one is set, and does nothing
 * else.
 */
package gf.qapmultas.novoLayout;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final NovoMenu owner;
    CancelClickListener(NovoMenu owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        if(owner.alertDialog != null) {
            owner.alertDialog.dismiss();
        }
    }
}
