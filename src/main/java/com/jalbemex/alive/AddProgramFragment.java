/*
 * Builds a new program or edits the activity's current one across three pager pages: info,
 * start/finish experience settings and items. Whether it adds or edits depends on whether
 * activity.program is null, and onResume sets the title by the same test. On save, the info and
 * items pages are validated first and the pager jumps to the first failing one. A new program is
 * built from all three pages, saved, logged, rewarded and has its icon uploaded. An edit sends
 * only the fields that differ from the stored program, plus a bumped version and a server
 * timestamp.
 */
package com.jalbemex.alive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.alive.callbacks.ItemCallback;
import com.jalbemex.alive.data.Program;
import com.jalbemex.alive.tools.StorageUploader;
import com.jalbemex.alive.tools.database.DbPaths;
import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class AddProgramFragment extends Fragment {
    public ActivityMain activity;

    private InfoPage infoPage;
    private SettingsPage expPage;
    private ItemsPage itemsPage;
    private ViewPager pager;
    /**
     * Indexed to match the pager positions: 0 info, 1 settings, 2 items, the same positions that
     * validation failures in onOptionsItemSelected jump to.
     */
    public final ItemCallback[] pages = new ItemCallback[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (ActivityMain) getActivity();

        infoPage = new InfoPage(this);
        expPage = new SettingsPage(activity);
        itemsPage = new ItemsPage(activity);

        pages[0] = infoPage;
        pages[1] = expPage;
        pages[2] = itemsPage;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes whatever items were already in the menu, so only the add_prog
        // entries show while this fragment is active.
        menu.clear();
        inflater.inflate(R.menu.add_prog, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_add_prog, container, false);
        pager = rootView.findViewById(R.id.pager);
        ActivityPagerAdapter adapter = new ActivityPagerAdapter(this);
        pager.setAdapter(adapter);
        // With a limit of 3 the ViewPager keeps every page alive when the user swipes away, so
        // none of the three pages is destroyed before save reads from it.
        pager.setOffscreenPageLimit(3); //keep all 3 pages

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both save menu ids run the same save path.
        if (item.getItemId() == R.id.action_save0 || item.getItemId() == R.id.action_save1) {
            /*validation*/
            if (!infoPage.validate()) {
                pager.setCurrentItem(0);
                return true;
            }
            if (!itemsPage.validateItems()) {
                pager.setCurrentItem(2);
                return true;
            }

            // A null program means add mode; otherwise the activity's program is the original
            // being edited.
            if (activity.program == null) {
                // Creating needs a connection; without one the user gets a message and stays on
                // the form.
                if (!activity.releaser.connected) {
                    activity.showLongMessage(getString(R.string.cannot_offline));

                    return true;
                }

                HashMap<String,Object> mapObj = new HashMap<String,Object>();
                // timestampCreated and mapObj are the same map, so the put below also fills
                // timestampCreated; ServerValue.TIMESTAMP is replaced with the server's time when
                // Firebase writes it.
                HashMap<String, Object> timestampCreated = mapObj;
                mapObj.put("timestamp", ServerValue.TIMESTAMP);

                Program newProg = new Program(infoPage.getName(), infoPage.getDesc(), infoPage.getKeys(), activity.currentUser.getDisplayName(), activity.currentUser.getUid(), timestampCreated, itemsPage.getItems(), true, expPage.getStartExp(), expPage.getFinishExp());
                // The key returned by saveProgram must be set before the icon upload below, which
                // files the image under newProg.getKey().
                newProg.setKey(DbPaths.saveProgram(newProg));

                // The reward scales with item count: a program with 4 items gives 4*7+20 = 48
                // experience, and if public 4*5+15 = 35 money.
                DbPaths.saveLog(3, newProg.getName(), 0, activity.currentUser.getUid()); //program added

                /*exp about program creation*/
                DbPaths.logExperience(activity, 50, newProg.getItems().size() * 7 + 20, activity.currentUser.getUid());
                if (newProg.isPublic())
                    DbPaths.saveMoneyLog(activity, 1, newProg.getItems().size() * 5 + 15, "", "", activity.currentUser.getUid());

                // Setting the activity's program here means later visits treat it as an existing
                // program.
                activity.program = newProg;

                /*icon upload*/
                StorageUploader.uploadImage(infoPage.imageUri, newProg.getKey(), "prog_images", infoPage);

                /*stats*/
                activity.getInfoWeb().programs.created++;
            } else {
                /*program updates*/
                Map<String, Object> changedParams = new HashMap<String, Object>();
                // Each field is compared with the stored program, and only differing ones go into
                // changedParams for a partial updateChildren write.
                Program currentProgram = activity.program; //original
                if (!currentProgram.getName().equals(infoPage.getName()))
                    changedParams.put("name", infoPage.getName());

                if (!currentProgram.getDesc().equals(infoPage.getDesc()))
                    changedParams.put("desc", infoPage.getDesc());

                if (!currentProgram.getKeys().equals(infoPage.getKeys()))
                    changedParams.put("keys", infoPage.getKeys());

                if (itemsPage.hasChanges())
                    changedParams.put("items", itemsPage.getItems());

                int cVal = expPage.getStartExp();
                if (cVal != currentProgram.getStartExp())
                    changedParams.put("startExp", cVal);

                cVal = expPage.getFinishExp();
                if (cVal != currentProgram.getFinishExp())
                    changedParams.put("finishExp", cVal);

                // A changed image starts its upload under the existing key and also blanks the
                // stored img field.
                if (!infoPage.imageMatches(currentProgram)) {
                    StorageUploader.uploadImage(infoPage.imageUri, currentProgram.getKey(), "prog_images", infoPage);
                    changedParams.put("img", "");
                }

                // With nothing changed, no version bump or write happens and the fragment stays
                // open.
                if (changedParams.isEmpty()) {
                    activity.showShortMessage(getString(R.string.no_changes));
                    return true;
                }

                //incrementing version
                changedParams.put("version", currentProgram.getVersion() + 1);

                HashMap<String,Object> mappedObj = new HashMap<String,Object>();
                Map<String, Object> timestampLastChanged = mappedObj;
                mappedObj.put("timestamp", ServerValue.TIMESTAMP);

                changedParams.put("timestampLastChanged", timestampLastChanged);

                /*applying updates*/
                DbPaths.programsRef().child(currentProgram.getKey()).updateChildren(changedParams);

                /*experience about program edition*/
                DbPaths.logExperience(activity, 51, 20, activity.currentUser.getUid());
                // Both branches fall through to onBackPressed, so a successful save always leaves
                // the screen.
                activity.getInfoWeb().programs.edited++;
            }

            activity.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are dropped; the info page gets the first chance to handle
        // the request code.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (!infoPage.onActivityResult(requestCode, intent))
            super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the lockClosedAppBar done in onResume.
        activity.unlockAppBar(pager);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activity = (ActivityMain) getActivity();
        activity.hideFab();
        activity.lockClosedAppBar(pager);

        //shared between adding and editing
        if (activity.program == null) //add
            activity.setTitleText(getString(R.string.frag_name_add_prog));
        else //edit
            activity.setTitleText(getString(R.string.frag_name_edit_prog));

        // Each resume starts on the info page.
        pager.setCurrentItem(0);

        // Runtime permission checks apply only from API 23; if a rationale is due, the request
        // waits until the user taps the message action.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    activity.showMessageWithAction(getString(R.string.need_store_permission), getString(R.string.ok), v -> ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0));
                else
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        }

        activity.trackScreen(getClass().getSimpleName());
    }
}
