/*
 * Drives the community screens through ActivityMain as a signed-in user and checks both the views
 * and the values written back under DbPaths. The static seeders (seedChannel, seedSupports,
 * bobSignedUp) write data as other users' apps would, so they run before signIn; chatFrom and
 * requestFrom need uid(), so they run after it. openChannel, openChats and openRequests always
 * start from the community hub in the drawer. titles, peers and messages read adapter items in
 * adapter order rather than laid-out rows, so rows off screen are counted too. Each test relies on
 * AppTest leaving no user and an empty database at its start.
 */
package com.jalbemex.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalbemex.alive.data.Chat;
import com.jalbemex.alive.data.ChatMsg;
import com.jalbemex.alive.data.MessageData;
import com.jalbemex.alive.data.Peer;
import com.jalbemex.alive.data.Request;
import com.jalbemex.alive.data.Support;
import com.jalbemex.alive.data.UserProfile;
import com.jalbemex.alive.tools.database.DbPaths;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** Community hub, channels, peers, chats, requests and support photos. */
public class CommunityTest extends AppTest {

    /**
     * Fixed id of the second user, used as author, peer, chat partner and requester in the seeded
     * data.
     */
    static final String BOB = "bob0000000000000000000000000000b";

    /** A channel as the service keeps it: its info under channels/n, its messages in channelsData. */
    static void seedChannel(int n, String title, int messages) {
        // The info map gets count equal to the number of seeded messages, so it agrees with
        // channelsData; postLikeAndEditChannelMessages checks that a post raises it from 1 to 2.
        HashMap<String, Object> info = new HashMap<>();
        info.put("title", title);
        info.put("desc", "About " + title);
        info.put("count", messages);
        FirebaseDatabase.getInstance().getReference("channels/" + n).setValue(info);
        for (int i = 1; i <= messages; i++) {
            HashMap<String, Object> created = new HashMap<>();
            // Creation times rise with i, so message 1 is the oldest and comes first in the
            // unsorted list.
            created.put("timestamp", 1500000000000L + i);
            // Java's % keeps the dividend's sign, so -i % 3 gives -1, -2, 0 for i = 1, 2, 3 and
            // then repeats; likes are stored negated, so the sort tests expect the -2 messages (2,
            // 5, 8, 11) before the -1 ones.
            DbPaths.channelDataRef(n).push().setValue(new MessageData(-i % 3, "Text " + i, "Bob", BOB, null, "Idea " + i, created));
        }
    }

