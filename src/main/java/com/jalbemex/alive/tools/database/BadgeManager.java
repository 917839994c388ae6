/*
 * Decides which achievement badges a user has earned and records them in the database.
 * startListening attaches three value listeners, to the user's count string, to the user's
 * programs and to the user's badges. Until both load flags are set, most checks return early,
 * while timed, note and streak awards are parked in the pending fields. Each award writes a Badge
 * through DbPaths.saveBadge and bumps badgeCounts, and saveBadges then rewrites the whole count
 * list as one comma-separated string. Per-program badges are told apart by storing the program key
 * as the badge note.
 */
package com.jalbemex.alive.tools.database;

import android.content.Context;
import android.os.Handler;
import android.util.LongSparseArray;
import android.util.SparseArray;

import com.jalbemex.alive.R;
import com.jalbemex.alive.data.Badge;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.tools.BadgeTypes;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BadgeManager {

  /**
   * One slot per BadgeTypes.TYPES entry, indexed by badge type id; saveBadges writes the slots in
   * index order.
   */
  public final int[] badgeCounts = new int[BadgeTypes.TYPES.length];
  public final ArrayList<Badge> badges = new ArrayList<>();

  /**
   * Scanned by every per-program check and by hasProgram as the user's own programs.
   */
  final ArrayList<Program> programs = new ArrayList<>();

  // Load flags
  boolean programsLoaded;
  /**
   * Both flags must be true before any check writes; awards that arrive earlier are queued or
   * dropped, depending on the method.
   */
  boolean badgesLoaded;

  // Event handling
  final Handler handler;
  final Runnable reloadRunnable;

  // Deferred badge values
  final LongSparseArray<Integer> pendingBadgeTimes = new LongSparseArray<>();
  /**
   * pendingBadgeTimes is keyed by award time in ms with the badge id as value, so two awards at
   * the same time overwrite each other. pendingBadgeNotes is keyed by badge id, so only the last
   * note for each id is kept.
   */
  final SparseArray<String> pendingBadgeNotes = new SparseArray<>();
  /**
   * Latest day lists passed to the streak handlers before loading finished; each is reset to null
   * once its handler runs with data loaded.
   */
  ArrayList<Long> pendingStreak27;
  ArrayList<Long> pendingStreak28;

  // Listeners
  private final ValueEventListener countListener;
  private final ValueEventListener userListener;
  private final ValueEventListener badgeListener;

  // Remote references
  private final DatabaseReference countRef;
  private final Query userQuery;
  private final DatabaseReference badgesRef;

  // Application info
  final Context context;
  final String userId;

  /**
   * Handler() binds to the calling thread's Looper, so this must be built on a thread that has
   * one. The listeners are created once and kept in fields so stopListening removes the same
   * instances that startListening added.
   */
  public BadgeManager(Context appContext, String uid, BadgesCallback callback) {
    userId = uid;
    context = appContext;
    programsLoaded = false;
    badgesLoaded = false;
    handler = new Handler();
    reloadRunnable = new DataReadyTask(this);
    countListener = new CsvIntListener(this);
    userListener = new ProgramsListener(this);
    badgeListener = new BadgesListener(this, callback);
    countRef = DbPaths.badgesCountRef(uid);
    // Delivers only programs whose userId child equals uid.
    userQuery = DbPaths.programsRef().orderByChild("userId").equalTo(uid);
    badgesRef = DbPaths.badgesRef(uid);
  }

  public void startListening() {
    countRef.addValueEventListener(countListener);
    userQuery.addValueEventListener(userListener);
    badgesRef.addValueEventListener(badgeListener);
  }

  public void stopListening() {
    countRef.removeEventListener(countListener);
    userQuery.removeEventListener(userListener);
    badgesRef.removeEventListener(badgeListener);
  }

  // Instant badges

  /**
   * Checks the request badges against the first request with status 1
   */
  public void checkRequestBadges(ArrayList<Request> requests) {
    // Only the first request with status 1 counts. If the current user did not send it, badge 16
    // is awarded; otherwise badge 15, noted as "programName,peerName". At most one of the two is
    // granted per call, and only while its count is 0. With no status-1 request nothing is
    // written.
    if (!programsLoaded || !badgesLoaded) return;
    boolean saveBadges = false;
    boolean requestWon = false;
    boolean requestLost = false;
    String cueProg = null;
    for (Request req : requests) {
      if (req.getStatus() == 1) {
        requestLost = !req.isImRequester();
        requestWon = !requestLost;
        cueProg = req.getProgName() + "," + req.getPeerName();
        break;
      }
    }

    if (requestLost && badgeCounts[16] == 0) {
      Badge badge = new Badge(16, context.getResources().getStringArray(R.array.badges_name)[16], cueProg, new Date().getTime());
      DbPaths.saveBadge(badge, userId);
      this.badgeCounts[16] = 1;
      saveBadges = true;
    } else
      if (requestWon && badgeCounts[15] == 0) {
        Badge badge = new Badge(15, context.getResources().getStringArray(R.array.badges_name)[15], cueProg, new Date().getTime());
        DbPaths.saveBadge(badge, userId);
        this.badgeCounts[15] = 1;
        saveBadges = true;
      }

    if (saveBadges) {
      saveBadges();
    }
  }

  /**
   * Grants badge 20 once per program, and only for a key found in the user's programs; hasBadge
   * matches on the note holding that key.
   */
  public void checkFavouriteBadge(Program prog) {
    if (null == prog || !programsLoaded || !badgesLoaded) return;
    if (hasProgram(prog.getKey())) {
      if (!hasBadge(prog, 20)) {
        Badge badge = new Badge(20, context.getResources().getStringArray(R.array.badges_name)[20], prog.getKey(), new Date().getTime());
        DbPaths.saveBadge(badge, userId);
        this.badgeCounts[20] += 1;
        saveBadges();
      }
    }
  }

  /**
   * These one-off badges carry an empty note and, through awardNoteBadge, are granted only while
   * their count is 0.
   */
  public void awardBadge21() {
    awardNoteBadge(21, "");
  }

  public void awardBadge22() {
    awardNoteBadge(22, "");
  }

  public void awardBadge25() {
    awardNoteBadge(25, "");
  }

  public void awardBadge39() {
    awardNoteBadge(39, "");
  }

  public void awardBadge24(String note) {
    awardNoteBadge(24, note);
  }

  /**
   * Hit 200 days since profile creation
   */
  public void awardBadge30(long daysSince, long todayDays) {
    // The date is todayDays in ms, so day 19000 gives 1,641,600,000,000. A badge 30 already in
    // badges with that exact time blocks a repeat, but a different day can award it again.
    if (daysSince >= 200) {
      awardTimedBadge(30, todayDays * 86400000L);
    }
  }

  /**
   * Sums getVersion() over all programs and names the badge after the program with the latest
   * last-changed time among those with a version above 0, or "" if there is none. For example,
   * versions 3, 0 and 7 sum to 10, so badges 17 and 18 are both granted in one call, followed by
   * one saveBadges.
   */
  void checkVersionBadges() {
    int versionCount = 0;
    String versionName = "";
    long lastVersionCreated = 0;
    boolean savedBadge = false;
    for (Program program : programs) {
      versionCount += program.getVersion();
      if (program.getVersion() > 0 && lastVersionCreated < program.getTimestampLastChangedLong()) {
        lastVersionCreated = program.getTimestampLastChangedLong();
        versionName = program.getName();
      }
    }

    // award version first
    if (versionCount >= 1 && badgeCounts[17] == 0) {
      Badge badge = new Badge(17, context.getResources().getStringArray(R.array.badges_name)[17], versionName, new Date().getTime());
      DbPaths.saveBadge(badge, userId);
      this.badgeCounts[17] = 1;
      savedBadge = true;
    }

    // award version 10
    if (versionCount >= 10 && badgeCounts[18] == 0) {
      Badge badge = new Badge(18, context.getResources().getStringArray(R.array.badges_name)[18], versionName, new Date().getTime());
      DbPaths.saveBadge(badge, userId);
      this.badgeCounts[18] = 1;
      savedBadge = true;
    }

    if (savedBadge) {
      saveBadges();
    }
  }

  void checkBackerBadges() {
    boolean savedBadge = false;
    for (Program program : programs) {
      // The backer count is negated first, so getBackers() must be -51 or lower, which also keeps
      // the integer division from dividing by zero. Value -300 over backers -60 gives 5, which
      // qualifies.
      if (-program.getBackers() > 50 && program.getValue() / program.getBackers() >= 5) {
        if (!hasBadge(program, 19)) {
          Badge badge = new Badge(19, context.getResources().getStringArray(R.array.badges_name)[19], program.getKey(), new Date().getTime());
          DbPaths.saveBadge(badge, userId);
          this.badgeCounts[19]++;
          savedBadge = true;
        }
      }
    }

    if (savedBadge) {
      saveBadges();
    }
  }

  /**
   * Thresholds: badges 4 and 5 need 25 and 100 negated backers, 6 to 8 need 10, 25 and 100 negated
   * value, and 10 to 12 need 1000, 2500 and 10000 plays. Each badge is granted at most once per
   * program.
   */
  void awardBadge4() {
    checkBackersBadge(4, 25);
  }

  void awardBadge5() {
    checkBackersBadge(5, 100);
  }

  void awardBadge6() {
    checkValueBadge(6, 10);
  }

  void awardBadge7() {
    checkValueBadge(7, 25);
  }

  void awardBadge8() {
    checkValueBadge(8, 100);
  }

  void awardBadge10() {
    checkPlayedBadge(10, 1000);
  }

  void awardBadge11() {
    checkPlayedBadge(11, 2500);
  }

  void awardBadge12() {
    checkPlayedBadge(12, 10000);
  }

  public void checkCompletionBadge(Program prog) {
    // One-time badge 33 noted with the program name; prog must be non-null once both flags are
    // set.
    if (!programsLoaded || !badgesLoaded || badgeCounts[33] != 0) return;
    Badge badge = new Badge(33, context.getResources().getStringArray(R.array.badges_name)[33], prog.getName(), new Date().getTime());
    DbPaths.saveBadge(badge, userId);
    this.badgeCounts[33] = 1;
    saveBadges();
  }

  /**
   * Check User-level aggregation badges
   */
  public void checkUserBadges(FirebaseUser user, HashMap<String, Integer> uploadReportMap) {
    // Badge 3 needs more than 100 summed uploads: 60 + 41 = 101 qualifies, exactly 100 does not.
    // The badge is saved under the passed user's uid, while the counts go under userId.
    if (!programsLoaded || !badgesLoaded) return;
    int uploadTally = 0;
    for (Map.Entry<String, Integer> entry : uploadReportMap.entrySet()) {
      uploadTally += entry.getValue();
    }
    if (badgeCounts[3] == 0 && uploadTally > 100) {
      Badge badge = new Badge(3, context.getResources().getStringArray(R.array.badges_name)[3], "", new Date().getTime());
      DbPaths.saveBadge(badge, user.getUid());
      this.badgeCounts[3] = 1;
      saveBadges();
    }
  }

  // Handlers for deferred badges

  public void onStreak27Update(ArrayList<Long> timestamps) {
    // Before loading, only the latest list is kept and nothing is checked.
    if (!badgesLoaded || !programsLoaded) {
      pendingStreak27 = timestamps;
      return;
    }
    pendingStreak27 = null;
    // Needs exactly 30 day numbers, each one more than the previous, such as 19000 to 19029.
    if (timestamps.size() != 30) {
      return;
    }
    for (int i = 0; i < timestamps.size() - 1; i++) {
      if (timestamps.get(i) + 1 != timestamps.get(i + 1)) {
        return;
      }
    }
    // Awards only when this run starts after the day of the newest type-27 badge, which is dated
    // on the last day of its run. If the last award was on day 19029, a run of 19030 to 19059
    // qualifies but 19029 to 19058 does not.
    if (longestStreakDays() < timestamps.get(0)) {
      awardTimedBadge(27, timestamps.get(29) * 86400000L);
    }
  }

  public void onStreak28Update(ArrayList<Long> timestamps) {
    if (!badgesLoaded || !programsLoaded) {
      pendingStreak28 = timestamps;
      return;
    }
    pendingStreak28 = null;
    // Needs at least 30 entries but checks only the first 30 for consecutive days.
    if (timestamps.size() < 30) {
      return;
    }
    for (int i = 0; i < 29; i++) {
      if (timestamps.get(i) + 1 != timestamps.get(i + 1)) {
        return;
      }
    }
    // canAwardStreakDay is true when no type-27 badge falls on that day. This returns as soon as
    // any of timestamps[19], 30 days before it or 60 days before it lacks such a badge, so badge
    // 28 follows only when all three days carry one.
    if (canAwardStreakDay(timestamps.get(19)) || canAwardStreakDay(timestamps.get(19) - 30) || canAwardStreakDay(timestamps.get(19) - 60)) {
      return;
    }
    awardTimedBadge(28, timestamps.get(29) * 86400000L);
  }

  // Helper functions

  private void checkValueBadge(int badgeId, int minValue) {
    boolean savedBadge = false;
    for (Program program : programs) {
      if (-program.getValue() >= minValue) {
        if (!hasBadge(program, badgeId)) {
          Badge badge = new Badge(badgeId, context.getResources().getStringArray(R.array.badges_name)[badgeId], program.getKey(), new Date().getTime());
          DbPaths.saveBadge(badge, userId);
          this.badgeCounts[badgeId]++;
          savedBadge = true;
        }
      }
    }

    if (savedBadge) {
      saveBadges();
    }
  }

  private void checkBackersBadge(int i, int j) {
    boolean savedbadge = false;
    for (Program program : programs) {
      if (-program.getBackers() >= j) {
        if (!hasBadge(program, i)) {
          Badge badge = new Badge(i, context.getResources().getStringArray(R.array.badges_name)[i], program.getKey(), new Date().getTime());
          DbPaths.saveBadge(badge, userId);
          this.badgeCounts[i]++;
          savedbadge = true;
        }
      }
    }

    if (savedbadge) {
      saveBadges();
    }
  }

  private void checkPlayedBadge(int i, int j) {
    boolean savedBadge = false;
    for (Program program : programs) {
      if (program.getPlayed() >= j) {
        if (!hasBadge(program, i)) {
          Badge badge = new Badge(i, context.getResources().getStringArray(R.array.badges_name)[i], program.getKey(), new Date().getTime());
          DbPaths.saveBadge(badge, userId);
          this.badgeCounts[i]++;
          savedBadge = true;
        }
      }
    }

    if (savedBadge) {
      saveBadges();
    }
  }

  /**
   * Turns each type-27 badge's negated creation time into a day number by integer division and
   * compares it with streakDay.
   */
  private boolean canAwardStreakDay(long streakDay) {
    for (int i = 0; i < badges.size(); i++) {
      if (badges.get(i).getTypeId() == 27) {
        if (-badges.get(i).getTimestampCreated() / 86400000L == streakDay) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns the day number of the type-27 badge with the greatest negated creation time, or 0 when
   * there is none.
   */
  private long longestStreakDays() {
    long totalStreak = 0;
    for (int i = 0; i < badges.size(); i++) {
      if (badges.get(i).getTypeId() == 27) {
        if (-badges.get(i).getTimestampCreated() > totalStreak) {
          totalStreak = -badges.get(i).getTimestampCreated();
        }
      }
    }
    return totalStreak / 86400000L;
  }

  private boolean hasProgram(String title) {
    for (Program program : programs) {
      if (program.getKey().equals(title)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null when programs is empty. On equal times the earlier list entry is kept, since only
   * a strictly newer one replaces it; findOldestProgram mirrors this.
   */
  Program findNewestProgram() {
    Program mRet = null;
    for (Program p : programs) {
      if (null == mRet || mRet.getTimestampCreatedLong() < p.getTimestampCreatedLong()) {
        mRet = p;
      }
    }
    return mRet;
  }

  Program findOldestProgram() {
    Program mRet = null;
    for (Program p : programs) {
      if (null == mRet || mRet.getTimestampCreatedLong() > p.getTimestampCreatedLong()) {
        mRet = p;
      }
    }
    return mRet;
  }

  public Program findProgramByKey(String key) {
    for (Program p : programs) {
      if (p.getKey().equals(key)) {
        return p;
      }
    }
    return null;
  }

  @SuppressWarnings("SameParameterValue")
  void awardTimedBadge(int badgeId, long badgeDate) {
    if (!programsLoaded || !badgesLoaded) {
      pendingBadgeTimes.put(badgeDate, badgeId);
      return;
    }
    if (!hasTimedBadge(badgeId, badgeDate)) {
      Badge badge = new Badge(badgeId, context.getResources().getStringArray(R.array.badges_name)[badgeId], "", badgeDate);
      DbPaths.saveBadge(badge, userId);
      this.badgeCounts[badgeId]++;
      saveBadges();
    }
  }

  /**
   * Stored creation times are read negated, the same way longestStreakDays and canAwardStreakDay
   * read them.
   */
  private boolean hasTimedBadge(int badgeId, long badgeDate) {
    for (int i = 0; i < badges.size(); i++) {
      if (badges.get(i).getTypeId() == badgeId
              && -badges.get(i).getTimestampCreated() == badgeDate)
        return true;
    }
    return false;
  }

  /**
   * Granted only while the count is 0, so later calls with a different note do nothing.
   */
  void awardNoteBadge(int badgeId, String note) {
    if (!programsLoaded || !badgesLoaded) {
      pendingBadgeNotes.put(badgeId, note);
      return;
    }
    if (this.badgeCounts[badgeId] == 0) {
      Badge badge = new Badge(badgeId, context.getResources().getStringArray(R.array.badges_name)[badgeId], note, new Date().getTime());
      DbPaths.saveBadge(badge, userId);
      this.badgeCounts[badgeId] = 1;
      saveBadges();
    }
  }

  /**
   * Badges 0 and 2 are one-time, for playing someone else's program and for playing one's own.
   * Badge 1 is granted on every play of someone else's program with zero backers, and badge 9 on
   * every call with value 10, so their counts can pass 1. Before loading nothing is queued.
   */
  public void checkPlayedBadge(Program program, int value) {
    boolean saveBadges = false;
    if (programsLoaded && badgesLoaded) {
      if (this.badgeCounts[0] == 0 && !program.getUserId().equals(this.userId)) {
        Badge badge = new Badge(0, context.getResources().getStringArray(R.array.badges_name)[0], program.getName(), new Date().getTime());
        DbPaths.saveBadge(badge, userId);
        this.badgeCounts[0] = 1;
        saveBadges = true;
      }
      if (this.badgeCounts[2] == 0 && program.getUserId().equals(this.userId)) {
        Badge badge = new Badge(2, context.getResources().getStringArray(R.array.badges_name)[2], program.getName(), new Date().getTime());
        DbPaths.saveBadge(badge, userId);
        this.badgeCounts[2] = 1;
        saveBadges = true;
      }
      if (!program.getUserId().equals(this.userId) && program.getBackers() == 0) {
        Badge badge = new Badge(1, context.getResources().getStringArray(R.array.badges_name)[1], program.getName(), new Date().getTime());
        DbPaths.saveBadge(badge, userId);
        this.badgeCounts[1] += 1;
        saveBadges = true;
      }
      if (value == 10) {
        Badge badge = new Badge(9, context.getResources().getStringArray(R.array.badges_name)[9], program.getName(), new Date().getTime());
        DbPaths.saveBadge(badge, userId);
        this.badgeCounts[9] += 1;
        saveBadges = true;
      }
      if (saveBadges) {
        saveBadges();
      }
    }
  }

  /**
   * Entries are ms timestamps, with 0 meaning a missing day. The first must fall on a Monday in
   * the device's default time zone, and the badge is dated with that first entry.
   */
  public void awardWeeklyStreak(long[] dateLast7Days) {
    if (dateLast7Days[0] == 0) return;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(dateLast7Days[0]);
    if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
      return;
    }
    for (long date : dateLast7Days) {
      if (date == 0) {
        return; // not enough history to award badge
      }
    }
    awardTimedBadge(23, dateLast7Days[0]);
  }

  /**
   * Unlike awardWeeklyStreak, the start is a day number, converted to ms before the Monday test.
   * Every entry in plays must be at least 50; an empty array passes.
   */
  public void awardPlayStreak(long dateLast7Days, long[] plays) {
    if (dateLast7Days == 0) return;
    Calendar cal = Calendar.getInstance();
    long milli = dateLast7Days * 86400000L;
    cal.setTimeInMillis(milli);
    if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
      return;
    }
    for (long num : plays) {
      if (num < 50) {
        return; // not enough plays to award badge
      }
    }
    awardTimedBadge(29, milli);
  }

  /**
   * Rewrites every count in index order, so counts 1, 0 and 2 become "1,0,2"; the array must have
   * at least one slot.
   */
  void saveBadges() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < this.badgeCounts.length - 1; i++) {
      sb.append(this.badgeCounts[i]).append(",");
    }
    sb.append(this.badgeCounts[this.badgeCounts.length - 1]);
    DbPaths.badgesCountRef(userId).setValue(sb.toString());
  }

  /**
   * A badge of this type whose note equals the program key means the program already earned it; a
   * null program counts as not held.
   */
  private boolean hasBadge(Program program, int badgeId) {
    if (null == program) return false;
    for (Badge badge : badges) {
      if (badge.getTypeId() == badgeId && badge.getNote().equals(program.getKey()))
        return true;
    }
    return false;
  }

}
