/*
 * Exercises ProfileEditPhoto as reached in onboarding with a set number of stored photos, through
 * OnboardingTest.photoSetup. Adding a photo goes through a permission request, then a source
 * dialog, then a gallery result pointing at a real PNG in the cache dir. Last comes the cropper
 * library's activity, built by hand, whose result is fed back to the screen. After each action the
 * test compares the grid's adapter count, the Store's photosOf list and the session's photoList.
 * In every case checked, the grid has one cell more than there are photos (1 photo gives 2 cells,
 * 6 give 7).
 */
package com.app.cingle.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.app.cingle.AppTestRunner;
import com.app.cingle.R;
import com.app.cingle.TestSupport;
import com.app.cingle.activity.AddAboutMe;
import com.app.cingle.activity.OnboardingTest;
import com.app.cingle.activity.imagePicker.ChoosePhoto;
import com.app.cingle.domain.Photo;
import com.app.cingle.service.UserService;
import com.app.cingle.util.ProgressDialogUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job L5: the photo setup (add through the picker and crop, delete, reorder, two photos to go on). */
@RunWith(AppTestRunner.class)
public class ProfileEditPhotoTest {

    @Test
    public void addedPhotoIsCroppedUploadedAndShownThenTwoPhotosLetTheSetupGoOn() throws Exception {
        // Starts with one photo, so the check action must refuse with the nodelete message and
        // start nothing.
        ProfileEditPhoto edit = OnboardingTest.photoSetup(1);
        assertEquals("Edit profile", edit.getSupportActionBar().getTitle().toString());
        String me = UserService.getCurrentUser(edit).optString("id");
        RecyclerView grid = edit.findViewById(R.id.activity_profile_edit_recycler_photo);
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_check);
        assertTrue(TestSupport.dialogSays(edit.getString(R.string.activity_editphoto_nodelete)));
        TestSupport.assertNoScreenStarted(edit);

        // With a single photo, cell 1 is the add cell that follows it.
        cell(grid, 1).findViewById(R.id.item_profile_add_imageview).performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(edit).getLastRequestedPermission();
        assertEquals(ChoosePhoto.PERMISSION_REQUEST, asked.requestCode);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Granting in the shadow does not call the screen back, so its callback is invoked by
        // hand; the zero-filled array means PERMISSION_GRANTED for each permission.
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        galleryAndCrop(edit);

        // One photo plus the new one gives two photos, so the grid shows 3 cells.
        TestSupport.waitUntil("the new photo in the grid", () -> grid.getAdapter().getItemCount() == 3);
        List<Store.Photo> stored = TestSupport.store().photosOf(me);
        assertEquals(2, stored.size());
        assertNotNull(stored.get(1).bytes);
        // The uploaded photo's Store id must be the session's second entry, which shows the new
        // photo was appended.
        assertEquals(stored.get(1).id, UserService.getCurrentUser(edit).photoList.get(1).optString(Photo.id));

