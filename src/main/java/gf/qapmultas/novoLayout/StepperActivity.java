/*
 * Runs a three-page introduction in a ViewPager, with one indicator image per page and a next
 * button. setupSteps fills the adapter with three StepFragment pages. The page listener swaps
 * indicator drawables to mark the current page, and tapping an indicator jumps to its page. The
 * next button moves forward one page until the last; there it saves the "termo" preference as
 * "Aceito", opens MainActivity and finishes this activity. Page indices 0 to 2 are hard-coded in
 * the switch, the click listeners and the next check, so adding a step means changing all of them.
 */
package gf.qapmultas.novoLayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import step.StepFragment;

import app.util.TabPagerAdapter;
import app.util.SettingsStore;

import gf.qapmultas.MainActivity;
import gf.qapmultas.R;

public class StepperActivity extends AppCompatActivity {
    Context context;
    private ViewPager viewPager;

    /**
     * Pages are added in order, and that order sets their indices: step1 is 0 and step3 is 2.
     * Strings are read through context, so this must run after context is assigned in onCreate.
     */
    private void setupSteps(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(StepFragment.newInstance("PARA QUEM O APP É RECOMENDADO?", "step1", context.getString(R.string.msgStep1)), "STEP 1");
        adapter.addFragment(StepFragment.newInstance("O QUE IREI ENCONTRAR NO APP?", "step2", context.getString(R.string.msgStep2)), "STEP 2");
        adapter.addFragment(StepFragment.newInstance("POR QUÊ USAR O APP?", "step3", context.getString(R.string.msgStep3)), "STEP 3");
        viewPager.setAdapter(adapter);
    }

    private ImageView step1Image, step2Image, step3Image, nextImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepper);
        //Mantem a tela ativa no Aba Steps
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Assigned before setupSteps and before any listener can fire, since both read context and
        // would fail on null.
        context = this;
        step1Image = (ImageView) findViewById(R.id.imgStep1);
        step2Image = (ImageView) findViewById(R.id.imgStep2);
        step3Image = (ImageView) findViewById(R.id.imgStep3);
        nextImage = (ImageView) findViewById(R.id.imgNext);
        //Viewpage
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupSteps(viewPager);
        // The page listener is added after this call, so the indicators for the first page come
        // from the layout rather than from onPageSelected.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Highlights the indicator of the selected step
            @Override
            public void onPageSelected(int position) {
                // Every indicator is first reset to the plain drawable, and then only the selected
                // one is marked. For position 2, step3 gets step_selected and the next button
                // shows the check icon instead of the arrow.
                nextImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_next));
                step1Image.setImageDrawable(context.getResources().getDrawable(R.drawable.step));
                step2Image.setImageDrawable(context.getResources().getDrawable(R.drawable.step));
                step3Image.setImageDrawable(context.getResources().getDrawable(R.drawable.step));
                switch (position) {
                    case 0:
                        step1Image.setImageDrawable(context.getResources().getDrawable(R.drawable.step_selected));
                        break;
                    case 1:
                        step2Image.setImageDrawable(context.getResources().getDrawable(R.drawable.step_selected));
                        break;
                    case 2:
                        step3Image.setImageDrawable(context.getResources().getDrawable(R.drawable.step_selected));
                        nextImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check));

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        step1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        step2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        step3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        nextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On pages 0 and 1 this moves forward one page, for example from 1 to 2; on page 2
                // it completes the introduction instead.
                if (viewPager.getCurrentItem() < 2) {
                    viewPager.setCurrentItem((viewPager.getCurrentItem()) + 1);
                } else {
                    // The preference is written before MainActivity starts, and finish removes
                    // this activity so Back does not return to the steps.
                    SettingsStore.savePreference(getApplicationContext(), "termo", "Aceito");
                    Intent mainPage = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(mainPage);
                    StepperActivity.this.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    StepperActivity.this.finish();
                }
            }
        });


    }
}
