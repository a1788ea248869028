/*
 * Shows a full-screen dialog fragment whose content, action button and navigation behaviour come
 * from a controller given at construction, and the constructor registers the dialog with that
 * controller. onCreateView inflates the layout, reads the controller's two flags and lets the
 * controller fill the content area and button. onViewCreated and the dialog's back handling then
 * use those flags to either finish the hosting activity or dismiss. When exit-on-close is set, an
 * overflow icon appears whose popup menu opens the support, terms, privacy, logout and
 * subscription actions.
 */
package app.fullscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import app.model.Term;
import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import gf.qapmultas.MainActivity;
import gf.qapmultas.R;
import gf.qapmultas.novoLayout.AssinaturaActivity;

import io.sentry.Sentry;

import controller.FullscreenController;

public class FullscreenDialog extends DialogFragment {

    /**
     * Supplies the navigation flags, the content views and the action button setup, and is
     * notified from dismiss.
     */
    private FullscreenController controller;

    TextView titleLabel;
    /**
     * Used for inflating, building alert dialogs and starting intents, and cast to Activity on the
     * finish and logout paths, so it must be an Activity wherever those paths run.
     */
    private Context context;
    private Term host;
    private ImageView moreIcon;
    /**
     * Starts true and is overwritten from the controller in onCreateView; both the toolbar and the
     * back-press handling read it afterwards.
     */
    private Boolean navigationEnabled = true;
    private Boolean exitOnClose = false;
    private LinearLayout contentLayout;
    private Toolbar toolbar;
    private Button actionButton;

    /**
     * The controller gets a reference to this dialog before the fragment is shown, so it can reach
     * the dialog from its own callbacks.
     */
    public FullscreenDialog(Context context, Term host, FullscreenController controller) {
        this.context = context;
        this.host = host;
        this.controller = controller;
        controller.setDialog(this);
    }

    /**
     * Leaves context, host and controller null; dismiss checks controller for null so this path does
     * not throw there.
     */
    public FullscreenDialog() {
    }

