/*
 * Builds Firebase Realtime Database references and queries for the app's nodes, most of them under
 * users/<userId>, and provides save helpers that push or set model objects there. Counter updates
 * for score, experience, points, money, bonus, likes, plays, chats and support take one of two
 * routes: with noInternet true they run a transaction handler directly; otherwise they enqueue a
 * "|:|"-delimited command with a numeric code on main.releaser. The handlers enqueue the same
 * command again when their transaction fails. relativePath turns a reference into the
 * root-relative path these commands carry, and rootRef resolves such a path back to a reference.
 */
package com.jalbemex.alive.tools.database;

import android.text.TextUtils;

import com.jalbemex.alive.ActivityMain;
import com.jalbemex.alive.data.BackHistory;
import com.jalbemex.alive.data.Badge;
import com.jalbemex.alive.data.Definition;
import com.jalbemex.alive.data.Diary;
import com.jalbemex.alive.data.Evaluation;
import com.jalbemex.alive.data.Flow;
import com.jalbemex.alive.data.Food;
import com.jalbemex.alive.data.HActivity;
import com.jalbemex.alive.data.LogData;
import com.jalbemex.alive.data.LogMoney;
import com.jalbemex.alive.data.Meditation;
import com.jalbemex.alive.data.Mood;
import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.data.Sleep;
import com.jalbemex.alive.data.Smile;
import com.jalbemex.alive.data.Sport;
import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.tools.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.Date;
import java.util.HashMap;

public final class DbPaths {
    // users
    public static FirebaseUser getCurrentUser() {
        // Returns null when no user is signed in.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static DatabaseReference profileRef(String userId) {
        return userRef(userId).child("profile");
    }

    public static DatabaseReference activitiesRef(String userId) {
        return userRef(userId).child("activities");
    }

    public static DatabaseReference moodRef(String userId) {
        return userRef(userId).child("mood");
    }

    public static DatabaseReference foodRef(String userId) {
        return userRef(userId).child("food");
    }

    public static DatabaseReference sleepRef(String userId) {
        return userRef(userId).child("sleep");
    }

    public static DatabaseReference userRef(String userId) {
        return rootRef("users").child(userId);
    }

    // actions
    public static DatabaseReference smileRef(String userId) {
        return userRef(userId).child("smile");
    }

    public static DatabaseReference sportRef(String userId) {
        return userRef(userId).child("sport");
    }

    public static DatabaseReference meditationRef(String userId) {
        return userRef(userId).child("meditation");
    }

    public static DatabaseReference evalRef(String userId) {
        return userRef(userId).child("eval");
    }

    public static DatabaseReference flowRef(String userId) {
        return userRef(userId).child("flow");
    }

    public static DatabaseReference diaryEntryRef(String userId, int dayNum) {
        // The day number becomes a string key; for example, day 19000 gives
        // users/<id>/diary/19000.
        return userRef(userId).child("diary").child(dayNum + "");
    }

    public static DatabaseReference diaryRef(String userId) {
        return userRef(userId).child("diary");
    }

    public static Query diaryQuery(String userId) {
        // Returns only the last diary child in key order.
        return userRef(userId).child("diary").limitToLast(1);
    }

    public static DatabaseReference waterRef(String userId) {
        return userRef(userId).child("water");
    }

    public static DatabaseReference waterGoalRef(String userId) {
        return userRef(userId).child("water_goal");
    }

    public static DatabaseReference waterAlertsRef(String userId) {
        return userRef(userId).child("water_alerts");
    }

    public static DatabaseReference expCatRef(String userId) {
        return userRef(userId).child("exp_cat");
    }

    public static DatabaseReference expDayRef(String userId) {
        return userRef(userId).child("exp_day");
    }

    // programs
    public static DatabaseReference programsRef() {
        return rootRef("programs");
    }

    public static DatabaseReference backsRef(String userId) {
        return userRef(userId).child("backs");
    }

    public static DatabaseReference backHistoryRef(String sourceUserId) {
        return rootRef("back_history").child(sourceUserId);
    }

