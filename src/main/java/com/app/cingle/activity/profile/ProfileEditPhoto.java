/*
 * Lets the signed-in user manage profile photos and the bio text. Photos come from the current
 * user's record in UserService and are shown in a two-column grid. Deleting a photo in the adapter
 * re-runs the menu setup. Each upload posts a file with the next position, then reloads the user
 * and refreshes the grid through updatePhotos. The bio editor caps its text at 141 characters and
 * writes the encoded value back to the user record on each accepted change. The intent extra
 * com.app.cingle.home puts the screen in a setup flow: no up arrow, no add item, and a check item
 * that moves on to AddAboutMe.
 */
package com.app.cingle.activity.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.app.cingle.R;
import com.app.cingle.activity.AddAboutMe;
import com.app.cingle.activity.imagePicker.ChoosePhoto;
import com.app.cingle.adapter.ProfileEditPhotoAdapter;
import com.app.cingle.domain.Photo;
import com.app.cingle.helper.ItemTouchHelperCallback;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TypefaceUtil;
import com.theartofdev.edmodo.cropper.CropImage;

import droidbox.util.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditPhoto extends AppCompatActivity {
    RecyclerView mRecyclerView;
    ProfileEditPhotoAdapter adapterPhotoEdit;
    EditText acercaDeMi;
    /**
     * Set to this in onCreate and used inside callbacks and listeners that need the activity as a
     * Context.
     */
    ProfileEditPhoto self;
    private static final int CROP_PHOTO = 126;

    /**
     * Created only by addImage; onRequestPermissionsResult calls it once the permission is
     * granted, so that path expects the add action to have run first.
     */
    private ChoosePhoto choosePhoto = null;

    private static final int CAMERA = 243;
    private static final int GALLERY = 132;
    Uri imageFinish;
    Snackbar snackbar;

    /**
     * Handles the add menu item by building a ChoosePhoto bound to this activity, replacing any
     * earlier one.
     */
    public void addImage(){
        choosePhoto= new ChoosePhoto(this);
    }

    /**
     * Actualiza la cantidad de caracteres del textview para editar "acerca de mi".
     */

    private final TextWatcher acercaDeMiWatcher = new TextWatcher() {
        // Last text this watcher wrote itself; an edit is accepted only when the field already
        // equals it.
        String text ="";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit runs this twice. First the field differs from text, so the else branch
            // cuts it to at most 141 characters and calls setText, which fires afterTextChanged
            // again. Now the field equals text, so the encoded value is stored as bio and the
            // cursor is moved. Example: pasting 150 characters stores only the first 141.
            if(acercaDeMi.getText().toString().equals(text)) {
                try {
                    // A failure while encoding or storing is only printed, and the previous bio
                    // stays in the user record.
                    String encrypted = TypefaceUtil.encodeMessage(s.toString());
                    UserService.getCurrentUser(self).put("bio", encrypted);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // setText resets the selection, so the cursor is moved to the end to let typing
                // continue.
                acercaDeMi.setSelection(acercaDeMi.getText().length());
            }else {
                text = s.toString().substring(0, Math.min(s.toString().length(), 141));
                acercaDeMi.setText(text);
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit);
        self = this;

        // The adapter gets the current user's photo list. Its delete callback re-runs
        // onCreateOptionsMenu, so the add item follows the new photo count.
        adapterPhotoEdit = new ProfileEditPhotoAdapter(UserService.getCurrentUser(self).getPhotoStringList(),this);
        adapterPhotoEdit.setImageDeleteListener(this::invalidateOptionsMenu);

        // With the home extra present the screen is part of the setup flow and offers no up
        // navigation; only the extra's presence is checked, not its value.
        if(!getIntent().hasExtra("com.app.cingle.home")) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }else {
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        getSupportActionBar().setTitle(self.getResources().getString( R.string.tittle_editProfile));
        mRecyclerView = this.findViewById(R.id.activity_profile_edit_recycler_photo);
        mRecyclerView.setHasFixedSize(true);
        // Two columns; the touch helper passes gestures on grid items to ItemTouchHelperCallback,
        // which works on the same adapter.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapterPhotoEdit);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(adapterPhotoEdit);

        acercaDeMi = findViewById(R.id.item_profile_textview_acercademi);
        // The watcher is added before the stored bio is loaded, so a non-empty loaded bio also
        // goes through the 141 character cap and is written back to the user record.
        acercaDeMi.addTextChangedListener(acercaDeMiWatcher);
        try {
            // If decoding throws, the raw stored bio is shown instead.
            String decrypted = TypefaceUtil.decodeMessage(UserService.getCurrentUser(self).optString("bio"));
            acercaDeMi.setText(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            acercaDeMi.setText(UserService.getCurrentUser(self).optString("bio"));
        }
        LocationService.getPermision(this);
    }
    /**
     * Opens AddAboutMe with the same home extra key this screen checks to choose its setup mode.
     */
    public void goToHome(){
        Intent intent = new Intent(self, AddAboutMe.class);
        intent.putExtra("com.app.cingle.home",true);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.profile_edit, menu);
        MenuItem add = menu.findItem(R.id.action_add);
        // The add item is shown only below six photos and outside the setup flow. With a null
        // photo list its visibility is left as the menu resource sets it.
        if (UserService.getCurrentUser(self).photoList!=null) {
            if (UserService.getCurrentUser(self).photoList.size() < 6 && !getIntent().hasExtra("com.app.cingle.home")) {
                add.setVisible(true);
            } else {
                add.setVisible(false);
            }
        }
        MenuItem check = menu.findItem(R.id.action_check);
        if (getIntent().hasExtra("com.app.cingle.home")) {
            check.setVisible(true);
        } else {
            check.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving requires at least one photo, while the check item below requires two;
                // both refusals show the same message.
                if(UserService.getCurrentUser(self).getPhotoStringList().size()>=1) {
                    onBackPressed();
                }else{
                    DialogUtils.showMessageDialog(self,"Error",self.getResources().getString(R.string.activity_editphoto_nodelete));
                }
                return true;
            case R.id.action_add:
                addImage();
                return true;
            case R.id.action_check:
                if(UserService.getCurrentUser(self).getPhotoStringList().size()>=2) {
                    goToHome();
                }else{
                    DialogUtils.showMessageDialog(self,"Error",self.getResources().getString(R.string.activity_editphoto_nodelete));
                }
                return true;
            default:
                // Unhandled items still reach the superclass, but false is returned whatever it
                // answers.
                super.onOptionsItemSelected(item);
                return false;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only crop results are handled; a successful crop is uploaded straight from its output
        // Uri.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                sendPhotoReMake(result.getUri());
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 70 to photo.jpg in the cache directory, replacing any
     * earlier file. It then uploads it with the same position rule and answer handling as
     * sendPhotoReMake.
     */
    public void sendPhoto(Bitmap photoFile) {
        File f = new File(this.getCacheDir(), "photo.jpg");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            photoFile.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String userId = UserService.getCurrentUser(this).optString("id");
        List<Photo> list = UserService.getCurrentUser(self).photoList;
        // The new photo goes one past the last listed photo's foto_pos. With a last photo at
        // position 3 it is sent as 4, and with no photos as 1. A foto_pos that is not an integer
        // makes parseInt throw NumberFormatException before the dialog is shown.
        int last = list.size() - 1;
        int position = 1;
        if (last >= 0) {
            Photo item = list.get(last);
            position += Integer.parseInt(item.optString("foto_pos"));
        }

        // The dialog is hidden by updatePhotos or by either onError, which an answer without a
        // photo id also reaches.
        ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.update_data));
        // The upload counts as done only when the first object of the answer carries a non-empty
        // id. Then the user is fetched again and its photos replace the local list through
        // updatePhotos.
        HttpService.postJSONFiles("upload_photo", userId, position, f, new JsonArrayHttpCallBack() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // getJSONObject throws JSONException on an empty answer array, and the catch
                    // below sends that to onError.
                    JSONObject data = response.getJSONObject(0);
                    String photoId = data.optString("id");

                    if (!photoId.isEmpty()) {

                        UserService.getInBackground(UserService.getCurrentUser(self).optString("id"), new JsonArrayHttpCallBack() {
                            @Override
                            public void onSuccess(JSONArray response) {

                                runOnUiThread(() -> updatePhotos(response));

                            }

                            @Override
                            public void onError(Exception e) {
                               // A failed reload only hides the dialog and prints the error; no
                               // message is shown and the grid keeps its old photos.
                               runOnUiThread(() -> ProgressDialogUtil.hideProgressDialog());
                                e.printStackTrace();
                            }
                        });
                    } else {
                        onError(new JSONException("upload_photo answered no id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                // Dialog work in every callback of this file is posted to the UI thread with
                // runOnUiThread.
                runOnUiThread(() -> {
                    ProgressDialogUtil.hideProgressDialog();
                    DialogUtils.showErrorDialog(self, self.getString(R.string.general_error_internet));
                });
            }
        });

    }
    /**
     * Uploads an existing file, such as the cropped image from onActivityResult. The Uri's path is
     * used directly as a file path. Position and answer handling match sendPhoto.
     */
    public void sendPhotoReMake(Uri imageUri) {
        File f1 = new File(imageUri.getPath());
        BitmapFactory.decodeFile(f1.getPath());
        String userId = UserService.getCurrentUser(this).optString("id");
        List<Photo> list = UserService.getCurrentUser(self).photoList;

        int last = list.size() - 1;
        int position = 1;

        if (last >= 0) {
            Photo item = list.get(last);
            position += Integer.parseInt(item.optString("foto_pos"));
        }

        ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.update_data));
        HttpService.postJSONFiles("upload_photo", userId, position, f1, new JsonArrayHttpCallBack() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    JSONObject data = response.getJSONObject(0);
                    String photoId = data.optString("id");

                    if (!photoId.isEmpty()) {

                        UserService.getInBackground(UserService.getCurrentUser(self).optString("id"), new JsonArrayHttpCallBack() {
                            @Override
                            public void onSuccess(JSONArray response) {
                                runOnUiThread(() -> updatePhotos(response));
                            }

                            @Override
                            public void onError(Exception e) {
                                runOnUiThread(() -> ProgressDialogUtil.hideProgressDialog());
                                e.printStackTrace();
                            }
                        });
                    } else {
                        onError(new JSONException("upload_photo answered no id"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                runOnUiThread(() -> {
                    ProgressDialogUtil.hideProgressDialog();
                    DialogUtils.showErrorDialog(self, self.getString(R.string.general_error_internet));
                });
            }
        });
    }

    /**
     * Takes the fotos array of the first user in the reloaded answer and rebuilds the current
     * user's photoList in that order, then tells the adapter everything changed. Clearing happens
     * only after fotos is read, so a missing fotos array leaves the list unchanged. Any parse
     * failure is only printed, after the dialog is already hidden.
     */
    public void updatePhotos(JSONArray users) {
        ProgressDialogUtil.hideProgressDialog();
        try {
            JSONArray photos = users.getJSONObject(0).getJSONArray("fotos");
            UserService.getCurrentUser(self).photoList.clear();
            for (int y = 0; y < photos.length(); y++) {
                UserService.getCurrentUser(self).photoList.add(new Photo(photos.getJSONObject(y)));
            }
            UserService.getCurrentUser(self).getPhotoStringList();
            adapterPhotoEdit.notifyDataSetChanged();
            // The add item's visibility follows the new count, as after a delete.
            invalidateOptionsMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the photo picker's request is handled. On a grant its dialog is shown, and a
            // denial does nothing.
            case ChoosePhoto.PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto.showAlertDialog();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a snackbar still showing when the activity ends.
        if(snackbar!=null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }
}
