/*
 * Notifications screen with two swipeable pages, recent and favorites, linked to a tab strip whose
 * labels are custom TextViews. onCreate first fills the pager, then binds the tabs to it, then
 * swaps in the custom labels. This order matters because the tabs come from the adapter's pages. A
 * page listener restyles both labels to mark the selected one and asks both fragments to reload
 * their lists.
 */
package gf.qapmultas;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import util.AppUtils;
import app.util.TabPagerAdapter;

import app.theme.FavoritesNotificationsFragment;
import app.theme.RecentNotificationsFragment;

public class NotificacaoActivity extends AppCompatActivity {

    Context context;

    Toolbar toolbar;

    ViewPager viewPager;

    TextView recentTab;
    TextView favoritesTab;

    TextView qapLabel;

    private TabLayout tabLayout;

    /**
     * getTabAt(0) and getTabAt(1) assume the tab layout already holds two tabs, which exist only
     * after setupWithViewPager has read the adapter. The labels start styled for page 0 selected.
     */
    private void setupTabs() {

        recentTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        recentTab.setText("RECENTES");
        recentTab.setTextColor(ContextCompat.getColor(context, R.color.azul));
        recentTab.setTextSize(16);
        recentTab.setTypeface(recentTab.getTypeface(), Typeface.BOLD);
        tabLayout.getTabAt(0).setCustomView(recentTab);

        favoritesTab = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        favoritesTab.setText("FAVORITOS");
        favoritesTab.setTextColor(ContextCompat.getColor(context, R.color.preto));
        favoritesTab.setTextSize(16);
        tabLayout.getTabAt(1).setCustomView(favoritesTab);

    }

    /**
     * Page order is fixed here: index 0 is recent and index 1 is favorites. setupTabs and
     * onPageSelected rely on that order.
     */
    private void setupPagerAdapter(ViewPager viewPager) {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new RecentNotificationsFragment(), "RECENTES");
        adapter.addFragment(new FavoritesNotificationsFragment(), "FAVORITOS");

        viewPager.setAdapter(adapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificacao);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPagerAdapter(viewPager);
        // context is assigned after setupPagerAdapter, which does not use it, but before setupTabs
        // and the page listener, which do.
        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();

        // Selecting page 0 on creation leaves the initial label styling consistent.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Blue bold marks the selected label and black regular the other. Any position other
            // than 0 or 1 leaves the styling unchanged.
            @Override
            public void onPageSelected(int position) {

                // Highlight the selected tab's label
                if (position == 0) {

                    recentTab.setTextColor(ContextCompat.getColor(context, R.color.azul));
                    recentTab.setTypeface(recentTab.getTypeface(), Typeface.BOLD);
                    favoritesTab.setTextColor(ContextCompat.getColor(context, R.color.preto));
                    favoritesTab.setTypeface(null);

                } else if (position == 1) {

                    recentTab.setTextColor(ContextCompat.getColor(context, R.color.preto));
                    recentTab.setTypeface(null);
                    favoritesTab.setTextColor(ContextCompat.getColor(context, R.color.azul));
                    favoritesTab.setTypeface(favoritesTab.getTypeface(), Typeface.BOLD);

                }

                // Both lists are reloaded on every page change, not only the one being shown.
                RecentNotificationsFragment.reloadList();
                FavoritesNotificationsFragment.reloadList();

            }
        });

    }

    /**
     * Nothing is inflated here, so the menu holds no items of its own, and returning true still
     * lets it be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Any selected item, such as the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        finish();

        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);

    }
}