    public static DatabaseReference playingRef(String userId) {
        return userRef(userId).child("playing");
    }

    public static DatabaseReference infoWebRef(String userId) {
        // The key is computed from the current time on each call, so a reference kept past a day
        // boundary still points at the earlier day.
        return userRef(userId).child("infoWeb").child(AppUtils.toLocalDayNumber(new Date().getTime()) + "");
    }

    public static DatabaseReference playingItemsRef(String userId) {
        return userRef(userId).child("playing_items");
    }

    public static DatabaseReference finishedItemsRef(String userId) {
        return userRef(userId).child("finished_items");
    }

    public static DatabaseReference finishedRef(String userId) {
        return userRef(userId).child("finished");
    }

    public static DatabaseReference canceledRef(String userId) {
        return userRef(userId).child("canceled");
    }

    // badges
    public static DatabaseReference badgesCountRef(String userId) {
        return userRef(userId).child("badges_count");
    }

    public static DatabaseReference badgesRef(String userId) {
        return userRef(userId).child("badges");
    }

    // rewards

    public static DatabaseReference rewardsUserRef(String userId) {
        return userRef(userId).child("rewards");
    }

    public static DatabaseReference rewardsRef() {
        return rootRef("rewards");
    }

    public static DatabaseReference top10Ref(String key) {
        return rootRef("top10").child(key);
    }

    // quotes

    public static DatabaseReference quotesRef() {
        return rootRef("quotes");
    }

    public static DatabaseReference quotesCntRef() {
        return rootRef("quotesCnt");
    }

    // support
    public static DatabaseReference supportRef() {
        return rootRef("support");
    }

    public static DatabaseReference supportCntRef() {
        return rootRef("supportCnt");
    }

    // votes
    public static DatabaseReference votesRef(String userId) {
        // Resolves to the same node as userRef(userId).child("votes"), built as one path string.
        return rootRef("users/" + userId + "/votes");
    }

    // definitions
    public static DatabaseReference definitionsRef(String userId) {
        return userRef(userId).child("definitions");
    }

    // peers
    public static DatabaseReference peersRef() {
        return rootRef("peers");
    }

    public static DatabaseReference userEmailsRef() {
        return rootRef("user_emails");
    }

    // requests
    public static DatabaseReference requestsRef(String userId) {
        // Same reference as friendRequestRef.
        return friendRequestRef(userId);
    }

    public static DatabaseReference friendRequestRef(String userId) {
        return rootRef("requests").child(userId);
    }

    // chats
    public static DatabaseReference chatRef(String userId) {
        return rootRef("chats").child(userId);
    }

    // chat_msgs
    public static DatabaseReference chatMsgRef(String userId) {
        return rootRef("chat_msgs").child(userId);
    }

    // latest update
    public static DatabaseReference lastEntryRef() {
        return rootRef("last_entry");
    }

    // channels
    public static DatabaseReference channelDataRef(int channelNum) {
        // For example, channel 3 resolves to channelsData/channel3; responsesRef and channelRef
        // follow the same pattern.
        return rootRef("channelsData/channel" + channelNum);
    }

    public static DatabaseReference channelResponsesRef(int channelNum) {
        return rootRef("channelsData/responses" + channelNum);
    }

    public static DatabaseReference channelRef(int channelNum) {
        return rootRef("channels/" + channelNum);
    }

    public static DatabaseReference historyRef(String userId) {
        return userRef(userId).child("history");
    }

    // queries
    public static Query canceledByProgram(String programId, String userId) {
        // Matches canceled entries whose progId child equals programId; finishedByProgram does the
        // same for finished entries.
        return canceledRef(userId).orderByChild("progId").equalTo(programId);
    }

    public static Query finishedByProgram(String programId, String userId) {
        return finishedRef(userId).orderByChild("progId").equalTo(programId);
    }

    public static Query channelsStartQuery() {
        // Returns the first two channels in key order; channelsEndQuery returns the last two.
        return rootRef("channels").limitToFirst(2);
    }