        // With two photos the check action goes on to AddAboutMe.
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_check);
        assertEquals(AddAboutMe.class.getName(), TestSupport.nextStarted(edit).getComponent().getClassName());
    }

    @Test
    public void deletingRemovesAPhotoButNeverTheLastOne() {
        ProfileEditPhoto edit = OnboardingTest.photoSetup(2);
        String me = UserService.getCurrentUser(edit).optString("id");
        RecyclerView grid = edit.findViewById(R.id.activity_profile_edit_recycler_photo);
        // The second photo's id, which must become the session's only photo once the first is
        // deleted.
        String kept = TestSupport.store().photosOf(me).get(1).id;

        cell(grid, 0).findViewById(R.id.item_profile_edit_imageview_delete).performClick();
        TestSupport.waitUntil("one photo left in the grid", () -> grid.getAdapter().getItemCount() == 2);
        assertEquals(1, TestSupport.store().photosOf(me).size());
        assertEquals(kept, UserService.getCurrentUser(edit).photoList.get(0).optString(Photo.id));

        cell(grid, 0).findViewById(R.id.item_profile_edit_imageview_delete).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.dialogSays(edit.getString(R.string.activity_editphoto_nodelete)));
        assertEquals(1, TestSupport.store().photosOf(me).size());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void draggingAPhotoOntoAnotherSendsTheNewOrder() {
        ProfileEditPhoto edit = OnboardingTest.photoSetup(2);
        String me = UserService.getCurrentUser(edit).optString("id");
        RecyclerView grid = edit.findViewById(R.id.activity_profile_edit_recycler_photo);
        List<String> before = ids(TestSupport.store().photosOf(me));

        View first = cell(grid, 0);
        View second = cell(grid, 1);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, x, y);
        // Holding the press for a second lets the grid treat it as a long press, so the later
        // moves drag the cell.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drop point is the first cell's centre shifted by the gap between the two cells' left
        // edges plus 2 px. For example, with cells at left 0 and 300 and width 300, x is 150 and
        // toX is 452.
        float toX = x + second.getLeft() - first.getLeft() + 2;
        touch(grid, down, MotionEvent.ACTION_MOVE, (x + toX) / 2, y);
        touch(grid, down, MotionEvent.ACTION_MOVE, toX, y);
        touch(grid, down, MotionEvent.ACTION_UP, toX, y);

        TestSupport.waitUntil("the new order on the server",
                () -> ids(TestSupport.store().photosOf(me)).equals(reversed(before)));
        List<String> shown = new ArrayList<>();
        for (Photo photo : UserService.getCurrentUser(edit).photoList) {
            shown.add(photo.optString(Photo.id));
        }
        assertEquals(reversed(before), shown);

        // The delete on the moved photo deletes that photo.
        cell(grid, 0).findViewById(R.id.item_profile_edit_imageview_delete).performClick();
        TestSupport.waitUntil("one photo left", () -> TestSupport.store().photosOf(me).size() == 1
                && UserService.getCurrentUser(edit).photoList.size() == 1);
        // After the swap, the photo at cell 0 was originally second, so the photo left is the
        // original first one.
        assertEquals(before.get(0), TestSupport.store().photosOf(me).get(0).id);
        assertEquals(before.get(0), UserService.getCurrentUser(edit).photoList.get(0).optString(Photo.id));
    }

    @Test
    public void aSixthPhotoHidesTheAddItemAndAnUploadAnsweredWithoutAPhotoFreesTheScreen() throws Exception {
        // Five photos from onboarding, then a fresh screen started with a bare intent holds the
        // session's photos.
        ProfileEditPhoto setup = OnboardingTest.photoSetup(5);
        ProfileEditPhoto edit = Robolectric.buildActivity(ProfileEditPhoto.class, new Intent(setup, ProfileEditPhoto.class)).setup().get();
        // Permissions are granted up front, so the add action goes straight to the source dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.view.MenuItem add = ((android.support.v7.widget.Toolbar) edit.findViewById(R.id.action_bar))
                .getMenu().findItem(R.id.action_add);
        assertTrue(add.isVisible());

        // The next upload_photo reply is a 200 with an empty array, meaning no photo comes back;
        // the screen must show the internet error and hide its progress dialog.
        TestSupport.answerNext("upload_photo", 200, "[]");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_add);
        galleryAndCrop(edit);
        TestSupport.waitUntil("the error", () -> TestSupport.dialogSays(edit.getString(R.string.general_error_internet)));
        assertFalse(ProgressDialogUtil.pd.isShowing());

        // The retry uses the normal reply, giving six photos and 7 cells, after which the add
        // action is hidden.
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_add);
        galleryAndCrop(edit);
        RecyclerView grid = edit.findViewById(R.id.activity_profile_edit_recycler_photo);
        TestSupport.waitUntil("the sixth photo", () -> grid.getAdapter().getItemCount() == 7);
        TestSupport.settle();
        assertFalse(((android.support.v7.widget.Toolbar) edit.findViewById(R.id.action_bar))
                .getMenu().findItem(R.id.action_add).isVisible());
    }

    /** Picks a picture in the open source dialog's gallery and crops it; the crop's result goes back to the screen. */
    private static void galleryAndCrop(ProfileEditPhoto edit) throws Exception {
        android.support.v7.app.AlertDialog source = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the list's second entry; the next intent must be ACTION_GET_CONTENT, which shows
        // it is the gallery.
        source.getListView().performItemClick(null, 1, 1);

        ShadowActivity.IntentForResult gallery = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picture = new File(edit.getCacheDir(), "gallery.png");
        // A real 60 by 40 PNG, so the cropper has an image it can decode.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        Shadows.shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult crop = Shadows.shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // crop() sets the cropper's result code and intent, which are then handed back to the
        // screen.
        cropper.crop();
        Shadows.shadowOf(edit).receiveResult(crop.intent, Shadows.shadowOf(cropper).getResultCode(),
                Shadows.shadowOf(cropper).getResultIntent());
    }

    private static View cell(RecyclerView grid, int position) {
        // Settles first so the grid is laid out, since only laid-out positions have view holders.
        TestSupport.settle();
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("grid cell " + position, holder);
        return holder.itemView;
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event of one gesture shares the same down time; the meta state is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    private static List<String> ids(List<Store.Photo> photos) {
        List<String> ids = new ArrayList<>();
        for (Store.Photo photo : photos) {
            ids.add(photo.id);
        }
        return ids;
    }

    private static List<String> reversed(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }
}
