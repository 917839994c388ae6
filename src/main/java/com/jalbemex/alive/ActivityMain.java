/*
 * Runs the app's main signed-in screen. It hosts fragments in one container that the navigation
 * drawer, toolbar menu and header buttons swap, and it keeps the profile header, badges, news and
 * request indicators up to date from Firebase listeners that are attached in onStart and removed
 * in onStop. onCreate must run first because it fills the references, helpers and listeners that
 * later callbacks use, and it finishes at once when no user is signed in. The activity also
 * manages the banner, interstitial and rewarded ads. An idle timer decides when an interstitial
 * may show, and a quote dialog picks random quote keys from the database.
 */
package com.jalbemex.alive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalbemex.alive.activity.ActivityInfo;
import com.jalbemex.alive.activity.ForgivenessActivity;
import com.jalbemex.alive.activity.FutureActivity;
import com.jalbemex.alive.activity.GoodThreeActivity;
import com.jalbemex.alive.activity.GoodTwistActivity;
import com.jalbemex.alive.activity.GratitudeActivity;
import com.jalbemex.alive.activity.HonorActivity;
import com.jalbemex.alive.activity.SavorActivity;
import com.jalbemex.alive.activity.WorseActivity;
import com.jalbemex.alive.data.Badge;
import com.jalbemex.alive.data.Dailies;
import com.jalbemex.alive.data.InfoWeb;
import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.data.PlayProgram;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.data.Quote;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.data.ToolsUserStatus;
import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.libs.SmallBangPlus;
import com.jalbemex.alive.prefs.UserPrefs;
import com.jalbemex.alive.tools.AppShare;
import com.jalbemex.alive.tools.AppUtils;
import com.jalbemex.alive.tools.ChatUnreadTracker;
import com.jalbemex.alive.tools.DialogUtils;
import com.jalbemex.alive.tools.ImageLoader;
import com.jalbemex.alive.tools.NewsCallback;
import com.jalbemex.alive.tools.NewsChecker;
import com.jalbemex.alive.tools.ResourceIds;
import com.jalbemex.alive.tools.ServiceLocator;
import com.jalbemex.alive.tools.billing.BillingManager;
import com.jalbemex.alive.tools.database.BadgeManager;
import com.jalbemex.alive.tools.database.BadgesCallback;
import com.jalbemex.alive.tools.database.DbPaths;
import com.jalbemex.alive.tools.database.StringSetSync;
import com.jalbemex.alive.tools.database.TransactionQueue;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ActivityMain extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
		ActivityCompat.OnRequestPermissionsResultCallback,
		FragmentManager.OnBackStackChangedListener, BadgesCallback, NewsCallback, RewardedVideoAdListener
{
	/**
	 * Coins granted for each completed rewarded video; used both in the message and in the money
	 * log entry written by onRewarded.
	 */
	private static final int COIN_VALUE = 12;

	public final UserPrefs settings = new UserPrefs();
	/**
	 * One tinted check icon per entry of ResourceIds.colorIds, rebuilt in onStart; the entries
	 * stay null until the first onStart, and setProgramBackdrop passes this array to
	 * AppUtils.setInitialAvatar.
	 */
	public final Drawable[] listIcons = new Drawable[ResourceIds.colorIds.length];
	public final int[] checkColors = new int[8];
	public final int[][] moodGrid = new int[8][15];
	public final ArrayList<PlayProgram> playPrograms = new ArrayList<>();
	public final ArrayList<Request> requests = new ArrayList<>();
	/**
	 * A Glide CircleCrop transformation, passed to ImageLoader.loadAvatar when the header avatar
	 * is drawn.
	 */
	public final com.bumptech.glide.load.resource.bitmap.CircleCrop imageCache = new com.bumptech.glide.load.resource.bitmap.CircleCrop();
	public float density;
	public Random random;
	public Handler handler;
	public SharedPreferences preferences;
	public FirebaseUser currentUser;
	public UserProfile userProfile;
	public ServiceLocator screens;
	public TransactionQueue releaser;
	public com.google.firebase.database.DatabaseReference programsRef;
	public com.google.firebase.database.DatabaseReference dailiesRef;
	/**
	 * Newest mood seen so far; only updateLatestMood replaces it, and only with a mood that is at
	 * least as recent.
	 */
	public Mood latestMood;
	/**
	 * Read from the launch intent in onCreate; 0 and -1 are the defaults for a normal launch.
	 * onNewsLoaded sets notificationId back to -1 after it has opened the news screen.
	 */
	public int initialMood, notificationId;
	public NewsChecker alertStatus;
	public ChatUnreadTracker notifier;
	public BadgeManager syncManager;
	public SmallBangPlus smallBang;
	public Dailies dailies;
	public StringSetSync favourites;
	public FloatingActionButton fab;
	public ActivityInfo[] tasks;
	public RewardedVideoAd rewardedAd;
	public BillingManager billing;
	public AdView bannerAd;
	public long lastSeen;
	/**
	 * Package-visible so other classes can assign it; getInfoWeb creates a local instance only
	 * when nothing has been assigned yet.
	 */
	InfoWeb infoWeb;
	/**
	 * Remembers the instance getInfoWeb created itself, so onStop writes infoWeb to the database
	 * only when it is a different object.
	 */
	private InfoWeb placeholderInfoWeb;
	public Program program;
	InterstitialAd interstitialAd;
	/**
	 * True when the inflated layout has no drawer_layout view; then drawerLayout and drawerToggle
	 * stay null and snackbars attach to R.id.coordinator instead of R.id.root_container.
	 */
	boolean noDrawer;
	com.google.firebase.database.DatabaseReference feedRef;
	View quoteView;
	RequestOptions imageTarget;
	View.OnClickListener likeClickListener;
	Quote currentQuote;
	int quoteIndex;
	com.google.firebase.database.ValueEventListener feedListener = new QuoteCountListener(this);
	private final com.google.firebase.database.ValueEventListener programsListener = new ProgramListListener(this);
	private final com.google.firebase.database.ValueEventListener likesListener = new RequestListener(this);
	private final com.google.firebase.database.ValueEventListener profileListener = new InfoWebListener(this);
	private final com.google.firebase.database.ValueEventListener timestampListener = new CountEventsListener(this);
	private final com.google.firebase.database.ValueEventListener quoteListener = new QuoteListener(this);
	private CoordinatorLayout coordinator;
	private DrawerLayout drawerLayout;
	private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
	private NavigationView navView;
	private ImageView backdropImage;
	private ImageView avatarImage;
	private ImageView providerIcon;
	private TextView emailText;
	private TextView nameText;
	private CollapsingToolbarLayout collapsingToolbar;
	private AppBarLayout appBar;
	private String title;
	private Query timestampQuery;
	private com.google.firebase.database.DatabaseReference quoteRef;
	private com.google.firebase.database.DatabaseReference profileRef;
	private com.google.firebase.database.DatabaseReference goalsRef;
	private int badgeCount;
	private View.OnClickListener lockClickListener;
	private FirebaseAnalytics analytics;
	/**
	 * Set by quoteTimer once more than 263 idle ticks have passed; showAdIfLoaded shows an
	 * interstitial only while this is true.
	 */
	private volatile boolean quoteDue;
	/**
	 * Raised after an interstitial is shown; the next timer tick uses it to restart the idle count
	 * from zero.
	 */
	private volatile boolean userInteracted;
	private int idleSeconds;
	private boolean quoteShown;
	/**
	 * Comma-separated quote keys already chosen during the current showing of the quote dialog;
	 * showQuoteDialog resets it.
	 */
	private String shownQuoteIds;
	private android.support.v7.app.AlertDialog quoteDialog;
	/**
	 * Ticks once per second by re-posting itself on the handler. Example: at 263 ticks a tick
	 * makes idleSeconds 264, and 264 > 263 sets quoteDue. After an interstitial sets
	 * userInteracted, the next tick resets the count and counts it as 1, which clears quoteDue.
	 * onResume posts it only for non-subscribers and onPause removes it, so only one chain runs at
	 * a time.
	 */
	private Runnable quoteTimer = () -> {
		if (userInteracted) {
			idleSeconds = 0;
			userInteracted = false;
		}
		idleSeconds += 1;
		handler.postDelayed(this.quoteTimer, 1000);
		quoteDue = idleSeconds > 263;
	};

	/**
	 * Loads a drawable resource into the collapsing toolbar backdrop through Glide; any exception
	 * is printed and swallowed, so a failed load leaves the current image in place.
	 */
	public void setBackdropResource(int resourceId) {
		try {
			Glide.with(this).load(Integer.valueOf(resourceId)).into(backdropImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBackdropUrl(String url) {
		try {
			Glide.with(this).load(url).into(backdropImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * TextUtils.isEmpty covers both a null and an empty image URL; in that case the backdrop shows
	 * an initial avatar drawn from the program name, the shared Random and listIcons instead of a
	 * remote image.
	 */
	public void setProgramBackdrop(Program program) {
		try {
			if (TextUtils.isEmpty(program.getImg())) {
				AppUtils.setInitialAvatar(backdropImage, program.getName(),
						random, listIcons);
			} else {
				Glide.with(this).load(program.getImg()).into(backdropImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both conditions must hold: the idle timer has marked an ad as due, and the interstitial has
	 * finished loading.
	 */
	public void showAdIfLoaded() {
		if (quoteDue && interstitialAd.isLoaded()) {
			interstitialAd.show();
			userInteracted = true;
		}
	}

	/**
	 * Never returns null: it creates and remembers a placeholder when no InfoWeb has been
	 * assigned, and that placeholder is not written back in onStop.
	 */
	public InfoWeb getInfoWeb() {
		if (infoWeb == null) {
			infoWeb = new InfoWeb();
			placeholderInfoWeb = infoWeb;
		}
		return infoWeb;
	}

	/**
	 * The analytics instance is fetched lazily on the first call; the same string is passed as
	 * both screen name and screen class.
	 */
	public void trackScreen(String screen) {
		if (analytics == null) {
			analytics = FirebaseAnalytics.getInstance(this);
		}
		analytics.setCurrentScreen(this, screen, screen);
	}

	/**
	 * Subscribers never request a banner; hideBanner also removes the bottom margin reserved for
	 * it. Other users get a request that marks the device id from R.string.test_device1 as a test
	 * device.
	 */
	public void loadBannerAd() {
		if (settings.subscribed) {
			hideBanner();
		} else {
			AdRequest.Builder builder = new AdRequest.Builder();
			String testId = getString(R.string.test_device1);
			builder.addTestDevice(testId);
			bannerAd.loadAd(builder.build());
		}
	}

	public void loadRewardedAd() {
		AdRequest.Builder builder = new AdRequest.Builder();
		rewardedAd.loadAd(getString(R.string.ad_rewarded_id),
				builder.build());
	}

	/**
	 * Does nothing while the activity is finishing. Otherwise it replaces the container with slide
	 * animations and pushes the transaction under the fragment's class name, so Back or a root
	 * navigation item pops it; the second animation pair plays when it is popped.
	 */
	public void showFragment(Fragment fragment) {
		if (isFinishing()) {
			return;
		}

		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction()
				.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
						android.R.anim.slide_in_left, android.R.anim.slide_out_right)
				.replace(R.id.container, fragment)
				.addToBackStack(fragment.getClass().getName())
				.commit();
	}

	public void setTitleText(String titleText) {
		title = titleText;
		collapsingToolbar.setTitle(title);
	}

	public void hideFab() {
		fab.setVisibility(View.GONE);
	}

	/**
	 * The listener and icon are set before the button is made visible, so it never appears with a
	 * stale action.
	 */
	public void showFab(int code, View.OnClickListener clickListener) {
		fab.setOnClickListener(clickListener);
		fab.setImageResource(code);
		fab.setVisibility(View.VISIBLE);
	}

	public void showShortMessage(String title) {
		try {
			Snackbar.make(coordinator, title, Snackbar.LENGTH_SHORT).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showLongMessage(String title) {
		try {
			Snackbar.make(coordinator, title, Snackbar.LENGTH_LONG).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void showMessageWithAction(String message, String actTtl,
			View.OnClickListener listener) {
		try {
			Snackbar.make(coordinator, message, Snackbar.LENGTH_LONG).setAction(actTtl, listener).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns without binding until both the profile is known and onCreate has looked up the
	 * header views. If the profile has no name, it opens the importer screen, unless that screen
	 * is already visible, so the user fills the name in.
	 */
	public void bindProfileHeader() {
		if (userProfile == null || nameText == null) return;
		nameText.setText(userProfile.getName());
		emailText.setText(currentUser.getEmail());
		ImageLoader.loadAvatar(userProfile.getImg(), avatarImage,
				AppUtils.genderToCode(userProfile.getGender()), getBaseContext(), imageCache);
		if (AppUtils.isGoogleLinked(currentUser)) {
			providerIcon.setImageResource(R.drawable.net_googleplus);
		}

		if (TextUtils.isEmpty(userProfile.getName())) {
			if (!screens.getImporter().isVisible()) {
				showFragment(screens.getImporter());
			}
		}
	}

	/**
	 * True only when some request was not made by this user and still has status 0; a null or
	 * empty list gives false. This result helps decide whether the alerts menu item is shown.
	 */
	public boolean hasPendingRequests() {
		if (requests == null || requests.isEmpty()) return false;

		for (Request request : requests)
			if (!request.isImRequester() && request.getStatus() == 0)
				return true;

		return false;
	}

	/**
	 * Linear search that skips null entries and returns the first program whose progId equals the
	 * argument, or null when none matches.
	 */
	public PlayProgram findPlayProgram(String progId) {
		for (PlayProgram playing : playPrograms)
			if (playing != null && playing.getProgId().equals(progId))
				return playing;

		return null;
	}

	/**
	 * Goes through onNavigationItemSelected so that root items also clear the back stack and
	 * become the checked item, just like a tap in the drawer.
	 */
	public void navigateTo(int navId) {
		MenuItem item = navView.getMenu().findItem(navId);
		onNavigationItemSelected(item);
	}

	/**
	 * With local encryption on, the icon is a closed lock tinted with the accent colour, otherwise
	 * an open lock tinted white. Clicking it shows the current state; lockClickListener is only
	 * set in onCreate, so call this afterwards.
	 */
	public void applyLockIcon(ImageView lock) {
		int lockedIcon = settings.localEncryption ? R.drawable.ic_lock : R.drawable.ic_lock_open;
		lock.setImageResource(lockedIcon);
		int islockedIconColor = settings.localEncryption ? AppUtils.getAccentColor(this)
				: getResources().getColor(android.R.color.white);
		DrawableCompat.setTint(lock.getDrawable(), islockedIconColor);
		lock.setOnClickListener(lockClickListener);
	}

	/**
	 * Expands the app bar and lets the container's scrolling collapse it again.
	 */
	public void unlockAppBar(View container) {
		appBar.setExpanded(true, true);
		ViewCompat.setNestedScrollingEnabled(container, true);
	}

	/**
	 * Collapses the app bar and turns off nested scrolling so the container's scrolling cannot
	 * expand it again.
	 */
	public void lockClosedAppBar(View container) {
		appBar.setExpanded(false, true);
		ViewCompat.setNestedScrollingEnabled(container, false);
	}

	public void collapseAppBar() {
		appBar.setExpanded(false, true);
	}

	/**
	 * Only acts when some view holds focus, since its window token is needed to close the soft
	 * keyboard.
	 */
	public void hideKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * The order matters: settings are loaded before setTheme because the theme index comes from
	 * settings.theme, and setTheme runs before super.onCreate and setContentView so the views are
	 * inflated with it. Without a signed-in user the activity finishes before any view or listener
	 * exists, which is why onDestroy checks its fields for null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		quoteIndex = 0;
		quoteShown = false;
		badgeCount = -1;
		density = getResources().getDisplayMetrics().density;
		random = new Random();
		handler = new Handler();
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		settings.loadUser(preferences);
		setTheme(ResourceIds.styleIds[settings.theme]);
		currentUser = DbPaths.getCurrentUser();
		super.onCreate(savedInstanceState);
		if (currentUser == null) {
			finish();
			return;
		}
		// The isTablet resource fixes the orientation: landscape on tablets, portrait otherwise.
		final boolean tablet = getResources().getBoolean(R.bool.isTablet);
		setRequestedOrientation(tablet ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		noDrawer = findViewById(R.id.drawer_layout) == null;
		backdropImage = findViewById(R.id.tb_image);
		collapsingToolbar = findViewById(R.id.collapsingToolbarLayout);
		appBar = findViewById(R.id.app_bar);
		fab = findViewById(R.id.fab);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		//noinspection ConstantConditions
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(10.0f);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		if (noDrawer) {
			drawerLayout = null;
			drawerToggle = null;
		} else {
			drawerLayout = findViewById(R.id.drawer_layout);
			drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout,
					R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawerLayout.addDrawerListener(drawerToggle);
			drawerToggle.syncState();
		}
		navView = findViewById(R.id.nav_view);
		if (noDrawer) {
			coordinator = findViewById(R.id.coordinator);
		} else {
			coordinator = findViewById(R.id.root_container);
		}
		bannerAd = findViewById(R.id.adBanner);
		screens = new ServiceLocator();
		releaser = new TransactionQueue(this);
		syncManager = new BadgeManager(this, currentUser.getUid(), this);
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		// The first dashboard fragment is not added to the back stack, so Back from it reaches the
		// root handling in onBackPressed.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, screens.getWidgets())
				.commit();
		dailies = new Dailies();
		initialMood = getIntent().getIntExtra("Mood", 0);
		notificationId = getIntent().getIntExtra("com.jalbemex.alive.NOTIF_ID", -1);
		// Both lists are cleared here and refilled by the database listeners attached in onStart.
		playPrograms.clear();
		requests.clear();
		// Writes today's local day number under this user's last-entry node, then adds 0 points at
		// this user's exp-day path for the same day number.
		DbPaths.lastEntryRef().child(currentUser.getUid())
				.setValue(Integer.valueOf(AppUtils.toLocalDayNumber(new Date().getTime())));
		DbPaths.addPoints(false, this,
				DbPaths.relativePath(DbPaths.expDayRef(currentUser.getUid())
						.child(Long.valueOf(AppUtils.toLocalDayNumber(new Date().getTime())).toString())), 0);
		profileRef = DbPaths.infoWebRef(currentUser.getUid());
		programsRef = DbPaths.playingRef(currentUser.getUid());
		goalsRef = DbPaths.requestsRef(currentUser.getUid());
		loadUserProfile();
		favourites = new StringSetSync(currentUser.getUid());
		alertStatus = new NewsChecker(preferences, this);
		notifier = new ChatUnreadTracker(this, preferences);
		tasks = new ActivityInfo[] {
				new FutureActivity(), new GratitudeActivity(), new WorseActivity(),
				new GoodThreeActivity(), new HonorActivity(), new SavorActivity(),
				new ForgivenessActivity(), new GoodTwistActivity()
		};
		smallBang = SmallBangPlus.attachTo(this);
		rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
		// Posted to the handler so that ad setup runs after onCreate has returned. The
		// interstitial is only loaded for non-subscribers, and loadBannerAd hides the banner for
		// subscribers.
		Runnable runnable = () -> {
			rewardedAd.setRewardedVideoAdListener(this);
			loadRewardedAd();
			rewardedAd.resume(this);
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
			interstitialAd.setAdListener(new AdClosedListener(this));
			if (!settings.subscribed) {
				interstitialAd.loadAd(new AdRequest.Builder().build());
			}
			loadBannerAd();
		};
		handler.post(runnable);
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
		// Gives the floating button a custom scroll behaviour inside the CoordinatorLayout.
		lp.setBehavior(new ScrollBehavior(this));
		billing = new BillingManager(this);
		navView.setNavigationItemSelectedListener(this);
		final View header = navView.getHeaderView(0);
		avatarImage = header.findViewById(R.id.icon_head);
		nameText = header.findViewById(R.id.txt_name);
		emailText = header.findViewById(R.id.txt_email);
		providerIcon = header.findViewById(R.id.img_log_provider);
		header.findViewById(R.id.img_edit).setOnClickListener(v -> openProfile());
		// The garden button opens its screen only if it isn't already visible, swaps its own icon
		// for a random flower icon, then closes the drawer.
		header.findViewById(R.id.btn_garden).setOnClickListener(v -> {
			if (!screens.getAds().isVisible()) {
				showFragment(screens.getAds());
			}
			((AppCompatImageView) v).setImageResource(
					AppUtils.flowerIcons[random.nextInt(AppUtils.flowerIcons.length)]);
			closeDrawer();
		});
		header.findViewById(R.id.btn_alert).setOnClickListener(v -> {
			if (!screens.getBookmarks().isVisible()) {
				showFragment(screens.getBookmarks());
			}
			closeDrawer();
		});
		avatarImage.setOnClickListener(v -> openProfile());
		ToolsUserStatus.getInstance().init(currentUser, null);
		title = getString(R.string.app_name);
		navView.getMenu().findItem(R.id.nav_dashboard).setChecked(true);
		bannerAd.setAdListener(new AdLoadListener(this));
		settings.saveSubscription(PreferenceManager.getDefaultSharedPreferences(getBaseContext()));
		sendBroadcast(new Intent("com.jalbemex.alive.ACTION"));
		// Shared by every lock icon set up through applyLockIcon; it tells the user whether local
		// encryption is currently on.
		lockClickListener = v -> {
			if (settings.localEncryption) {
				showShortMessage(getString(R.string.encrypt_active));
			} else {
				showShortMessage(getString(R.string.encrypt_inactive));
			}
		};

		feedRef = DbPaths.quotesCntRef();
		// The quote id comes from the clicked view's tag, and an untagged view is ignored. The id
		// is toggled in or out of the favourites set, the like change is recorded at that quote's
		// path, the set is published, and the quoteLikes counter of the InfoWeb is raised.
		likeClickListener = v -> {
			String quoteId = (String) v.getTag();
			if (quoteId == null) return;
			// Append or remove quote in favorites
			int change = -1;
			if (favourites.items.remove(quoteId)) {
				change = 1;
			} else {
				favourites.items.add(quoteId);
			}
			DbPaths.addLike(false, this,
					DbPaths.relativePath(DbPaths.quotesRef().child(quoteId)), change);
			favourites.publish();
			getInfoWeb().quoteLikes++;
		};

		dailiesRef = DbPaths.backsRef(currentUser.getUid());
	}

	/**
	 * Every listener attached here has a matching removal in onStop, so each start/stop cycle
	 * registers it once. The welcome text uses the profile name, or the auth display name when no
	 * profile is loaded or its name is empty.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String welcomeMessage = getString(R.string.welcome_user);
		welcomeMessage = String.format(welcomeMessage, userProfile == null || TextUtils.isEmpty(userProfile.getName()) ? currentUser.getDisplayName() : userProfile.getName());
		showShortMessage(welcomeMessage);
		profileRef.addValueEventListener(profileListener);
		favourites.startListening();
		alertStatus.startListening();
		notifier.startListening();
		billing.connect();
		// The history query begins one day before the short period's start, so it covers moods
		// created from that point on.
		Calendar shortPeriodStart = AppUtils.getShortPeriodStart(0);
		shortPeriodStart.add(Calendar.DATE, -1);
		timestampQuery = DbPaths.historyRef(currentUser.getUid()).orderByChild("timestampCreated").startAt(shortPeriodStart.getTimeInMillis());
		timestampQuery.addValueEventListener(timestampListener);
		syncManager.startListening();
		programsRef.addValueEventListener(programsListener);
		goalsRef.addValueEventListener(likesListener);
		// The quote dialog opens automatically only when the network is available, the user has
		// not opted out, the launch came from neither a mood extra nor a notification, and the
		// dialog has not already been shown by this instance.
		if (AppUtils.isNetworkAvailable(this)) {
			if (!UserPrefs.getBoolean(preferences, "hMainNotQuote")
					&& initialMood == 0 && notificationId == -1 && !quoteShown) {
				showQuoteDialog();
			}
		}
		if (!AppUtils.isVersionSame(getApplicationContext())) {
			DialogUtils.showWhatsNewDialog(this, ResourceIds.textIds[settings.theme]);
		}
		// mutate gives each wrapped icon its own state, so tinting one does not recolour the
		// others. ORing with 0x404040 raises every RGB channel to at least 0x40; for example
		// 0xFF102030 becomes 0xFF506070.
		for (int i = 0; i < ResourceIds.colorIds.length; i++) {
			listIcons[i] = DrawableCompat.wrap(ContextCompat.getDrawable(this,
					R.drawable.ic_checked_list).mutate());
			// lightened tint of the color
			DrawableCompat.setTint(listIcons[i],
					ContextCompat.getColor(this, ResourceIds.colorIds[i]) | 0x404040);
		}
		feedRef.addValueEventListener(feedListener);
		// Notification id 2 opens the storage screen directly on top of the dashboard.
		if (notificationId == 2) {
			showFragment(screens.getStorage());
		}
	}

	/**
	 * The disclaimer flag is saved before the disclaimer and cookie dialogs are shown, so they
	 * appear only once per installation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (rewardedAd != null) {
			rewardedAd.resume(this);
		}
		billing.start();
		if (!UserPrefs.getBoolean(preferences, "hDisclaimer")) {
			UserPrefs.setBoolean(preferences, "hDisclaimer", true);
			DialogUtils.showDisclaimerDialog(this, ResourceIds.textIds[settings.theme]);
			DialogUtils.showCookiePolicyDialog(this, ResourceIds.textIds[settings.theme]);
		}
		if (!settings.subscribed) {
			handler.post(quoteTimer);
		}
	}

	@Override
	public void onPause() {
		// Stops the idle timer while the activity is paused; idleSeconds keeps its value and
		// counting resumes in onResume.
		handler.removeCallbacks(quoteTimer);
		rewardedAd.pause(this);
		billing.pause();
		super.onPause();
	}

	/**
	 * profileListener is removed before the InfoWeb is written back, so this write does not call
	 * back into the activity. A placeholder created by getInfoWeb is never written.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		profileRef.removeEventListener(profileListener);
		if (infoWeb != null && infoWeb != placeholderInfoWeb) {
			profileRef.setValue(infoWeb);
		}
		favourites.stopListening();
		alertStatus.stopListening();
		notifier.stopListening();
		feedRef.removeEventListener(feedListener);
		programsRef.removeEventListener(programsListener);
		goalsRef.removeEventListener(likesListener);
		syncManager.stopListening();
		// The quote listener and the quote dialog are also released here, because showQuoteDialog
		// can attach them again on the next start.
		timestampQuery.removeEventListener(timestampListener);
		sendBroadcast(new Intent("com.jalbemex.alive.FORCE_WIDGET_UPDATE"));
		if (quoteRef != null) {
			quoteRef.removeEventListener(quoteListener);
		}
		if (quoteDialog != null && quoteDialog.isShowing()) {
			quoteDialog.cancel();
		}
	}

	/**
	 * Every field is null-checked because onCreate may have finished early, before creating them,
	 * when no user was signed in.
	 */
	@Override
	public void onDestroy() {
		if (drawerLayout != null) {
			drawerLayout.removeDrawerListener(drawerToggle);
		}
		if (bannerAd != null) {
			bannerAd.removeAllViews();
		}
		if (rewardedAd != null) {
			rewardedAd.destroy(this);
		}
		if (billing != null) {
			billing.dispose();
		}
		if (releaser != null) {
			releaser.detach();
		}
		super.onDestroy();
	}

	/**
	 * Back first closes an open drawer. While the profile edit screen is shown with an empty name,
	 * it shows an error and stays. Otherwise it pops the back stack. With an empty stack, any
	 * screen that isn't an OverviewFragment returns to the dashboard, and only from an
	 * OverviewFragment does the default handling leave the activity.
	 */
	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		if (drawerLayout != null && drawerLayout.isDrawerOpen(navView)) {
			closeDrawer();
		} else {
			if (fm.findFragmentById(R.id.container) instanceof ProfileEditFragment) {
				if (TextUtils.isEmpty(userProfile.getName())) {
					screens.getImporter().showEmptyNameError();
					return;
				}
			}
			if (fm.getBackStackEntryCount() > 0) {
				super.onBackPressed();
			} else {
				if (!(fm.findFragmentById(R.id.container) instanceof OverviewFragment)) {
					navigateTo(R.id.nav_dashboard);
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * The alerts item is visible when there is new news, a pending request or an unread chat
	 * message. The check is skipped if the news and chat checkers are not yet created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (drawerLayout == null || ! drawerLayout.isDrawerOpen(navView)) {
			//noinspection ConstantConditions
			getSupportActionBar().setDisplayShowTitleEnabled(true);
		}
		getMenuInflater().inflate(R.menu.main, menu);

		if (alertStatus != null && notifier != null) {
			menu.findItem(R.id.action_alerts).setVisible(alertStatus.hasNewNews()
					|| hasPendingRequests() || notifier.getUnreadCount() > 0);
		}
		return true;
	}

	/**
	 * Top-level destinations: choosing one clears the back stack, and its fragment replaces the
	 * container without a back-stack entry.
	 */
	private boolean isNavigationRoot(int id) {
		return id == R.id.nav_activity
				|| id == R.id.nav_dashboard
				|| id == R.id.nav_programs
				|| id == R.id.nav_comm
				|| id == R.id.nav_badges
				|| id == R.id.nav_rewards
				|| id == R.id.nav_top10;
	}

	/**
	 * Returns false, so NavigationView does not mark the item itself; root items are checked
	 * explicitly above. Root items replace the container directly, secondary items are pushed with
	 * showFragment so Back returns to the root, and About starts its own activity.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		int id = item.getItemId();
		final FragmentManager fm = getSupportFragmentManager();
		if (isNavigationRoot(id)) {
			item.setChecked(true);
			// popBackStack is asynchronous, so the entry count stays the same during the loop and
			// one pop is queued per entry; with 3 entries, 3 pops clear the stack.
			for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
				fm.popBackStack();
			}
		}
		switch (id) {
			case R.id.nav_dashboard:
				fm.beginTransaction()
						.replace(R.id.container, screens.getWidgets())
						.commit();
				break;
			case R.id.nav_activity:
				fm.beginTransaction()
						.replace(R.id.container, screens.getLoader())
						.commit();
				break;
			case R.id.nav_programs:
				fm.beginTransaction()
						.replace(R.id.container, screens.getStore())
						.commit();
				break;
			case R.id.nav_badges:
				fm.beginTransaction()
						.replace(R.id.container, screens.getTracker())
						.commit();
				break;
			case R.id.nav_happy:
				showFragment(screens.getProfile());
				break;
			case R.id.nav_comm:
				fm.beginTransaction()
						.replace(R.id.container, screens.getDatabase())
						.commit();
				break;
			case R.id.nav_help:
				showFragment(screens.getHistory());
				break;
			case R.id.nav_eval:
				showFragment(screens.getFavorites());
				break;
			case R.id.nav_diary:
				showFragment(screens.getCache());
				break;
			case R.id.nav_smileometer:
				showFragment(screens.getPlaylist());
				break;
			case R.id.nav_library:
				showFragment(screens.getTheme());
				break;
			case R.id.nav_support:
				showFragment(screens.getBadges());
				break;
			case R.id.nav_settings:
				showFragment(screens.getLocale());
				break;
			case R.id.nav_about:
				startActivity(new Intent(this, ActivityAbout.class));
				break;
			case R.id.nav_rewards:
				fm.beginTransaction()
						.replace(R.id.container, screens.getMedia())
						.commit();
				break;
			case R.id.nav_earn_money:
				showFragment(screens.getAlarms());
				break;
			case R.id.nav_top10:
				fm.beginTransaction()
						.replace(R.id.container, screens.getPurchases())
						.commit();
				break;
			case R.id.nav_quotes:
				showFragment(screens.getQuotes());
				break;
			case R.id.nav_no_ads:
				showFragment(screens.getDrafts());
				break;
		}
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(navView);
		}

		return false;
	}

	/**
	 * The hamburger icon shows only at the root; with any back-stack entry the toggle shows the up
	 * arrow, which onOptionsItemSelected turns into Back.
	 */
	@Override
	public void onBackStackChanged() {
		if (drawerToggle != null) {
			drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
		}
	}

	/**
	 * Request code 0 reports the storage permission and code 1 the camera permission. A result
	 * counts as granted only when exactly one result came back and it was granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 0) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showLongMessage(getString(R.string.permission_store_granted));
			} else {
				showLongMessage(getString(R.string.permission_store_not_granted));
			}
		} else if (requestCode == 1) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showLongMessage(getString(R.string.permission_camera_granted));
			} else {
				showLongMessage(getString(R.string.permission_camera_not_granted));
			}
		}

	}

	/**
	 * The drawer toggle gets the first chance to consume a click. On logout, the cached-user flag
	 * is cleared and saved only after sign-out completes, then this activity finishes and the
	 * login screen starts. Home acts as Back when there is no drawer or the back stack has
	 * entries; otherwise it falls through to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		switch (item.getItemId()) {
			case R.id.action_alerts:
				if (!screens.getBookmarks().isVisible()) {
					showFragment(screens.getBookmarks());
				}
				return true;
			case R.id.action_garden:
				showFragment(screens.getAds());
				return true;
			case R.id.action_quote:
				showQuoteDialog();
				return true;
			case R.id.action_share:
				AppShare.sendAppInvite(this);
				return true;
			case R.id.action_logout:
				AuthUI.getInstance(FirebaseApp.getInstance()).signOut(this).addOnCompleteListener(task -> {
					settings.userCached = false;
					settings.saveUser(preferences);
					Intent intent = new Intent(ActivityMain.this, ActivityLogin.class);
					finish();
					startActivity(intent);
				});
				return true;
			case android.R.id.home:
				if ((drawerToggle != null
						&& getSupportFragmentManager().getBackStackEntryCount() > 0)
						|| drawerToggle == null) {
					onBackPressed();
					return true;
				}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ignored while the activity is finishing. When the app was opened from a notification and
	 * news exists, the news screen opens once and notificationId is cleared, so later loads don't
	 * open it again.
	 */
	@Override
	public void onNewsLoaded(NewsChecker checker) {
		if (isFinishing()) return;
		navView.getHeaderView(0).findViewById(R.id.btn_alert)
				.setVisibility(checker.hasNewNews() ? View.VISIBLE : View.INVISIBLE);
		invalidateOptionsMenu();
		if (notificationId != -1 && checker.hasNewNews()) {
			showFragment(screens.getBookmarks());
			notificationId = -1;
		}
	}

	/**
	 * The first call only records how many badges the user has, as a baseline, without any dialog.
	 * Later calls show a congratulation dialog only when the count has grown, and they treat the
	 * last diff entries as the new badges. Example: baseline 3 and a new list of 5 give diff 2, so
	 * the names at index 3 and 4 are joined as "A, B". A smaller count only lowers the baseline.
	 */
	@SuppressLint("InflateParams")
	@Override
	public void onBadgesLoaded(ArrayList<Badge> badges) {

		if (badgeCount == -1) {
			badgeCount = badges.size();
		} else {
			final android.support.v7.app.AlertDialog.Builder builder
					= new android.support.v7.app.AlertDialog.Builder(this, ResourceIds.textIds[settings.theme]);

			final String TTL = getString(R.string.congrat);
			View headerView = DialogUtils.createHeaderView(this, TTL,
					density, R.drawable.ic_thumb_up);
			builder.setCustomTitle(headerView);

			View content = getLayoutInflater().inflate(R.layout.dialog_new_badge, null);
			TextView contentText = content.findViewById(R.id.text);
			View contentImg = content.findViewById(R.id.image);
			builder.setView(content);

			int diff = badges.size() - badgeCount;
			badgeCount = badges.size();
			if (diff >= 1) {
				if (diff == 1) {
					contentText.setText(String.format(getString(R.string.badge_new),
							badges.get(badges.size() - 1).getName()));
				} else {
					StringBuilder names = new StringBuilder();
					for (int i = badges.size() - diff; i < badges.size() - 1; i++) {
						names.append(badges.get(i).getName()).append(", ");
					}
					names.append(badges.get(badges.size() - 1).getName());
					contentText.setText(String.format(getString(R.string.badges_new), diff,
							names.toString()));
				}
				builder.setNegativeButton(R.string.close, (dialog, whichButton) -> dialog.cancel());
				builder.show();
				smallBang.animateBurst(contentImg, contentImg.getHeight(), null);
			}
		}
	}

	/**
	 * Hides the banner and removes the bottom margin reserved for it from whichever container this
	 * layout uses: land_container in the drawerless layout, container otherwise.
	 */
	void hideBanner() {
		bannerAd.setVisibility(View.GONE);
		if (noDrawer) {
			View container = findViewById(R.id.land_container);
			setBottomMargin(container, 0);
		} else {
			View container = findViewById(R.id.container);
			setBottomMargin(container, 0);
		}
	}

	/**
	 * A null view is ignored; the view's layout params must be MarginLayoutParams.
	 */
	void setBottomMargin(View view, int margin) {
		if (view == null) return;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.bottomMargin = margin;
		view.setLayoutParams(params);
	}

	/**
	 * Until the profile has loaded, this only shows a wait message; in both cases the drawer is
	 * closed.
	 */
	private void openProfile() {
		if (userProfile == null) {
			showShortMessage(getString(R.string.please_wait_cloud));
			closeDrawer();
			return;
		}
		showFragment(screens.getImporter());
		closeDrawer();
	}

	private void closeDrawer() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawer(navView);
		}
	}

	/**
	 * A cached profile is built from the saved settings and bound at once. Otherwise one database
	 * read is made, and ProfileHeaderListener receives the result.
	 */
	private void loadUserProfile() {
		if (settings.userCached) {
			userProfile = new UserProfile(settings.userName, settings.userAvatar,
					settings.userEmail, settings.userSyncTime);
			bindProfileHeader();
		} else {
			com.google.firebase.database.DatabaseReference profileRef = DbPaths.profileRef(currentUser.getUid());
			profileRef.addListenerForSingleValueEvent(new ProfileHeaderListener(this, profileRef));
		}
	}

	/**
	 * The dialog is built once and reused. Its checkbox stores the inverse of "hMainNotQuote", so
	 * unchecking it stops the automatic dialog in onStart. Each showing restarts the list of seen
	 * quotes and loads a fresh quote.
	 */
	@SuppressLint("InflateParams")
	private void showQuoteDialog() {
		if (quoteDialog == null) {
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
			builder.setCustomTitle((View) null);
			quoteView = getLayoutInflater().inflate(R.layout.dialog_quote, null);
			builder.setView(quoteView);
			builder.setCancelable(false);
			quoteDialog = builder.create();
			AppCompatCheckBox check = quoteView.findViewById(R.id.chk_start);
			check.setChecked(!UserPrefs.getBoolean(preferences, "hMainNotQuote"));
			check.setOnCheckedChangeListener((buttonView, isChecked)
					-> UserPrefs.setBoolean(preferences, "hMainNotQuote", !isChecked));
			quoteView.findViewById(R.id.img_next).setOnClickListener(v -> showNextQuote());
			quoteView.findViewById(R.id.img_close).setOnClickListener(v -> quoteDialog.cancel());
			quoteView.findViewById(R.id.img_share).setOnClickListener(v -> {
				if (currentQuote == null) return;
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_quote));
				sendIntent.putExtra(Intent.EXTRA_TEXT, currentQuote.getText()
						+ "\n\n[" + currentQuote.getAuthor() + "]");
				startActivity(Intent.createChooser(sendIntent,
						getResources().getString(R.string.share_using)));
			});
		}
		if (quoteDialog.isShowing()) {
			quoteDialog.cancel();
		}
		shownQuoteIds = ",";
		quoteDialog.show();
		showNextQuote();
		quoteShown = true;
	}

	/**
	 * A stored count of 0 means no count has been saved yet, and 40 is used instead. Keys have the
	 * form "_n" with n from 1 to the count; for example a random value of 6 gives "_7". Up to 10
	 * draws look for a key not yet shown, and after 10 misses the last key drawn is used anyway.
	 * The previous quote listener is removed first, so only one quote is observed at a time.
	 */
	private void showNextQuote() {
		int quotesCount = UserPrefs.getInt(preferences, "hMainQuoteCant");
		if (quotesCount == 0)
			quotesCount = 40;

		if (quoteRef != null) quoteRef.removeEventListener(quoteListener);
		String key;
		int attempt = 0;
		do {
			key = "_" + (random.nextInt(quotesCount) + 1);
			if (!shownQuoteIds.contains(key + ",")) {
				shownQuoteIds += key + ",";
				break;
			}
			attempt++;
		} while (attempt < 10);

		quoteRef = DbPaths.quotesRef().child(key);
		quoteRef.addValueEventListener(quoteListener);
	}

	/**
	 * A mood with an equal timestamp also replaces the current one, and its time is saved under
	 * "hLastMoodTime".
	 */
	void updateLatestMood(Mood latest) {
		if (latestMood == null
				|| latestMood.getTimestampCreated() <= latest.getTimestampCreated()) {
			latestMood = latest;
			UserPrefs.setLong(preferences, "hLastMoodTime",
					latest.getTimestampCreated());
		}
	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {
		// Not Used
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
		// Not Used

	}

	/**
	 * A new rewarded ad starts loading as soon as one closes, so the next one can be ready; the
	 * alarms screen's watch state is refreshed only while it is visible.
	 */
	@Override
	public void onRewardedVideoAdClosed() {
		loadRewardedAd();
		if (screens.getAlarms().isVisible()) {
			screens.getAlarms().updateWatchState(true);
		}
	}

	/**
	 * Shows the coin message and writes a money log entry of type 2 for COIN_VALUE coins to this
	 * user.
	 */
	@Override
	public void onRewarded(RewardItem rewardItem) {
		showLongMessage(String.format(getString(R.string.coins_received), COIN_VALUE));
		DbPaths.saveMoneyLog(this, 2, COIN_VALUE, "", "", currentUser.getUid());
		if (screens.getAlarms().isVisible()) {
			screens.getAlarms().updateWatchState(true);
		}
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		if (screens.getAlarms().isVisible()) {
			screens.getAlarms().updateWatchState(true);
		}
	}

	/**
	 * A failed load is the only rewarded-ad event that passes false to the alarms screen's watch
	 * state.
	 */
	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {
		if (screens.getAlarms().isVisible()) {
			screens.getAlarms().updateWatchState(false);
		}
	}

	@Override
	public void onRewardedVideoCompleted() {
		if (screens.getAlarms().isVisible()) {
			screens.getAlarms().updateWatchState(true);
		}
	}
}