    public static Query channelsEndQuery() {
        return rootRef("channels").limitToLast(2);
    }

    // save data
    public static void saveMood(Mood mood, String userId) {
        moodRef(userId).push().setValue(mood);
    }

    public static void saveActivity(HActivity activity, String userId) {
        // Activities are grouped by actId: actId 5 pushes under activities/5/<pushKey>.
        activitiesRef(userId).child(activity.getActId() + "").push().setValue(activity);
    }

    public static void saveActivityHistory(HActivity activity, String userId) {
        // The key joins the id and the creation time, for example 5_1234. Saving the same activity
        // again overwrites that entry instead of adding one.
        activitiesRef(userId).child("history")
                .child(activity.getActId() + "_" + activity.getTimestampCreated())
                .setValue(activity.getTimestampCreated());
    }

    public static void resetLog(String userId) {
        historyRef(userId).push().setValue(new LogData(0, "", 0));
    }

    public static void saveLog(int type, String value, int experience, String userId) {
        historyRef(userId).push().setValue(new LogData(type, value, experience));
    }

    // adds experience to the user's status, the current day and the given category
    public static void logExperience(ActivityMain main, int category, int experience, String userId) {
        // All three updates pass noInternet false, so each is queued on the releaser. The paths
        // are root-relative strings; the experience transaction would target status/experience.
        addExperience(false, main, relativePath(userRef(userId).child("status")), experience);
        // The key is the local day number as a string, so each day keeps its own total.
        addPoints(false, main, relativePath(expDayRef(userId).child(Long.valueOf(AppUtils.toLocalDayNumber(new Date().getTime())).toString())), experience);
        addScore(false, main, relativePath(expCatRef(userId).child("" + category)), experience);
    }

    @SuppressWarnings({"UnusedReturnValue", "WeakerAccess"})
    public static String saveProgram(Program program) {
        // push() creates the key on the client, so it can be returned before the write completes.
        DatabaseReference ref = programsRef().push();
        ref.setValue(program);
        return ref.getKey();
    }

    public static void saveMoneyLog(ActivityMain main, int type, int nut, String mes, String prog, String userId) {
        // nut can be negative, as refundProgram passes it. The balance change is queued, and a
        // money_log entry records the same signed amount.
        addMoney(false, main, relativePath(userRef(userId).child("status")), nut);
        userRef(userId).child("money_log").push().setValue(new LogMoney(type, nut, mes, prog));
    }

    public static void refundProgram(ActivityMain main, Program program, int nut, String backedUserId) {
        // Takes nut from backedUserId's balance with log type 10, then credits the program through
        // addBonus. program.getKey() must be set, because three of these paths use it.
        saveMoneyLog(main, 10, -nut, "", "", backedUserId);
        saveBackHistory(backedUserId, program, nut);
        addBonus(false, main, relativePath(programsRef().child(program.getKey())), nut);
        // setValue overwrites, so a second call replaces the stored amount instead of adding to
        // it.
        backsRef(backedUserId).child(program.getKey()).setValue(nut);
    }

    private static void saveBackHistory(String backerUserId, Program program, int nut) {
        // Entries are grouped under the program owner's id and hold the other user's id, the
        // program key and the amount.
        backHistoryRef(program.getUserId()).push().setValue(new BackHistory(backerUserId, program.getKey(), nut));
    }

    public static void saveBadge(Badge badge, String userId) {
        badgesRef(userId).push().setValue(badge);
    }

    public static void sendChatMessage(ActivityMain main, Peer peer, UserProfile profile, String userId) {
        // A single push key under chat_msgs is created locally and shared by both chat entries
        // below.
        String chatId = chatMsgsRoot().push().getKey();
        // The arguments are positional: the other side's id, name and image, then the shared
        // chatId, then the path. The second call mirrors the first on the peer's node with this
        // user's id, name and image.
        pushPeerMessage(false, main, peer.getId(), peer.getName(), peer.getImg(), chatId, relativePath(chatRef(userId).child(peer.getId())));
        pushPeerMessage(false, main, userId, profile.getName(), profile.getImg(), chatId, relativePath(chatRefForPeer(peer.getId()).child(userId)));
    }

