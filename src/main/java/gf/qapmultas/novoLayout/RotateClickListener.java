/*
 * Click handler that steps the owning NovoMenu's menuCount through 0, 90, 180 and 270 degrees and
 * applies it to the given preview ImageView. LoadImageTask later reads the same value to rotate
 * the saved bitmap.
 */
package gf.qapmultas.novoLayout;

import android.view.View;
import android.widget.ImageView;

class RotateClickListener implements View.OnClickListener
{
    final NovoMenu owner;
    final ImageView imageView;
    RotateClickListener(NovoMenu owner, ImageView imageView){
        this.owner = owner;
        this.imageView = imageView;
    }

    // Turns the preview by 90 degrees on each click
    @Override
    public void onClick(View v)
    {
        // Only the four listed values advance; any other value, such as 45, stays as it is and is
        // applied unchanged.
        switch(owner.menuCount) {
            case 0:
                owner.menuCount = 90;
                break;
            case 90:
                owner.menuCount = 180;
                break;
            case 180:
                owner.menuCount = 270;
                break;
            case 270:
                // 270 wraps back to 0, completing the cycle.
                owner.menuCount = 0;
                break;
        }

        imageView.setRotation(owner.menuCount);
        imageView.invalidate();
    }
}