    /**
     * Casts every adapter item to MessageData and joins the titles with ';', so the string
     * includes items that have no row laid out.
     */
    static String titles(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) sb.append(((MessageData) adapter.getItem(i)).getTitle()).append(';');
        return sb.toString();
    }

    @Test
    public void communityHubListsChannelsAndEntries() {
        seedChannel(0, "Ideas", 0);
        seedChannel(1, "Library", 0);
        seedChannel(2, "Hidden", 0);
        signIn();
        drawer(R.id.nav_comm);
        assertTrue(screen() instanceof FragCommunity);
        View v = screen().getView();
        RecyclerView channels = v.findViewById(R.id.messageRecyclerView);
        assertEquals(2, channels.getAdapter().getItemCount());
        assertEquals("Ideas", text(channels.getChildAt(0), R.id.txtTitle));
        assertEquals(main.getString(R.string.peering), text(v.findViewById(R.id.itm_peering), R.id.txtTitle));
        click(v, R.id.itm_chat);
        assertTrue(screen() instanceof ChatHistoryFragment);
        // Going back returns to the hub, so the requests entry is looked up on the hub's view
        // again.
        main.onBackPressed();
        idle();
        click(screen().getView(), R.id.itm_request);
        assertTrue(screen() instanceof RequestsFragment);
    }

    @Test
    public void channelMessagesPageBy11AndSort() {
        seedChannel(0, "Ideas", 12);
        signIn();
        drawer(R.id.nav_comm);
        touchRow(screen().getView().findViewById(R.id.messageRecyclerView), 0);
        assertTrue(screen() instanceof FragChannel);
        View v = screen().getView();
        RecyclerView list = v.findViewById(R.id.messageRecyclerView);
        assertEquals("Idea 1;Idea 2;Idea 3;Idea 4;Idea 5;Idea 6;Idea 7;Idea 8;Idea 9;Idea 10;Idea 11;", titles(list));
        assertEquals("1–11 of 12", text(v, R.id.status));
        click(v, R.id.next_page);
        assertEquals("Idea 11;Idea 12;", titles(list));
        assertEquals("11–12 of 12", text(v, R.id.status));
        // Sorting after paging starts with the most-liked messages: stored likes of -2 (Idea 2, 5,
        // 8, 11) come before -1 (Idea 1).
        menu(R.id.action_sort);
        assertTrue(titles(list).startsWith("Idea 2;Idea 5;Idea 8;Idea 11;Idea 1;"));
    }

    @Test
    public void aChannelOfOnePageCannotPageOn() {
        seedChannel(0, "Ideas", 3);
        signIn();
        View v = openChannel();
        assertEquals("1–3 of 3", text(v, R.id.status));
        assertFalse(v.findViewById(R.id.next_page).isEnabled());
        assertFalse(v.findViewById(R.id.last_page).isEnabled());
    }

    /** Opens the first channel from the community hub. */
    View openChannel() {
        drawer(R.id.nav_comm);
        touchRow(screen().getView().findViewById(R.id.messageRecyclerView), 0);
        assertTrue(screen() instanceof FragChannel);
        return screen().getView();
    }

    /**
     * Sets the text without idling; the press that follows idles the looper.
     */
    static void typeInDialog(int id, String text) {
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    @Test
    public void postLikeAndEditChannelMessages() {
        seedChannel(0, "Ideas", 1);
        signIn();
        View v = openChannel();
        main.fab.performClick();
        idle();
        typeInDialog(R.id.edt_title, "Walk more");
        typeInDialog(R.id.edt_text, "Every day");
        press(DialogInterface.BUTTON_POSITIVE);
        idleFor(2000);
        assertEquals(2, (int) read(DbPaths.channelRef(0).child("count")).getValue(Integer.class));
        RecyclerView list = v.findViewById(R.id.messageRecyclerView);
        assertEquals("Idea 1;Walk more;", titles(list));
        // Row 0 is Bob's Idea 1 with stored likes -1; one like makes it -2 in the database and
        // shows "2".
        String bobs = ((FirebaseRecyclerAdapter<?, ?>) list.getAdapter()).getRef(0).getKey();
        click(list.getChildAt(0), R.id.img_like);
        idleFor(2000);
        assertEquals(-2, (int) read(DbPaths.channelDataRef(0).child(bobs).child("likes")).getValue(Integer.class));
        assertEquals("2", text(list.getChildAt(0), R.id.txt_count));
        // Row 1 is the user's own post; its edit dialog must open with the stored title filled in,
        // and saving changes the quote shown in that row.
        click(list.getChildAt(1), R.id.imgEdit);
        assertEquals("Walk more", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.edt_title));
        typeInDialog(R.id.edt_text, "Every single day");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Every single day", text(list.getChildAt(1), R.id.txt_quote));
    }

    @Test
    public void channelMessageRules() {
        seedChannel(0, "Ideas", 1);
        signIn();
        View v = openChannel();
        menu(R.id.action_add_msg);
        typeInDialog(R.id.edt_title, "No text");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.empty_text), ((TextInputLayout)
                ShadowDialog.getLatestDialog().findViewById(R.id.wrp_text)).getError().toString());
        typeInDialog(R.id.edt_text, "Now with text");
        press(DialogInterface.BUTTON_POSITIVE);
        RecyclerView list = v.findViewById(R.id.messageRecyclerView);
        // Liking the user's own post, in row 1, is refused with a snackbar.
        click(list.getChildAt(1), R.id.img_like);
        assertEquals("You can't like your own item.", snack());
    }

    @Test
    public void openTheAuthorsChatFromAMessage() {
        seedChannel(0, "Ideas", 1);
        signIn();
        View v = openChannel();
        RecyclerView list = v.findViewById(R.id.messageRecyclerView);
        click(list.getChildAt(0), R.id.imgUser);
        assertTrue(screen() instanceof PeerSelection);
        assertEquals(main.getString(R.string.chat) + "Bob", screenTitle());
    }

    /** The row of a list whose text view shows this text. */
    static View rowWith(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.equals(text(list.getChildAt(i), id))) return list.getChildAt(i);
        return null;
    }

    @Test
    public void sendAPeerRequestForARunningProgram() {
        String key = ProgramsTest.seedProgram("Calm", 3);
        DbPaths.peersRef().child(key).child(BOB).setValue(new Peer(BOB, "Bob", null));
        DbPaths.lastEntryRef().child(BOB).setValue(19000);
        signIn();
        ProgramsTest.runProgram(this, "Calm");
        drawer(R.id.nav_comm);
        click(screen().getView(), R.id.itm_peering);
        assertTrue(screen() instanceof PeersFragment);
        View v = screen().getView();
        assertEquals(main.getString(R.string.no_peer_list), text(v, R.id.lbl_status_peer));
        // The peer button stores the user's own Peer under the program key, and the status label
        // changes from the no-peer text to the peer-list text.
        click(v, R.id.btn_peer);
        assertEquals(uid(), read(DbPaths.peersRef().child(key).child(uid())).getValue(Peer.class).getId());
        assertEquals(main.getString(R.string.peer_list), text(v, R.id.lbl_status_peer));
        click(rowWith(v.findViewById(R.id.rv_peers), R.id.txt_name, "Bob"), R.id.btn_req);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(String.format(main.getString(R.string.program_user), "Calm", "Bob"), text(dialog, R.id.lbl_prog));
        // Only the last_seen format with its %1$s placeholder removed is matched, as a prefix of
        // the label.
        assertTrue(text(dialog, R.id.lbl_online).startsWith(main.getString(R.string.last_seen).replace("%1$s", "")));
        typeInDialog(R.id.ed_note, "Shall we?");
        press(DialogInterface.BUTTON_POSITIVE);
        // The request is written to both lists under one reqId: Bob's copy names the user as peer
        // and holds the program key and note; the user's copy names Bob and has isImRequester set.
        Request sent = read(DbPaths.requestsRef(BOB)).getChildren().iterator().next().getValue(Request.class);
        assertEquals(uid(), sent.getPeerId());
        assertEquals(key, sent.getProgId());
        assertEquals("Shall we?", sent.getReqNote());
        Request mine = read(DbPaths.requestsRef(uid()).child(sent.getReqId())).getValue(Request.class);
        assertEquals(BOB, mine.getPeerId());
        assertTrue(mine.isImRequester());
    }

    @Test
    public void peeringWithoutAProgramLeadsToPrograms() {
        signIn();
        drawer(R.id.nav_comm);
        click(screen().getView(), R.id.itm_peering);
        assertEquals(main.getString(R.string.just_run_peer), snack());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertTrue(screen() instanceof FragProgList);
    }

    /** A chat a peer started with this user: the entries on both sides and one message. */
    void chatFrom(String peerId, String name, int count, long time) {
        HashMap<String, Object> stamp = new HashMap<>();
        stamp.put("timestamp", time);
        DbPaths.chatRef(uid()).child(peerId).setValue(new Chat("m" + peerId, peerId, name, null, count, stamp));
        DbPaths.chatRef(peerId).child(uid()).setValue(new Chat("m" + peerId, uid(), "ann", null, count, stamp));
        DbPaths.chatMsgRef("m" + peerId).push().setValue(new ChatMsg(peerId, "Hi from " + name));
        idle();
    }

    /**
     * Reads each adapter item as a Chat and joins the peer names with ';'.
     */
    static String peers(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) sb.append(((Chat) adapter.getItem(i)).getPeerName()).append(';');
        return sb.toString();
    }

    View openChats() {
        drawer(R.id.nav_comm);
        click(screen().getView(), R.id.itm_chat);
        return screen().getView();
    }

    @Test
    public void chatListSortsByNameDateAndCount() {
        signIn();
        chatFrom("u2", "Bob", 5, 1500000003000L);
        chatFrom("u3", "Cat", 1, 1500000002000L);
        chatFrom("u4", "Dan", 3, 1500000001000L);
        View v = openChats();
        RecyclerView list = v.findViewById(R.id.rv_chats);
        assertEquals("Bob;Cat;Dan;", peers(list));
        assertEquals(main.getString(R.string.srted_name), text(v, R.id.txt_sort));
        menu(R.id.action_sort_date);
        assertEquals("Dan;Cat;Bob;", peers(list));
        assertEquals(main.getString(R.string.srted_time), text(v, R.id.txt_sort));
        menu(R.id.action_sort_count);
        assertEquals("Cat;Dan;Bob;", peers(list));
    }

    /** Bob as his own sign-in left him: his e-mail entry and his profile. */
    static void bobSignedUp() {
        DbPaths.userEmailsRef().child(BOB).child("email").setValue("bob@example.org");
        DbPaths.profileRef(BOB).setValue(new UserProfile("Bob", null, "", 0L));
    }

    @Test
    public void addAFriendByEmail() {
        bobSignedUp();
        signIn();
        openChats();
        main.fab.performClick();
        idle();
        typeInDialog(R.id.edt_text, "bob@example.org");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.format(main.getString(R.string.user_), "Bob"),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.lbl_prog));
        typeInDialog(R.id.ed_note, "Hello Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        Request sent = read(DbPaths.requestsRef(BOB)).getChildren().iterator().next().getValue(Request.class);
        assertEquals(uid(), sent.getPeerId());
        assertEquals("Hello Bob", sent.getReqNote());
        assertEquals(null, sent.getProgName());
        assertTrue(read(DbPaths.requestsRef(uid()).child(sent.getReqId())).getValue(Request.class).isImRequester());
    }

    @Test
    public void anUnknownEmailIsRefused() {
        bobSignedUp();
        signIn();
        openChats();
        menu(R.id.action_add);
        typeInDialog(R.id.edt_text, "eve@example.org");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.format(main.getString(R.string.no_user_email), "eve@example.org"), snack());
    }

    @Test
    public void chatWithOnePeer() {
        signIn();
        chatFrom(BOB, "Bob", 1, 1500000003000L);
        View v = openChats();
        touchRow(v.findViewById(R.id.rv_chats), 0);
        assertTrue(screen() instanceof PeerSelection);
        assertEquals(main.getString(R.string.chat) + "Bob", screenTitle());
        RecyclerView messages = screen().getView().findViewById(R.id.rv_chat);
        assertEquals("Hi from Bob", text(messages.getChildAt(0), R.id.txt_text));
        ((TextView) screen().getView().findViewById(R.id.edt_text)).setText("Hi Bob");
        click(screen().getView(), R.id.btn_send);
        idleFor(2000);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals(2, read(DbPaths.chatRef(uid()).child(BOB)).getValue(Chat.class).getCount());
        assertEquals(2, read(DbPaths.chatRef(BOB).child(uid())).getValue(Chat.class).getCount());
    }

    /** A request another user sent to this user, as the sender's app writes it. */
    void requestFrom(String peerId, String name) {
        DbPaths.requestsRef(uid()).child("r" + peerId).setValue(new Request("r" + peerId, peerId, name, null, "Be friends?", "", null, null, 0, false));
        idle();
    }

    View openRequests() {
        drawer(R.id.nav_comm);
        click(screen().getView(), R.id.itm_request);
        return screen().getView();
    }

    @Test
    public void agreeToARequestWithANote() {
        signIn();
        requestFrom(BOB, "Bob");
        RecyclerView list = openRequests().findViewById(R.id.rv_reqs);
        assertEquals(String.format(main.getString(R.string.req_received), "Bob"), text(list.getChildAt(0), R.id.txt_name));
        click(list.getChildAt(0), R.id.btn_yes);
        typeInDialog(R.id.ed_note, "Gladly");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, read(DbPaths.requestsRef(uid()).child("r" + BOB)).getValue(Request.class).getStatus());
        Request bobs = read(DbPaths.requestsRef(BOB).child("r" + BOB)).getValue(Request.class);
        assertEquals(1, bobs.getStatus());
        assertEquals("Gladly", bobs.getAnswNote());
        assertEquals(uid(), bobs.getPeerId());
        assertTrue(bobs.isImRequester());
        assertTrue(screen() instanceof PeerSelection);
    }

    @Test
    public void refuseARequestWithANote() {
        signIn();
        requestFrom(BOB, "Bob");
        RecyclerView list = openRequests().findViewById(R.id.rv_reqs);
        click(list.getChildAt(0), R.id.btn_no);
        typeInDialog(R.id.ed_note, "Sorry");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, read(DbPaths.requestsRef(BOB).child("r" + BOB)).getValue(Request.class).getStatus());
        assertEquals(String.format(main.getString(R.string.rejected_mess), "Sorry"), text(list.getChildAt(0), R.id.txt_stat));
    }

    @Test
    public void deleteASentRequest() {
        bobSignedUp();
        signIn();
        openChats();
        menu(R.id.action_add);
        typeInDialog(R.id.edt_text, "bob@example.org");
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        menu(R.id.action_reqs);
        RecyclerView list = screen().getView().findViewById(R.id.rv_reqs);
        assertEquals(String.format(main.getString(R.string.req_sent), "Bob"), text(list.getChildAt(0), R.id.txt_name));
        click(list.getChildAt(0), R.id.btn_no);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, read(DbPaths.requestsRef(uid())).getValue());
        assertEquals(null, read(DbPaths.requestsRef(BOB)).getValue());
    }

    /** Support photos other users posted, and the count the service keeps. */
    static void seedSupports(int count) {
        for (int i = 1; i <= count; i++) {
            HashMap<String, Object> created = new HashMap<>();
            created.put("timestamp", 1500000000000L + i);
            DatabaseReference ref = DbPaths.supportRef().push();
            ref.setValue(new Support(ref.getKey(), BOB, "Bob", "", "Hold on " + i, "1", -(i % 3), created));
        }
        DbPaths.supportCntRef().setValue(count);
    }

    /**
     * Reads each adapter item as a Support and joins the messages with ';'.
     */
    static String messages(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        FirebaseRecyclerAdapter<?, ?> adapter = (FirebaseRecyclerAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) sb.append(((Support) adapter.getItem(i)).getMessage()).append(';');
        return sb.toString();
    }

    /** Posts a support photo with the add button, a picture the gallery hands back and a mood word. */
    static void postSupportPhoto(AppTest t, String message) throws Exception {
        shadowOf(t.main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(t.main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        t.main.fab.performClick();
        idle();
        // The first dialog is closed with its negative button; the post dialog is then found by
        // its picture view.
        press(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog dialog = ProgramsTest.dialogWith(R.id.picture);
        dialog.findViewById(R.id.picture).performClick();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(t.main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("gallery", ".png");
        // Returns a 40×30 PNG written to a temporary file, as a file URI.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        File pictures = t.main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        int before = pictures.list() == null ? 0 : pictures.list().length;
        shadowOf(t.main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Polls for at most 50 rounds of 100 ms (5 seconds) until the pictures folder holds more
        // files than before, idling the looper each round; it carries on even if no file appears.
        for (int i = 0; i < 50 && (pictures.list() == null || pictures.list().length == before); i++) {
            Thread.sleep(100);
            idle();
        }
        ((TextView) dialog.findViewById(R.id.edt_title)).setText(message);
        // Tapping the "tired" word must succeed before the post is sent; the post is then expected
        // to store the keys "1".
        assertTrue(tapText(dialog.findViewById(R.id.list_feel), "tired"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(2000);
    }

    @Test
    public void postASupportPhotoFromTheGallery() throws Exception {
        seedSupports(1);
        signIn();
        drawer(R.id.nav_support);
        assertTrue(screen() instanceof SupportPhotoFragment);
        postSupportPhoto(this, "Keep going");
        Support mine = null;
        // The user's post is found by its userId among all the support entries.
        for (DataSnapshot child : read(DbPaths.supportRef()).getChildren())
            if (uid().equals(child.getValue(Support.class).getUserId())) mine = child.getValue(Support.class);
        assertEquals("Keep going", mine.getMessage());
        assertEquals("1", mine.getKeys());
        assertTrue(new File(Uri.parse(mine.getImage()).getPath()).exists());
        assertEquals(2, (int) read(DbPaths.supportCntRef()).getValue(Integer.class));
        assertEquals(String.format(main.getString(R.string.f10_supp), 2), text(screen().getView(), R.id.txt_status));
        RecyclerView list = screen().getView().findViewById(R.id.rv_support);
        assertEquals("Hold on 1;Keep going;", messages(list));
        click(list.getChildAt(1), R.id.imgEdit);
        typeInDialog(R.id.edt_title, "Keep going, all of you");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Keep going, all of you", read(DbPaths.supportRef().child(mine.getId())).getValue(Support.class).getMessage());
        assertEquals("Hold on 1;Keep going, all of you;", messages(list));
    }

    @Test
    public void likeAndSortSupportPhotos() {
        seedSupports(12);
        signIn();
        drawer(R.id.nav_support);
        View v = screen().getView();
        RecyclerView list = v.findViewById(R.id.rv_support);
        assertEquals("Hold on 1;Hold on 2;Hold on 3;Hold on 4;Hold on 5;Hold on 6;Hold on 7;Hold on 8;Hold on 9;Hold on 10;", messages(list));
        menu(R.id.action_last_10);
        assertEquals(String.format(main.getString(R.string.l10_supp), 12), text(v, R.id.txt_status));
        assertTrue(messages(list).startsWith("Hold on 3;"));
        menu(R.id.action_filter_all);
        // With every photo shown, the sort puts likes of -2 (2, 5, 8, 11) first; liking Hold on 2
        // stores -3 and shows "3".
        menu(R.id.action_sort);
        assertTrue(messages(list).startsWith("Hold on 2;Hold on 5;Hold on 8;Hold on 11;Hold on 1;"));
        String key = ((FirebaseRecyclerAdapter<?, ?>) list.getAdapter()).getRef(0).getKey();
        click(list.getChildAt(0), R.id.img_like);
        idleFor(2000);
        assertEquals(-3, read(DbPaths.supportRef().child(key)).getValue(Support.class).getLikes());
        assertEquals("3", text(list.getChildAt(0), R.id.txt_count));
    }
}
