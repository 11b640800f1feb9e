/*
 * Wraps one user photo record and sends it to the server. deleteInBackground posts to a path
 * ending in the photo's id, and saveDefaultInBackground first stamps the current user's id and the
 * next free position before posting to upload_photo. Both report through a TxListener: onSuccess
 * once the server answers and onError on any failure. The content of the server's answer is not
 * read.
 */
package com.app.cingle.domain;

import android.content.Context;
import android.util.Log;

import com.app.cingle.service.HttpService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.TxListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class Photo extends DataObject{
	
	public static final String  id = "id",
								userId = "user_Id",
								photo = "foto",
								photoPosition = "foto_pos",
                                Uimage = "link",
                                Uposition = "position",
                                Uidusuario="idusuario";

	public Photo(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public void deleteInBackGround(final TxListener txListener){
		// The whole record goes as the body, and the same record supplies the id for the path.
		HttpService.postJSON("delete_photo/"+optString(id), getData(), new JsonArrayHttpCallBack(){
			@Override
			public void onError(Exception exception) {
				exception.printStackTrace();
				txListener.onError(exception);
			}

			@Override
			public void onSuccess(JSONArray jsonArray) {
				txListener.onSuccess();
			}			
		});
	}
    public void saveDefaultInBackground(final Context context, final TxListener txListener) {
        try {

            // Needs a current user with a numeric id. Otherwise the parse throws before anything
            // is posted, and the listener gets the error.
            put(Uidusuario, Integer.parseInt(UserService.getCurrentUser(context).optString("id")));
            // The new photo takes the position after the current user's listed photos: with three
            // already listed it is sent as 3.
            put(Uposition, UserService.getCurrentUser(context).getPhotoStringList().size());
            Log.i("upload_photo","upload_photo saveDefaultInBackground");
            HttpService.postJSON("upload_photo", getData(),new JsonArrayHttpCallBack() {
                @Override
                public void onError(Exception exception) {
                    exception.printStackTrace();
                    txListener.onError(exception);
                }
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    txListener.onSuccess();
                }
            });
        } catch (Exception e) {
            // Failures before the post reach the listener like a failed post.
            e.printStackTrace();
            txListener.onError(e);
        }
    }
}