    public static void saveFood(Food food, String userId) {
        foodRef(userId).push().setValue(food);
    }

    public static void saveSleep(Sleep sleep, String userId) {
        sleepRef(userId).push().setValue(sleep);
    }

    public static void saveSport(Sport sport, String userId) {
        sportRef(userId).push().setValue(sport);
    }

    public static void saveSmile(Smile smile, String userId) {
        smileRef(userId).push().setValue(smile);
    }

    public static void saveMeditation(Meditation meditation, String userId) {
        meditationRef(userId).push().setValue(meditation);
    }

    public static void saveFlow(Flow flow, String userId) {
        flowRef(userId).push().setValue(flow);
    }

    public static void saveDiary(Diary diary, String userId, int dayNum) {
        // TextUtils.isEmpty treats null and "" alike as a new entry. The pushed key is stored in
        // the diary before writing, so later saves of the same object overwrite that entry.
        if (TextUtils.isEmpty(diary.getKey())) {
            DatabaseReference ref = diaryEntryRef(userId, dayNum).push();
            diary.setKey(ref.getKey());
            ref.setValue(diary);
        } else {
            diaryEntryRef(userId, dayNum).child(diary.getKey()).setValue(diary);
        }
    }

    // save evaluation
    public static void saveEvaluation(Evaluation evaluation, String userId) {
        evalRef(userId).push().setValue(evaluation);
    }

    // save definition
    public static void saveDefinition(String text, String userId) {
        // The timestamp is taken at call time, in milliseconds since the epoch.
        definitionsRef(userId).push().setValue(new Definition(text, new Date().getTime()));
    }

    // update user experience
    public static void addScore(boolean noInternet, ActivityMain main, String userId, int score) {
        // userId here is a root-relative path from relativePath. noInternet true runs ScoreAddTx
        // on that node itself; false enqueues "10|:|<path>|:|<score>".
        if (noInternet) {
            rootRef(userId).runTransaction(new ScoreAddTx(score, main, userId));
        } else {
            main.releaser.enqueue("10|:|" + userId + "|:|" + score);
        }
    }

    // update user experience
    public static void addExperience(boolean noInternet, ActivityMain main, String userId, int experience) {
        // The transaction targets <path>/experience, but the queued code-9 command carries only
        // the base path.
        if (noInternet) {
            rootRef(userId).child("experience").runTransaction(new ExperienceAddTx(experience, main, userId));
        } else {
            main.releaser.enqueue("9|:|" + userId + "|:|" + experience);
        }
    }

    // update user points
    public static void addPoints(boolean noInternet, ActivityMain main, String userId, int points) {
        // Runs PointsAddTx on the path itself or queues code 8. That handler creates the value on
        // an empty node.
        if (noInternet) {
            rootRef(userId).runTransaction(new PointsAddTx(points, main, userId));
        } else {
            main.releaser.enqueue("8|:|" + userId + "|:|" + points);
        }
    }

    public static void addMoney(boolean noInternet, ActivityMain main, String userId, int nut) {
        // Runs the transaction on <path>/money or queues code 7 with the signed amount.
        if (noInternet) {
            rootRef(userId).child("money").runTransaction(new MoneyAddTx(nut, main, userId));
        } else {
            main.releaser.enqueue("7|:|" + userId + "|:|" + nut);
        }
    }

    public static void addBonus(boolean noInternet, ActivityMain main, String userId, int nut) {
        // Runs ProgramBackerRemover on the path itself or queues code 6.
        if (noInternet) {
            rootRef(userId).runTransaction(new ProgramBackerRemover(nut, main, userId));
        } else {
            main.releaser.enqueue("6|:|" + userId + "|:|" + nut);
        }
    }

