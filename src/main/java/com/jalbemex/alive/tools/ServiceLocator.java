package com.jalbemex.alive.tools;

import com.jalbemex.alive.ActionFragment;
import com.jalbemex.alive.ActivitiesFragment;
import com.jalbemex.alive.AdsFragment;
import com.jalbemex.alive.AddProgramFragment;
import com.jalbemex.alive.AlertsFragment;
import com.jalbemex.alive.BadgesFragment;
import com.jalbemex.alive.DefinitionHappyFragment;
import com.jalbemex.alive.DiaryHistoryFragment;
import com.jalbemex.alive.EvalFragment;
import com.jalbemex.alive.EvalHistoryFragment;
import com.jalbemex.alive.FlowHistoryFragment;
import com.jalbemex.alive.FoodHistoryFragment;
import com.jalbemex.alive.FragCommunity;
import com.jalbemex.alive.FragProgList;
import com.jalbemex.alive.FragProgPlay;
import com.jalbemex.alive.FragQuotes;
import com.jalbemex.alive.FragWater;
import com.jalbemex.alive.GardenFragment;
import com.jalbemex.alive.HelpFragment;
import com.jalbemex.alive.LibrarySectionsFragment;
import com.jalbemex.alive.MedHistoryFragment;
import com.jalbemex.alive.MoodCheckerFragment;
import com.jalbemex.alive.MoodHistoryFragment;
import com.jalbemex.alive.MoodStatsFragment;
import com.jalbemex.alive.OverviewFragment;
import com.jalbemex.alive.PeerSelection;
import com.jalbemex.alive.PeersFragment;
import com.jalbemex.alive.ProfileEditFragment;
import com.jalbemex.alive.RequestsFragment;
import com.jalbemex.alive.RewardsFragment;
import com.jalbemex.alive.SettingsFragment;
import com.jalbemex.alive.SleepHistoryFragment;
import com.jalbemex.alive.SmileOMeterFragment;
import com.jalbemex.alive.SportHistoryFragment;
import com.jalbemex.alive.SuggestionsFragment;
import com.jalbemex.alive.SupportPhotoFragment;
import com.jalbemex.alive.Top10Fragment;
import com.jalbemex.alive.WaterHistoryFragment;
import com.jalbemex.alive.ChatHistoryFragment;
import com.jalbemex.alive.CoinsFragment;

/**
 * Holds one lazily created instance of each fragment, so a getter returns the same object on every
 * call for the life of this locator. Getter and field names do not follow the fragment types they
 * hold, so find a getter by its return type. The null checks are not synchronized, so calls are
 * kept to one thread.
 */
public class ServiceLocator {
    /**
     * Each field stays null until its getter first runs. Nothing here ever resets one, so each
     * fragment is created at most once per locator.
     */
    private ActivitiesFragment loader;
    private FragProgList store;
    private MoodCheckerFragment parser;
    private MoodHistoryFragment syncer;
    private MoodStatsFragment fetcher;
    private FoodHistoryFragment notifier;
    private SleepHistoryFragment settings;
    private SportHistoryFragment player;
    private MedHistoryFragment downloader;
    private FlowHistoryFragment network;
    private WaterHistoryFragment storage;
    private ActionFragment account;
    private AddProgramFragment calendar;
    private FragCommunity database;
    private FragProgPlay session;
    private LibrarySectionsFragment theme;
    private FragQuotes quotes;
    private DefinitionHappyFragment profile;
    private PeersFragment reminder;
    private RequestsFragment exporter;
    private SuggestionsFragment sharer;
    private ProfileEditFragment importer;
    private ChatHistoryFragment scheduler;
    private PeerSelection router;
    private EvalFragment renderer;
    private BadgesFragment tracker;
    private SupportPhotoFragment badges;
    private RewardsFragment media;
    private GardenFragment ads;
    private Top10Fragment purchases;
    private FragWater sync;
    private SettingsFragment locale;
    private OverviewFragment widgets;
    private CoinsFragment alarms;
    private DiaryHistoryFragment cache;
    private AdsFragment drafts;
    private HelpFragment history;
    private EvalHistoryFragment favorites;
    private AlertsFragment bookmarks;
    private SmileOMeterFragment playlist;

    /**
     * Every getter below follows this pattern: create on the first call, then return the cached
     * instance. Because the same fragment object comes back each time, state left on it during one
     * use is still there at the next.
     */
    public ActivitiesFragment getLoader() {
        if (loader == null) {
            loader = new ActivitiesFragment();
        }
        return loader;
    }

    public FragProgList getStore() {
        if (store == null) {
            store = new FragProgList();
        }
        return store;
    }

    public MoodCheckerFragment getParser() {
        if (parser == null) {
            parser = new MoodCheckerFragment();
        }
        return parser;
    }

    public MoodHistoryFragment getSyncer() {
        if (syncer == null) {
            syncer = new MoodHistoryFragment();
        }
        return syncer;
    }

    public MoodStatsFragment getFetcher() {
        if (fetcher == null) {
            fetcher = new MoodStatsFragment();
        }
        return fetcher;
    }

    public FoodHistoryFragment getNotifier() {
        if (notifier == null) {
            notifier = new FoodHistoryFragment();
        }
        return notifier;
    }

