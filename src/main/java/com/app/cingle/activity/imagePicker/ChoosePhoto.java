package com.app.cingle.activity.imagePicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.app.cingle.R;
import com.app.cingle.helper.PhotoOptionListener;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a new photo for the profile. Creating it checks the camera (and, before Android 10,
 * storage) permission: when granted the source dialog opens at once, otherwise the permission is
 * requested with code {@link #PERMISSION_REQUEST} and the activity calls {@link #showAlertDialog()}
 * once it is granted. The chosen camera shot or gallery image is handed to the crop screen, whose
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
     * The camera permission comes first, so grantResults[0] answers for it.
     */
    private String[] missingPermissions() {
        List<String> needed = new ArrayList<>();
        needed.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            needed.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    public void showAlertDialog() {
        if (activity.isFinishing()) {
            return;
        }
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
        PickerFragment fragment = pickerFragment();
        if (fragment != null) {
            fragment.takePhoto();
        }
    }

    @Override
    public void clickGallery() {
        PickerFragment fragment = pickerFragment();
        if (fragment != null) {
            fragment.pickPhoto();
        }
    }

    /**
     * A fragment without a view, added to the activity, receives the camera and gallery results so
     * the activity itself only sees the crop result.
     */
    private PickerFragment pickerFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        PickerFragment fragment = (PickerFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            if (manager.isStateSaved()) {
                return null;
            }
            fragment = new PickerFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }

    public static class PickerFragment extends Fragment {

        private static final int CAMERA = 243;
        private static final int GALLERY = 132;
        private static final String STATE_CAMERA_URI = "camera_uri";

        private Uri cameraUri;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putParcelable(STATE_CAMERA_URI, cameraUri);
        }

        void takePhoto() {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = null;
            try {
                // The full-size shot is written to a new gallery entry; without it the camera
                // returns a small preview bitmap instead.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "cingle_" + System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                cameraUri = requireContext().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            launch(intent, CAMERA);
        }

        void pickPhoto() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            launch(intent, GALLERY);
        }

        private void launch(Intent intent, int requestCode) {
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(requireContext(), R.string.choose_photo_no_app, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Activity host = getActivity();
            if (host == null) {
                return;
            }
            if (resultCode != Activity.RESULT_OK) {
                if (requestCode == CAMERA) {
                    deleteEmptyCameraEntry();
                }
                return;
            }
            Uri source = null;
            if (requestCode == GALLERY && data != null) {
                source = data.getData();
            } else if (requestCode == CAMERA) {
                source = cameraUri;
                if (source == null && data != null && data.getExtras() != null) {
                    Object preview = data.getExtras().get("data");
                    if (preview instanceof Bitmap) {
                        source = savePreview((Bitmap) preview);
                    }
                }
            }
            if (source != null) {
                CropImage.activity(source).start(host);
            }
        }

        private void deleteEmptyCameraEntry() {
            if (cameraUri != null) {
                try {
                    requireContext().getContentResolver().delete(cameraUri, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cameraUri = null;
            }
        }

        private Uri savePreview(Bitmap bitmap) {
            File file = new File(requireContext().getCacheDir(), "camera_photo.jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                return Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