    public static void addWithNote(boolean noInternet, ActivityMain main, String progId, int loves, String userId) {
        // Queued as code 5 with progId, loves and userId in that order; the transaction handler
        // receives the same three values.
        if (noInternet) {
            rootRef(progId).runTransaction(new ProgramFlagUpdater(loves, userId, main, progId));
        } else {
            main.releaser.enqueue("5|:|" + progId + "|:|" + loves + "|:|" + userId);
        }
    }

    // send message
    public static void pushPeerMessage(boolean noInternet, ActivityMain main, String fromName, String toName, String fromImg, String userId, String peerUserId) {
        if (noInternet) {
            // The queued code-4 command orders its fields as peerUserId, fromName, toName,
            // fromImg, userId, not in the parameter order.
            rootRef(peerUserId).runTransaction(new ChatCountIncrementer(userId, fromName, toName, fromImg, main, peerUserId));
        } else {
            main.releaser.enqueue("4|:|" + peerUserId + "|:|" + fromName + "|:|" + toName + "|:|" + fromImg + "|:|" + userId);
        }
    }

    // program played
    public static void addPlayed(boolean noInternet, ActivityMain main, String progId) {
        if (noInternet) {
            // Runs CounterDecrementer on <progId>/played, or queues code 3 with just the id.
            rootRef(progId).child("played").runTransaction(new CounterDecrementer(main, progId));
        } else {
            main.releaser.enqueue("3|:|" + progId);
        }
    }

    public static void addCount(boolean noInternet, ActivityMain main, String progId) {
        if (noInternet) {
            // Runs CounterIncrementer on <progId>/count, or queues code 2.
            rootRef(progId).child("count").runTransaction(new CounterIncrementer(main, progId));
        } else {
            main.releaser.enqueue("2|:|" + progId);
        }
    }

    // increment support counter
    public static void addSupport(boolean noInternet, ActivityMain main) {
        if (noInternet) {
            // Uses the fixed supportCnt node, so the queued command is just "11" with no path.
            rootRef("supportCnt").runTransaction(new SupportCountTx(main));
        } else {
            main.releaser.enqueue("11");
        }
    }

    // add like
    public static void addLike(boolean noInternet, ActivityMain main, String progId, int likes) {
        if (noInternet) {
            // Queues code 1 with progId and likes.
            rootRef(progId).child("likes").runTransaction(new LikeAddTx(likes, main, progId));
        } else {
            main.releaser.enqueue("1|:|" + progId + "|:|" + likes);
        }
    }

    // remove like
    public static void removeLike(boolean noInternet, ActivityMain main, String progId, int likes) {
        if (noInternet) {
            // LikeRemoveTx adds likes as given, so lowering the count needs a negative value; the
            // queued form is code 0.
            rootRef(progId).child("likes").runTransaction(new LikeRemoveTx(likes, main, progId));
        } else {
            main.releaser.enqueue("0|:|" + progId + "|:|" + likes);
        }
    }

    // utils
    public static String relativePath(DatabaseReference ref) {
        // Keeps the part of ref's string that comes after the length of ref.getRoot()'s string.
        // Callers pass the result on as a path.
        return ref.toString().substring(ref.getRoot().toString().length());
    }

    public static void copyValue(DatabaseReference path1, DatabaseReference path2) {
        // Reads path1 once, and ValueMoveListener writes the value to path2 and then clears path1.
        // The result is a move, not a copy.
        path1.addListenerForSingleValueEvent(new ValueMoveListener(path2, path1));
    }

    private static DatabaseReference chatRefForPeer(String peerUserId) {
        return chatRef(peerUserId);
    }

    private static DatabaseReference chatMsgsRoot() {
        return rootRef("chat_msgs");
    }

    private static DatabaseReference rootRef(String path) {
        // getReference accepts a slash-separated path, which lets the strings from relativePath
        // and built paths like channels/3 resolve to nodes.
        return FirebaseDatabase.getInstance().getReference(path);
    }

    public static long getTimestamp(HashMap<String, Object> map) {
        // The unboxing cast throws NullPointerException when no timestamp entry is present, and
        // ClassCastException when the value is not a Long.
        return (long) map.get("timestamp");
    }
}
