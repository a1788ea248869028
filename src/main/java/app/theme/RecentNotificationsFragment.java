/*
 * Lists the signed-in user's notifications that are not marked favorite and opens a detail screen
 * for a tapped row. onCreateView inflates the layout, saves the context and views into static
 * fields, attaches the click listener and fills the list through reloadList. reloadList asks
 * NotificationDao for the non-favorites of the session user's id and sets a new adapter. It
 * depends on those static fields, so it must follow an onCreateView. A detail screen finishing
 * with RESULT_OK runs it again.
 */
package app.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

import app.adapters.NotificationAdapter;
import app.db.NotificationDao;
import app.model.NotificationItem;
import app.util.ResultHandler;
import app.util.UserSession;

import gf.qapmultas.NotificacaoDetalheActivity;
import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class RecentNotificationsFragment extends Fragment {

	static ListView listView;
	static NotificationAdapter adapter;
	static RelativeLayout listLayout;
	static ImageView emptyImage;
	static Context appContext;

	protected final ResultHandler resultLauncher = ResultHandler
			.createWithDefaultCallback(this);

	/**
	 * Static so callers can refresh without an instance; it uses the views from the most recent
	 * onCreateView.
	 */
	public static void reloadList() {
		List<NotificationItem> ln = new ArrayList<NotificationItem>();

		try {
			NotificationDao nDao = new NotificationDao(appContext);
			nDao.open();
			ln = nDao.listNotFavorites(new UserSession(appContext).getUser()
					.getId());

			nDao.close();

			if (ln.size() > 0) {
				emptyImage.setVisibility(View.GONE);
			} else {
				emptyImage.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Sentry.captureException(e);
			e.printStackTrace();
		}

		// Built outside the try, so even when loading throws, the list gets an adapter over the
		// empty default list.
		adapter = new NotificationAdapter(appContext, ln, listLayout,
				emptyImage);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment_notificacao_recentes,
				container, false);
		appContext = getContext();
		listView = (ListView) view
				.findViewById(R.id.listNotificacaoRecentes);
		listLayout = (RelativeLayout) view
				.findViewById(R.id.relativeLayout);
		emptyImage = (ImageView) view.findViewById(R.id.imgRecentes);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private void handleResult(ActivityResult result) {
				if (result.getResultCode() == Activity.RESULT_OK) {
					result.getData();
					reloadList();
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is the one set by the last reloadList, so position indexes that
				// list.
				NotificationItem item = (NotificationItem) adapter
						.getItem(position);

				try {
					Intent intent = new Intent(appContext,
							NotificacaoDetalheActivity.class);

					Bundle bundle = new Bundle();
					bundle.putInt("notId", item.getId());
					intent.putExtras(bundle);

					resultLauncher.launch(intent, result -> {
						handleResult(result);
					});

					// Called after launch so the detail screen opens with these custom enter and
					// exit animations.
					getActivity()
							.overridePendingTransition(R.anim.enter_from_left,
									R.anim.exit_out_left);
				} catch (Exception e) {
					Sentry.captureException(e);
					e.printStackTrace();
				}
			}
		});

		// Fills the list only after the views and the click listener are in place.
		reloadList();
		return view;
	}
}
