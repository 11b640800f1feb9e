/*
 * Shows the current user's photos in a RecyclerView, followed by one extra cell for adding a
 * photo. It works on two lists: the adapter's images strings, which drive the cells, and the
 * user's photoList, which holds the Photo records sent to the server. A drag calls onItemMove,
 * which swaps both lists the same way and then posts the new order of photo ids through
 * notifyNewPosImages. A tap on a cell's delete icon removes that Photo on the server and, on
 * success, from the user's record and photoList before the cells are refreshed. Both lists are
 * indexed by the same cell position, so the code relies on them being in the same order.
 */
package com.app.cingle.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.cingle.R;
import com.app.cingle.activity.profile.ProfileEditPhoto;
import com.app.cingle.domain.Photo;
import com.app.cingle.helper.ItemTouchHelperAdapter;
import com.app.cingle.service.UserService;
import com.app.cingle.util.OnImageDeleteListener;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;
import com.facebook.drawee.view.SimpleDraweeView;

import droidbox.util.DialogUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProfileEditPhotoAdapter extends RecyclerView.Adapter<ProfileEditPhotoAdapter.ProfilePhotoViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * View types returned by getItemViewType: every photo cell is PHOTO_VIEW and the single last
     * cell is ADD_VIEW.
     */
    public static final int PHOTO_VIEW = 0, ADD_VIEW = 1;

    public static class ProfilePhotoViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageLogo;
        ImageView imagedelete, addImage;

        /**
         * Looks up all three views whichever layout was inflated. Views missing from that layout
         * come back null, so an add-cell holder has no photo or delete view and a photo holder has
         * no add view. Binding touches only the fields of its own type.
         */
        ProfilePhotoViewHolder(View parent) {
            super(parent);
            imageLogo = parent.findViewById(R.id.item_profile_edit_imageview_photo);
            imagedelete = parent.findViewById(R.id.item_profile_edit_imageview_delete);
            addImage = parent.findViewById(R.id.item_profile_add_imageview);
        }

    }

    /**
     * Image URIs as strings, one per photo cell, in display order. The list passed in is kept, not
     * copied, so the swaps in onItemMove also reorder the caller's list.
     */
    List<String> images;

    /**
     * Optional; it is notified after a delete succeeds and skipped when null.
     */
    OnImageDeleteListener imageDeleteListener;

    /**
     * Held as an Activity so the delete callbacks can use runOnUiThread and the add cell can reach
     * ProfileEditPhoto.
     */
    Activity ctx;

    public ProfileEditPhotoAdapter(List<String> images, Activity ctx) {
        this.images = images;
        this.ctx = ctx;
    }

    public void setImageDeleteListener(OnImageDeleteListener imageDeleteListener) {
        this.imageDeleteListener = imageDeleteListener;
    }

    @Override
    public int getItemCount() {
        // One cell per image plus the add cell: with 3 images there are 4 cells and position 3 is
        // the add cell. An empty list still shows the add cell.
        return images.size() + 1;
    }

    @Override
    public ProfilePhotoViewHolder onCreateViewHolder(ViewGroup group, int type) {
        // Stays 0 only for a type other than the two constants, which getItemViewType never
        // returns.
        int layout = 0;
        switch (type) {
            case PHOTO_VIEW: {
                layout = R.layout.item_profile_edit_photo;
            }break;
            case ADD_VIEW: {
                layout = R.layout.item_profile_add_photo;
            }break;
        }
        View view = LayoutInflater.from(group.getContext()).inflate(layout, group, false);
        return new ProfilePhotoViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The index just past the last image is the add cell.
        if (position == images.size())
            return ADD_VIEW;
        return PHOTO_VIEW;
    }

    @Override
    public void onBindViewHolder(final ProfilePhotoViewHolder holder, final int position) {

        switch (getItemViewType(position)) {
            case PHOTO_VIEW: {
                try {

                    // The picture comes from images, while the delete handler below indexes the
                    // user's photoList by the same position.
                    Uri uri = Uri.parse(images.get(position));
                    holder.imageLogo.setImageURI(uri);

                    holder.imagedelete.setOnClickListener(view -> {

                        // Deletion is refused when getPhotoStringList holds one photo or none, and
                        // a message is shown instead.
                        if(UserService.getCurrentUser(ctx).getPhotoStringList().size() > 1){
                            // The cell's position now, not the one it was bound at: a drag moves
                            // cells without binding them again.
                            final int pos = holder.getAdapterPosition();
                            ProgressDialogUtil.showProgressDialog(ctx, ctx.getResources().getString(R.string.update_data));
                            // The progress dialog stays up until one of the callbacks below hides
                            // it.
                            UserService.getCurrentUser(ctx).photoList.get(pos).deleteInBackGround(new TxListener() {
                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                    // Callbacks may run off the main thread, so the dialogs are
                                    // touched only through runOnUiThread.
                                    ctx.runOnUiThread(() -> {
                                        ProgressDialogUtil.hideProgressDialog();
                                        DialogUtils.showErrorDialog(ctx, ctx.getString(R.string.general_error_internet));
                                    });

                                }

                                @Override
                                public void onSuccess() {
                                    ctx.runOnUiThread(() -> {
                                        ProgressDialogUtil.hideProgressDialog();
                                        try {
                                            // The "fotos" array is rebuilt without the deleted
                                            // index before photoList.remove, so the index i still
                                            // lines up with pos.
                                            JSONArray photos = new JSONArray();
                                            for (int i = 0; i < UserService.getCurrentUser(ctx).photoList.size(); i++) {
                                                if (pos != i) {
                                                    photos.put(UserService.getCurrentUser(ctx).photoList.get(i));
                                                }
                                            }
                                            // Replaces the user's "fotos" field with the rebuilt
                                            // array. For example, with photos at 0, 1, 2 and pos
                                            // 1, the array holds photos 0 and 2.
                                            UserService.getCurrentUser(ctx).put("fotos", photos);
                                            UserService.getCurrentUser(ctx).photoList.remove(pos);
                                            UserService.getCurrentUser(ctx).getPhotoStringList();
                                            if (imageDeleteListener != null) {
                                                imageDeleteListener.onImageDeleted();
                                            }
                                            // Both notifyItemRemoved and the later
                                            // notifyDataSetChanged run. The latter also runs when
                                            // a step above throws, so the cells are redrawn either
                                            // way.
                                            notifyItemRemoved(pos);

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }
                                        notifyDataSetChanged();
                                    });
                                }
                            });
                        } else {
                            DialogUtils.showMessageDialog(ctx,"Error",ctx.getResources().getString(R.string.activity_editphoto_nodelete));
                        }

                    });

                } catch (Exception e) {
                    // Any failure while binding a photo cell, such as a bad URI, is only logged,
                    // and the cell may be left without its image or delete handler.
                    e.printStackTrace();

                }
            }break;
            case ADD_VIEW: {
                holder.addImage.setOnClickListener(view -> {
                    // The add action lives on the host screen; under any other Activity the tap
                    // does nothing.
                    if (ctx instanceof ProfileEditPhoto) {
                        ((ProfileEditPhoto) ctx).addImage();
                    }
                });
            }break;
        }


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Drags from or onto the add cell, whose position equals images.size(), are ignored.
        if (fromPosition < images.size() && toPosition < images.size()) {
            // Moves one item by swapping neighbours step by step, which keeps the others in order.
            // Moving from 0 to 2 swaps (0,1) then (1,2), so the item at 0 ends at 2 and the items
            // at 1 and 2 each shift up by one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(images, i, i + 1);
                    Collections.swap(UserService.getCurrentUser(ctx).photoList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(images, i, i - 1);
                    Collections.swap(UserService.getCurrentUser(ctx).photoList, i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
            // Posts the whole new order on every call.
            notifyNewPosImages();
        }

    }

    /**
     * Sends the server the ids of the user's photos in their current photoList order. Both
     * callbacks are empty, so a failed update is neither shown nor retried.
     */
    public void notifyNewPosImages() {
        List<Photo> photoList = UserService.getCurrentUser(ctx).photoList;
        List<String> indexList = new ArrayList<>();
        for (Photo photo : photoList) {
            indexList.add(photo.optString("id"));
        }
        UserService.getCurrentUser(ctx).updatePositionsImagesInBackground(indexList, new TxListener() {
            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

}