    /**
     * Opens the privacy page in whatever app handles ACTION_VIEW; any failure, including having no
     * handler, is reported to Sentry and printed instead of being thrown.
     */
    private void openPrivacyPolicy() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://portal.example/privacidade");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as openPrivacyPolicy for the terms page: failures are reported and
     * printed, never rethrown.
     */
    private void openTerms() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://portal.example/termos");
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Toolbar close, back press and failed setup in onCreateView all come through here when they
     * do not finish the activity.
     */
    @Override
    public void dismiss() {
        // The controller is told first, before super.dismiss runs.
        if (controller != null) {
            controller.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        // This runs after onCreateView, so the flag already holds the controller's value; when it
        // is false the navigation icon is removed, leaving no button to press.
        if (navigationEnabled) {
            toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With exitOnClose the whole hosting activity is finished instead of this
                        // method calling dismiss.
                        if (exitOnClose) {
                            ((Activity)context).finish();
                        } else {
                            dismiss();
                        }
                    }
                }
            );
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Back presses follow the flags: navigation off means back is ignored and the dialog
        // stays; navigation on with exitOnClose finishes the activity; navigation on without it
        // dismisses.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (navigationEnabled) {
                    if (exitOnClose) {
                        ((Activity)context).finish();
                    } else {
                        // The qualified this is needed because a plain dismiss() inside this
                        // anonymous Dialog subclass would call Dialog.dismiss and skip the
                        // controller notification.
                        FullscreenDialog.this.dismiss();
                    }
                }
            }
        };
    }

    /**
     * The tag argument is ignored and the fixed tag "fullscreen_dialog" is always used, so a
     * previously added instance under that tag is removed before this one is added.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Fragment prevFragment = manager.findFragmentByTag("fullscreen_dialog");
            FragmentTransaction trans;

            // A fragment found under the tag but not added is left alone.
            if (prevFragment != null && prevFragment.isAdded()) {
                trans = manager.beginTransaction();
                trans.remove(prevFragment);
                trans.commitAllowingStateLoss();
            }

            trans = manager.beginTransaction();
            // The back stack entry lets the system back navigation pop this fragment as one
            // transaction.
            trans.addToBackStack(null);
            trans.add(this, "fullscreen_dialog");
            trans.commitAllowingStateLoss();
            // Running pending transactions makes the add, and the view creation it triggers,
            // complete before show returns; commitAllowingStateLoss keeps the commits from
            // throwing after state is saved.
            manager.executePendingTransactions();
        } catch (Exception e) {
            Sentry.captureException(e);
        }
    }

    /**
     * Waits 500 ms on the main looper, then starts a new thread for the connectivity check. When
     * offline it shows a snackbar on contentLayout; when online it starts AssinaturaActivity.
     */
    public void openSubscription() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The connectivity check runs off the main thread
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    NetworkChecker network = new NetworkChecker(context);
                                    boolean status = network.isConnected();

                                    if (!status) {
                                        Snackbar.make(contentLayout,"POR FAVOR, CONECTE-SE A INTERNET!", Snackbar.LENGTH_LONG).show();
                                    } else {
                                        Intent activity = new Intent(context, AssinaturaActivity.class);
                                        startActivity(activity);
                                    }
                                } catch (Exception ex) {
                                    Sentry.captureException(ex);
                                    ex.printStackTrace();
                                }
                            }
                        });

                        thread.start();
                    }
                },
                500
        );
    }

    /**
     * Shares the fixed tag that show uses, so repeated calls replace the dialog rather than
     * stacking copies.
     */
    public void showFullscreen(FragmentManager manager) {
        show(manager, "fullscreen_dialog");
    }

    /**
     * Asks for confirmation before logging out; NÃO does nothing beyond closing the dialog.
     */
    public void showLogoutDialog() {
        View mView = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);

        mBuilder.setView(mView);
        TextView txtMsg = mView.findViewById(R.id.txtTeste);
        txtMsg.setText("Deseja realmente sair do aplicativo?");
        // Being non-cancelable, the dialog closes only through its two buttons, not by back press
        // or an outside tap.
        mBuilder.setCancelable(false)
                .setNegativeButton("NÃO",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        })
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Overwrites the "usuario" preference with an empty string, opens
                        // MainActivity and finishes the context activity.
                        SettingsStore.savePreference(context,"usuario", "");
                        Intent loginScreenIntent = new Intent(context, MainActivity.class);
                        startActivity(loginScreenIntent);
                        ((Activity)context).finish();
                    }
                });

        AlertDialog alertDialog = mBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds a help dialog with two rows, one for chat and one for email, plus a custom title and
     * a single FECHAR button.
     */
    public void showSupportDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.lightbox_help, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view);
        RelativeLayout relWhats = view.findViewById(R.id.relWhats);
        RelativeLayout relEmail = view.findViewById(R.id.relEmail);
        relWhats.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                String number = "5511900000000";
                // The support message is the msgSuporteWhats string formatted with the session
                // user's name, then URL-encoded so it can sit in the query.
                String text = AppUtils.urlEncode(String.format(context.getResources().getString(R.string.msgSuporteWhats), new UserSession(context).getUser().getName()));
                // The chat link is built from the fixed number and the encoded text.
                myIntent.setData(Uri.parse("https://wa.me/"+number+"?text="+text));
                startActivity(myIntent);
            }
        });

        relEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse("mailto:" + "contato@support.example" + "?subject=" + "Ajuda"));
                // Only the email path catches ActivityNotFoundException, turning a missing mail
                // app into a toast.
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Nenhum aplicativo de e-mail encontrado.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The plain TextView built here replaces the default dialog title, giving it padding,
        // centring, the azul colour and size 25.
        TextView title = new TextView(context);
        title.setText("Fale com a gente:");
        title.setPadding(20, 20, 20, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ContextCompat.getColor(context, R.color.azul));
        title.setTextSize(25);

        // Because the dialog is non-cancelable, FECHAR is the only way to close it.
        builder.setCustomTitle(title).setCancelable(false)
                .setPositiveButton("FECHAR",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {}
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL; setting it in onCreate means getTheme in
        // onCreateDialog returns the full-screen theme.
        setStyle(0, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The fields set here are read later by onViewCreated, the listeners and openSubscription,
        // so every id must exist in fullscreen_dialog.
        View view = inflater.inflate(R.layout.fullscreen_dialog, container, false);
        this.actionButton = view.findViewById(R.id.btn);
        this.contentLayout = view.findViewById(R.id.linLayout);
        this.toolbar = view.findViewById(R.id.toolbar);
        this.titleLabel = view.findViewById(R.id.lblQap);
        this.moreIcon = view.findViewById(R.id.imgMore);

        String prefix = "APP";
        // The title is built by AppUtils from the "APP" prefix and two colour resources.
        titleLabel.setText(AppUtils.buildStyledTitle(context, prefix,
                R.color.colorPrimary, R.color.cinzaQAP));

        // If any controller call throws, the error is reported and dismiss runs; flags not yet read
        // keep their defaults (navigation on, no exit).
        try {
            // The flags are read before the controller populates the views, so navigation setup in
            // onViewCreated sees them.
            navigationEnabled = controller.isNavigationEnabled();
            exitOnClose = controller.isExitOnClose();
            controller.populateContent(contentLayout);
            controller.setupActionButton(actionButton);

            // The overflow icon is made visible only when exitOnClose is true.
            if (exitOnClose) {
                moreIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            dismiss();
        }

        // The listener is attached even when setup failed and dismiss was requested above.
        moreIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                popup.getMenuInflater().inflate(R.menu.menu_lightbox_maisopcoes, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menu) {
                        // Each menu id maps to one helper; an id with no matching case does
                        // nothing.
                        switch (menu.getItemId()) {
                            case R.id.suporte:
                                showSupportDialog();
                                break;

                            case R.id.termos:
                                openTerms();
                                break;

                            case R.id.politica:
                                openPrivacyPolicy();
                                break;

                            case R.id.logout:
                                showLogoutDialog();
                                break;

                            case R.id.assinatura:
                                openSubscription();
                                break;
                        }

                        // True is returned for every item, including unmatched ones, so the click
                        // counts as handled.
                        return true;
                    }
                });

                popup.show();
            }
        });

        return view;
    }
}