    /**
     * Returns SleepHistoryFragment. SettingsFragment comes from getLocale.
     */
    public SleepHistoryFragment getSettings() {
        if (settings == null) {
            settings = new SleepHistoryFragment();
        }
        return settings;
    }

    public SportHistoryFragment getPlayer() {
        if (player == null) {
            player = new SportHistoryFragment();
        }
        return player;
    }

    public MedHistoryFragment getDownloader() {
        if (downloader == null) {
            downloader = new MedHistoryFragment();
        }
        return downloader;
    }

    public FlowHistoryFragment getNetwork() {
        if (network == null) {
            network = new FlowHistoryFragment();
        }
        return network;
    }

    public WaterHistoryFragment getStorage() {
        if (storage == null) {
            storage = new WaterHistoryFragment();
        }
        return storage;
    }

    public ActionFragment getAccount() {
        if (account == null) {
            account = new ActionFragment();
        }
        return account;
    }

    public AddProgramFragment getCalendar() {
        if (calendar == null) {
            calendar = new AddProgramFragment();
        }
        return calendar;
    }

    public FragCommunity getDatabase() {
        if (database == null) {
            database = new FragCommunity();
        }
        return database;
    }

    public FragProgPlay getSession() {
        if (session == null) {
            session = new FragProgPlay();
        }
        return session;
    }

    public LibrarySectionsFragment getTheme() {
        if (theme == null) {
            theme = new LibrarySectionsFragment();
        }
        return theme;
    }

    public FragQuotes getQuotes() {
        if (quotes == null) {
            quotes = new FragQuotes();
        }
        return quotes;
    }

    public DefinitionHappyFragment getProfile() {
        if (profile == null) {
            profile = new DefinitionHappyFragment();
        }
        return profile;
    }

    public PeersFragment getReminder() {
        if (reminder == null) {
            reminder = new PeersFragment();
        }
        return reminder;
    }

    public RequestsFragment getExporter() {
        if (exporter == null) {
            exporter = new RequestsFragment();
        }
        return exporter;
    }

    public SuggestionsFragment getSharer() {
        if (sharer == null) {
            sharer = new SuggestionsFragment();
        }
        return sharer;
    }

    public ProfileEditFragment getImporter() {
        if (importer == null) {
            importer = new ProfileEditFragment();
        }
        return importer;
    }

    public ChatHistoryFragment getScheduler() {
        if (scheduler == null) {
            scheduler = new ChatHistoryFragment();
        }
        return scheduler;
    }

    /**
     * PeerSelection is cached the same way as the fragments.
     */
    public PeerSelection getRouter() {
        if (router == null) {
            router = new PeerSelection();
        }
        return router;
    }

    public EvalFragment getRenderer() {
        if (renderer == null) {
            renderer = new EvalFragment();
        }
        return renderer;
    }

    /**
     * Returns BadgesFragment. getBadges below returns SupportPhotoFragment instead.
     */
    public BadgesFragment getTracker() {
        if (tracker == null) {
            tracker = new BadgesFragment();
        }
        return tracker;
    }

    public SupportPhotoFragment getBadges() {
        if (badges == null) {
            badges = new SupportPhotoFragment();
        }
        return badges;
    }

    public RewardsFragment getMedia() {
        if (media == null) {
            media = new RewardsFragment();
        }
        return media;
    }

    /**
     * Returns GardenFragment. AdsFragment comes from getDrafts.
     */
    public GardenFragment getAds() {
        if (ads == null) {
            ads = new GardenFragment();
        }
        return ads;
    }

    public Top10Fragment getPurchases() {
        if (purchases == null) {
            purchases = new Top10Fragment();
        }
        return purchases;
    }

    /**
     * Returns FragWater. WaterHistoryFragment comes from getStorage.
     */
    public FragWater getSync() {
        if (sync == null) {
            sync = new FragWater();
        }
        return sync;
    }

    public SettingsFragment getLocale() {
        if (locale == null) {
            locale = new SettingsFragment();
        }
        return locale;
    }

    public OverviewFragment getWidgets() {
        if (widgets == null) {
            widgets = new OverviewFragment();
        }
        return widgets;
    }

    public CoinsFragment getAlarms() {
        if (alarms == null) {
            alarms = new CoinsFragment();
        }
        return alarms;
    }

    public DiaryHistoryFragment getCache() {
        if (cache == null) {
            cache = new DiaryHistoryFragment();
        }
        return cache;
    }

    public AdsFragment getDrafts() {
        if (drafts == null) {
            drafts = new AdsFragment();
        }
        return drafts;
    }

    /**
     * Returns HelpFragment. The history fragments come from getters such as getSyncer, getStorage
     * and getFavorites.
     */
    public HelpFragment getHistory() {
        if (history == null) {
            history = new HelpFragment();
        }
        return history;
    }

    public EvalHistoryFragment getFavorites() {
        if (favorites == null) {
            favorites = new EvalHistoryFragment();
        }
        return favorites;
    }

    public AlertsFragment getBookmarks() {
        if (bookmarks == null) {
            bookmarks = new AlertsFragment();
        }
        return bookmarks;
    }

    public SmileOMeterFragment getPlaylist() {
        if (playlist == null) {
            playlist = new SmileOMeterFragment();
        }
        return playlist;
    }
}
