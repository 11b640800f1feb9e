package com.app.cingle.activity.imagePicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.app.cingle.R;
import com.app.cingle.helper.PhotoOptionListener;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a new photo for the profile. Creating it checks the camera and storage permissions: when
 * granted the source dialog opens at once, otherwise they are requested with code
 * {@link #PERMISSION_REQUEST} and the activity calls {@link #showAlertDialog()} once the camera is
 * granted. The chosen camera shot or gallery image is handed to the crop screen, whose
 * result (CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) reaches the activity's onActivityResult.
 */
public class ChoosePhoto implements PhotoOptionListener {

    public static final int PERMISSION_REQUEST = 103;
    private static final String FRAGMENT_TAG = "com.app.cingle.choose_photo";

    private final FragmentActivity activity;

    public ChoosePhoto(FragmentActivity activity) {
        this.activity = activity;
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            showAlertDialog();
        } else {
            ActivityCompat.requestPermissions(activity, missing, PERMISSION_REQUEST);
        }
    }

    /**
     * The camera permission comes first, so grantResults[0] answers for it. Storage lets the
     * camera write its shot into a new gallery entry.
     */
    private String[] missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public void showAlertDialog() {
        String[] options = {
                activity.getString(R.string.choose_photo_camera),
                activity.getString(R.string.choose_photo_gallery)
        };
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_photo_title)
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        clickCamera();
                    } else {
                        clickGallery();
                    }
                })
                .setNegativeButton(R.string.choose_photo_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void clickCamera() {
        pickerFragment().takePhoto();
    }

    @Override
    public void clickGallery() {
        pickerFragment().pickPhoto();
    }

    /**
     * A fragment without a view, added to the activity, receives the camera and gallery results so
     * the activity itself only sees the crop result.
     */
    private PickerFragment pickerFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PickerFragment fragment = (PickerFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PickerFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    public static class PickerFragment extends Fragment {

        private static final int CAMERA = 243;
        private static final int GALLERY = 132;

        private Uri cameraUri;

        /**
         * The full-size shot is written to a new gallery entry.
         */
        void takePhoto() {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "cingle_" + System.currentTimeMillis());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraUri = requireContext().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA);
        }

        void pickPhoto() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, GALLERY);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            Uri source = requestCode == CAMERA ? cameraUri : data.getData();
            if (source != null) {
                CropImage.activity(source).start(getActivity());
            }
        }
    }
}
