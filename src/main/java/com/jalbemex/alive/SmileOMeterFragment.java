/*
 * Lists the current user's smile records, filtered by the selected history tab, and opens a camera
 * smile session from the floating button or the add menu item. onResume builds a query from the
 * selected tab, attaches SmileDataListener to it to drive the spinner and empty label, and binds a
 * fresh SmileAdapter to the list. SmileTabListener repeats the build-and-bind steps when the tab
 * changes. onPause cancels the hint runnable and detaches the data listener, and onStop stops the
 * adapter. A self-rescheduling hint runnable wobbles the "more" text at random intervals while
 * that text is visible.
 */
package com.jalbemex.alive;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.data.Smile;
import com.jalbemex.alive.data.ViewHolderSmile;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class SmileOMeterFragment extends Fragment {

	/**
	 * Set once in onCreate by casting the host activity, so the host must be an ActivityMain.
	 */
	ActivityMain activity;
	private View.OnClickListener cameraClickListener;
	private ValueEventListener dataListener;
	/**
	 * Created once, so openSession shows the same session fragment instance every time its checks
	 * pass.
	 */
	private final SmileSessionFragment sessionFragment = new SmileSessionFragment();
	private AppCompatTextView  moreText;
	private Runnable hintTicker;
	/**
	 * These fields are package-visible because SmileDataListener and SmileTabListener read and
	 * replace them directly.
	 */
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	View progressBar;
	AppCompatTextView noRecsLabel;
	private TabLayout tabLayout;
	private TabLayout.OnTabSelectedListener tabListener;
	Query query;
	FirebaseRecyclerAdapter<Smile, ViewHolderSmile> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		activity = (ActivityMain) getActivity();

		cameraClickListener = clickedView -> openSession();

		dataListener = new SmileDataListener(this);
	}

	/**
	 * Position 2 returns every record ordered by timestampCreated. Any other position adds a
	 * startAt bound of AppUtils.getShortPeriodStart(position) in milliseconds, so only records
	 * created from that moment on are included.
	 */
	Query buildQuery(int position) {
		if (position == 2) {
			return DbPaths
					.smileRef(((ActivityMain) getActivity()).currentUser.getUid())
					.orderByChild("timestampCreated");
		}
		return DbPaths
				.smileRef(((ActivityMain) getActivity()).currentUser.getUid())
				.orderByChild("timestampCreated")
				.startAt(AppUtils.getShortPeriodStart(position).getTimeInMillis());

	}

	/**
	 * Stops the previous adapter first so the old query no longer feeds updates, then starts a new
	 * adapter on the given query. The caller still has to pass the new adapter to the
	 * RecyclerView.
	 */
	void bindQuery(Query query) {

		if (adapter != null)
			adapter.stopListening();

		adapter = new SmileAdapter(this, new FirebaseRecyclerOptions.Builder<Smile>()
				.setQuery(query, Smile.class)
				.build());
		adapter.startListening();

	}

	@Override
	public View onCreateView (LayoutInflater inflater,
							  ViewGroup container,
							  Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View v = inflater.inflate(R.layout.frag_smileometer,
				container, false);

		progressBar = v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		tabLayout = (TabLayout) v.findViewById(R.id.tab_history);

		tabListener = new SmileTabListener(this);

		moreText = (AppCompatTextView) v.findViewById(R.id.txt_more);
		moreText.setOnClickListener(clickedView -> DialogUtils.showMessageDialog(activity,
				ResourceIds.textIds[activity.settings.theme],
				getString(R.string.smile_happier),
				getString(R.string.smile_happier_body)));
		// Reschedules itself with a delay of 10000 plus nextInt(30000) ms, so from 10 s up to just
		// under 40 s, until onPause removes it from the handler.
		hintTicker = () -> {
			if (moreText.isShown())
				activity.smallBang.wobbleLeft(moreText);

			activity.handler.postDelayed(hintTicker, activity
					.random.nextInt(30000) + 10000);
		};

		noRecsLabel = (AppCompatTextView) v.findViewById(R.id.lbl_no_recs);
		noRecsLabel.setVisibility(View.GONE);

		layoutManager = new LinearLayoutManager(activity);
		// The reversed layout shows the adapter items in the opposite order to the ascending
		// timestampCreated query.
		layoutManager.setReverseLayout(true);
		layoutManager.setStackFromEnd(true);

		recyclerView = (RecyclerView) v.findViewById(R.id.rv_smile);

		recyclerView.setLayoutManager(layoutManager);
		return v;
	}

	@Override
    public void onResume() {

		super.onResume();

		activity.showFab(R.drawable.ic_photo_camera,
				cameraClickListener);

		activity.setTitleText(getString(R.string.smile_o_meter2));

		activity.setBackdropResource(R.drawable.pic_good3);

		// The first hint runs 2 s after resuming.
		activity.handler.postDelayed(hintTicker, 2000L);

		// The query is rebuilt on every resume from the tab that is currently selected. The data
		// listener is attached to this same instance so that onPause can remove it from the query
		// field.
		query = buildQuery(tabLayout.getSelectedTabPosition());

		query.addValueEventListener(dataListener);

		bindQuery(query);

		recyclerView.setAdapter(adapter);

		activity.trackScreen(this.getClass().getSimpleName());

		activity.showAdIfLoaded();

	}

	@Override
	public void onStart() {

		super.onStart();

		activity.unlockAppBar(getView());

		// Added in onStart and removed in onStop, so tab changes are only acted on while the
		// fragment is started.
		tabLayout.addOnTabSelectedListener(tabListener);

		activity.getInfoWeb().smileEnters++;

	}

	@Override
	public void onStop() {

		super.onStop();

		// Pairs with the startListening call in bindQuery. onResume binds a new adapter, so this
		// one is not restarted.
		adapter.stopListening();

		tabLayout.removeOnTabSelectedListener(tabListener);

	}

	@Override
	public void onPause() {
		super.onPause();
		activity.handler.removeCallbacks(hintTicker);
		query.removeEventListener(dataListener);
	}

	// Create an options menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.smile, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// Handle presses on the action bar menu items
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_add) {
			openSession();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void openSession() {

		// On Android M and later without the camera permission, this requests it with request code
		// 1, first showing a rationale action when the system asks for one. It then returns
		// without opening the session, so the user has to trigger it again after granting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ContextCompat.checkSelfPermission(activity,
						Manifest.permission.CAMERA) !=
						PackageManager.PERMISSION_GRANTED) {

			if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
					Manifest.permission.CAMERA)) {

				String rationale = getString(R.string.need_camera_permission);

				activity.showMessageWithAction(rationale,
						getString(R.string.ok),
						clickedView -> ActivityCompat.requestPermissions(activity,
								new String[] {Manifest.permission.CAMERA}, 1));

			} else {

				ActivityCompat.requestPermissions(activity,
						new String[] {Manifest.permission.CAMERA},
						1);
			}

			return;

		}

		// A session is only opened when a network is available; otherwise a long message is shown
		// instead.
		if (AppUtils.isNetworkAvailable(activity))
			activity.showFragment(sessionFragment);
		else
			activity.showLongMessage(getString(R.string.cannot_offline));
	}

}
