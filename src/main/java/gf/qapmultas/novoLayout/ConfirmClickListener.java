/*
 * Click handler that dismisses the owning NovoMenu's alertDialog, when one is set, and then calls
 * the owner's openImagePicker.
 */
package gf.qapmultas.novoLayout;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener
{
    final NovoMenu owner;

    ConfirmClickListener(NovoMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        if(owner.alertDialog != null) {
            owner.alertDialog.dismiss();
        }

        owner.openImagePicker();
    }
}
