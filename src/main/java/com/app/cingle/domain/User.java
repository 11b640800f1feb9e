/*
 * Wraps a user's JSON record and turns its raw fields into app values: the sex and looking-for
 * codes, age, distance, friend names and the photo list. The constructor and combine both rebuild
 * photoList from the photos array, and getPhotoStringList derives the list of addresses from
 * photoList. Sign-in, profile updates, image order and location saves post through HttpService and
 * report back on the given callback or TxListener. Location reads fall back from the current fix
 * to the last known one. updateOwnLocation additionally polls on a background thread before it
 * saves the current user.
 */
package com.app.cingle.domain;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.app.cingle.R;
import com.app.cingle.service.HttpService;
import com.app.cingle.service.LocationService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.JsonArrayHttpCallBack;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.ProgressDialogUtil;
import com.app.cingle.util.TxListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends DataObject{
	
	/**
	 * Codes returned by getSex and getLookingFor.
	 */
	public static final int man = 1, woman = 2, gay = 3, lesbian = 4;
    public static final int USER_IS_VIP = 1;
    public static final int USER_NO_VIP = 0;
	/**
	 * Reused by getPhotoStringList, which clears and refills it on each call.
	 */
	public List<String> photoStringList;
	public static final String 		updateUrl = "user_update",
                                    saveUrl = "user",
                                    shotSend = "shot",
									id = "id",
									name = "nombre",
									lastName = "apellido",
									bio = "bio",
									sites = "sites",
									job = "trabajo",
									university = "universidad",
									email = "email",
									password = "password",
									birthday = "birthday",
									age = "edad",
									city = "bio",
									idCity = "id_ciudad",
									genere = "sexo",
									distance = "distancia",
									idFacebook = "idfacebook",
									last_location = "last_location",
									photos = "fotos",
									foto = "foto",
									mutual = "mutual",
									amigos_comun = "amigos_comun",
									looking_for = "looking_for",
									interes = "interes",
									rangeMin = "rango_min",
									rangeMax = "rango_max",
									code = "set_code",
									name2 = "name",
									photo = "picture",
									hasLike = "hasLike",
									hasCheers = "hasCheers",
									latitude = "latitude",
									longitude = "longitude",
									cheers = "cheers",
									cheers_notification_enabled = "cheers_notification_enabled",
									shots_notification_enabled = "shots_notification_enabled",
									messages_notification_enabled = "messages_notification_enabled",
									onboarding_completed = "onboarding_completed",
									deviceToken = "device_token",
									idioma = "idioma",
									idUser = "codigo_usuario",
									rockstarplan = "rockstar",
									vip_expiration_date = "vip_expiration_date",
									is_vip= "is_vip",
									rememberToken = "remember_token",
									gender_look_for = "gender_look_for",
									i_am = "i_am",
									isEditUserCache = "is_edit_user_cache",
                                    fbDeviceToken = "fbDeviceToken";

	
	/**
	 * Cache filled by whichever getComonFriend method runs first; later calls of either method
	 * return the same list unchanged.
	 */
	public List<JSONObject> friends = new ArrayList<JSONObject>();
	
	/**
	 * Stays null when the record has no photos key, and getPhotoStringList needs it set.
	 */
	public List<Photo> photoList;
	
	// Keys copied from another user in combine()
	public String[] datas = new String []{ id, name, lastName, email, password, age, genere, gender_look_for, fbDeviceToken, latitude,
											longitude, job, university, bio,idFacebook, idCity, UserStatic.shots, cheers, interes, rangeMin,
											rangeMax, hasLike, hasCheers, cheers_notification_enabled, shots_notification_enabled,
											messages_notification_enabled, idUser, rememberToken, saveUrl, updateUrl, idioma, mutual, deviceToken,
											is_vip};
		
	public User(JSONObject jsonObject) {
		super(jsonObject);
		try {
			// Photo objects are built only when the key is present; a bad entry stops the loop,
			// and the photos read so far are kept.
			if (jsonObject.has(photos)) {
				photoList = new ArrayList<Photo>();
				JSONArray jsonArray = getJSONArray(photos);
				Photo photo;
				for (int i = 0; i < jsonArray.length(); i++) {
					photo = new Photo(jsonArray.getJSONObject(i));
					photoList.add(photo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<JSONObject> getComonFriend(){
		try {
			if (friends.isEmpty()) {
				// Reads the friends nested under mutual.amigos_comun; a missing path leaves the
				// list empty and returns it.
				JSONArray jsonArray = getJSONObject(mutual).getJSONArray(amigos_comun);
				for (int i = 0; i < jsonArray.length(); i++) {
					friends.add(jsonArray.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends;
	}
	
	public List<JSONObject> getComonFriend2(){
		try {
			if (friends.isEmpty()) {
				// Same as getComonFriend, but reads amigos_comun at the top level of the record.
				JSONArray jsonArray = getJSONArray(amigos_comun);
				for (int i = 0; i < jsonArray.length(); i++) {
					friends.add(jsonArray.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friends;
	}
	
	public String getFriendName(int position){
		try {
			// Keeps only the first word of the name, so "Ana Maria" gives "Ana". A position
			// outside friends gives an empty string.
			String name = friends.get(position).optString(User.name2);
			int space = name.indexOf(" ");
			if (space >= 0) {
				name = name.substring(0, space);
			}
			return name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public String getFriendPhoto(int position){
		try {
			return friends.get(position).optString(User.foto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean isRockstarPlanPay() {

		return optBoolean(rockstarplan);
	}

	/**
	 * Copies each datas key whose value in the other user is not empty, so empty values never
	 * overwrite this user's fields. The photos array, by contrast, is always replaced.
	 */
	public void combine(User user){
		try {

				for (String data : datas) {
					String value = "";
					try {
						value = user.optString(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (!value.equals(""))
							put(data, value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				put(photos, user.optJSONArray(photos));
				try {
					// photoList is rebuilt from the copied photos array.
					photoList = new ArrayList<Photo>();
					JSONArray jsonArray = getJSONArray(photos);
					Photo photo;
					for (int i = 0; i < jsonArray.length(); i++) {
						photo = new Photo(jsonArray.getJSONObject(i));
						photoList.add(photo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

    /**
     * Shot state with the user being viewed; -1 until updateShotSend or updateShotSendFromEvent
     * sets it.
     */
    public int shotSedType = -1;

    public void updateShotSend(String idUser){
        JSONArray jsonArray = optJSONArray(shotSend);
        if (jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Every entry that names idUser as sender or receiver is checked, so the last
                    // match sets the state. An estado that is not a number is skipped, and the
                    // earlier value stays.
                    if (jsonObject.optString("user_p").equals(idUser) || jsonObject.optString("user_s").equals(idUser)){
                        shotSedType = Integer.parseInt(jsonObject.optString("estado"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
    public void updateShotSendFromEvent(){
        // The profile answer holds shot as the array of shots between the two users: the first
        // entry's estado, or -1 when there is none. A plain int is taken as it is.
        JSONArray shots = optJSONArray(shotSend);
        shotSedType = shots == null ? optInt(shotSend) : shots.length() == 0 ? -1 : shots.optJSONObject(0).optInt("estado");
    }

	public void addShot(String idShot, String idUserSend){
		try {
			// Replaces any shot array with one entry in which user_p is the sender and user_s is
			// this user's id, with estado "0". The other fields are fixed text.
			put(shotSend, new JSONArray("[{\"id\":\""+idShot+"\",\"user_p\":\""+idUserSend+"\",\"user_s\":\""+optString("id")+"\",\"estado\":\"0\",\"created_at\":\"2016-06-02 14:35:28\",\"updated_at\":\"0000-00-00 00:00:00\",\"nombres\":[{\"nombre\":\"Laura\",\"apellido\":\"Perez\"}],\"foto\":[{\"id\":\"588\",\"user_id\":\"135\",\"foto\":\"https:\\/\\/photos.example\\/sample.jpg\",\"foto_pos\":\"1\",\"created_at\":\"2016-05-03 22:19:07\",\"updated_at\":\"0000-00-00 00:00:00\"}]}]"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getNameAndAge(){
		return getName();
	}

	public double getDistance(){
		// Accepts a comma as the decimal mark, so "3,5" gives 3.5. An empty or non-numeric value
		// throws NumberFormatException to the caller.
		return Double.parseDouble(optString(distance).replace(",", "."));
	}

	public boolean getLastLocation(){
		return optString(last_location).equals("1");
	}
	
	public String getName(){
		return optString(name);
	}
	
	public String getName(Context context){
		String nameReturn = optString(name);
		// Ids "1" and "2" show localized names from resources in place of the stored name.
		if(optString("id").equals("1")) nameReturn = context.getString(R.string.profile_nicole);
		else if(optString("id").equals("2")) nameReturn = context.getString(R.string.profile_david);
		return nameReturn;
	}
	
	public List<String> getPhotoStringList(){		
		if (photoStringList == null) {
			photoStringList = new ArrayList<String>();			
		}
		else{
			photoStringList.clear();
		}
		
		// Each entry is the photo's foto value, in the order photoList holds them.
		for (Photo photo : photoList) {
			photoStringList.add(photo.optString(Photo.photo));
		}
		return photoStringList;
	}	

	public void signInBackground(final Context ctx, final JsonArrayHttpCallBack jsonHttpCallBack){

        try {
            // Photos are removed before posting so that the array is not sent with the sign-in
            // data.
            remove(photos);
        } catch (Exception e) {
            e.printStackTrace();
        }

		HttpService.postJSON("user", getData(),new JsonArrayHttpCallBack(){
            @Override
            public void onError(Exception exception) {
                jsonHttpCallBack.onError(exception);
            }

			@Override
			public void onSuccess(JSONArray jsonArray) {
				try {

                    // The first element of the answer becomes the stored current user. If the
                    // answer is empty or malformed, onError is called instead of onSuccess.
                    User user = new User(jsonArray.getJSONObject(0));
					UserService.setCurrentUser(ctx, user);
                    jsonHttpCallBack.onSuccess(jsonArray);
				} catch (Exception e) {
                    e.printStackTrace();
                    jsonHttpCallBack.onError(e);
				}

			}
		});
	}

    public String getLocationForFind(Activity activity){

        // Leer de GPS y si no hay leer de la última conocida
        Location location = LocationService.getInstance(activity).getLocation();
        if (location == null) location = LocationService.getInstance(activity).getLastLocation();

        try {
            // Without any location the stored coordinates stay as they were. The user is still
            // saved as the last login, and the query uses the older values.
            if(location!=null){
                put(latitude, ""+location.getLatitude());
                put(longitude, ""+location.getLongitude());
            }
            UserService.setLastCurrentLogin(activity, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives a query fragment such as "lat=4.6&lon=-74.1".
        return "lat="+optString(latitude)+"&lon="+optString(longitude);
    }


    public String getLocationForFind(){
        return "lat="+optString(latitude)+"&lon="+optString(longitude);
    }

    public boolean isMan() {
        // The same "M" code that getSex and the profile screens use.
        return optString(genere).equals("M");
    }

	@SuppressWarnings("deprecation")
	public static int getAge(String date) throws Exception {
		// Dates must be month/day/year, and a parse failure is thrown to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

		Date birthDate = sdf.parse(date);
		int year = birthDate.getYear();
		int month = birthDate.getMonth();
		int day = birthDate.getDate();


		Calendar dob = Calendar.getInstance();
		// Date.getYear counts from 1900, so 1900 is added back.
		dob.set((year + 1900), month, day);

		Calendar now = Calendar.getInstance();
		now.setTime(new Date());

		int age  = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

		// One year is taken off if this year's birthday is still ahead. Born 03/15/1990, on
		// 02/10/2024 this gives 34 - 1 = 33.
		if (now.get(Calendar.MONTH) - dob.get(Calendar.MONTH) < 0 || (now.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}
	
	public int getShots(){
		return Integer.parseInt(optString(UserStatic.shots));
	}
	
	public int getSex(){
	int gender;	
		// F looking for F gives lesbian, and F with anything else gives woman. Any other sex gives
		// gay when looking for M, and man otherwise, including when the fields are empty.
		if (optString(genere).equals("F")) {
			if (optString(gender_look_for).equals("F")) {
				gender = lesbian;
			}
			else{
				gender = woman;
			}			
		}
		else{
			if (optString(gender_look_for).equals("M")) {
				gender = gay;
			}
			else{
				gender = man;
			}
		}
        Log.i("USER_GENDER",""+gender);
		return gender;
	}

	public int getLookingFor(){
		int look_for = 0;
		// Man maps to woman and woman to man; gay and lesbian map to themselves.
		switch (getSex()) {
		case man:
			look_for = woman; 
			break;
		case woman:
			look_for = man;
			break;
		case gay:
			look_for = gay;
			break;
		case lesbian:
			look_for = lesbian;
			break;
		}
		return look_for;
	}
	
	public boolean lookWoman(){
		// Anything other than "M", including an empty value, counts as looking for women.
		return !optString(gender_look_for).equals("M");
	}
	
	public void saveInBackground(final TxListener txListener){
		HttpService.postJSON(User.updateUrl + "/" + optString(id), getData(), new JsonHttpCallBack(){
			@Override
			public void onError(Exception exception) {
				txListener.onError(exception);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					txListener.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					txListener.onError(e);
				}
			}			
			
		});
	}
	
	public void updatedInBackground(boolean onlyForOnBoarding, final TxListener txListener){
		// Body used when only the onboarding flag is sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("is_android", 1);
			jsonObject.put(User.onboarding_completed, optString(onboarding_completed));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A fresh empty User is used as a container, so only the listed fields are posted, not the
		// whole record.
		User user = new User(new JSONObject());

		if (!onlyForOnBoarding) {
			try {
				user.put(rangeMax, optString(rangeMax));
				user.put(rangeMin, optString(rangeMin));
				user.put(gender_look_for, optString(gender_look_for));
				user.put(messages_notification_enabled, optString(messages_notification_enabled));
				user.put(shots_notification_enabled, optString(shots_notification_enabled));
				user.put(cheers_notification_enabled, optString(cheers_notification_enabled));
				user.put(latitude, optString(latitude));
				user.put(longitude, optString(longitude));
				user.put(onboarding_completed, optString(onboarding_completed));
				// This is_android is put only in the full update body.
				user.put("is_android", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HttpService.postJSON(User.updateUrl + "/" + optString(id),
                (onlyForOnBoarding ? jsonObject: user.getData()), new JsonHttpCallBack(){
			@Override
			public void onError(Exception exception) {
				txListener.onError(exception);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					txListener.onSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					txListener.onError(e);
				}
			}			
			
		});
	}

    public void updateUser(JSONObject jsonObject, final TxListener txListener){
        HttpService.postJSON(User.updateUrl + "/" + optString(id),
                jsonObject, new JsonHttpCallBack(){
            @Override
            public void onError(Exception exception) {
                txListener.onError(exception);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    txListener.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    txListener.onError(e);
                }
            }

        });
    }
	
	public static void updateOwnLocation(final Activity self ){
		try {
			 // Used only to choose whether to poll; the thread below reads the last known location
			 // itself.
			 Location location = LocationService.getInstance(self).getLocation();
			if(location==null){
				location = LocationService.getInstance(self).getLastLocation();
			}  
			self.runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					ProgressDialogUtil.showProgressDialog(self, self.getResources().getString(R.string.update_data));
				}
			});

			new Thread(new Runnable() {
				@Override
				public void run() {
					double latitude = 0, longitude = 0;
					long i = 0;
					// Poll the last known location for up to 50 attempts
					while (latitude == 0 && i < 50) {

						Location location = LocationService.getInstance(self).getLastLocation();
						try {
							// With no location yet the attempt only waits.
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
						}
						i++;
					}
					
					self.runOnUiThread(new Runnable() {		
						@Override
						public void run() {
							ProgressDialogUtil.hideProgressDialog();
						}
					});
					
					// The current user is updated and saved only when a fix was found, and the
					// result of the save is ignored.
					if (latitude != 0) {
					try {	

						UserService.getCurrentUser(self).put(User.latitude, latitude);

						UserService.getCurrentUser(self).put(User.longitude, longitude);

						UserService.getCurrentUser(self).saveInBackground(new TxListener() {
							
							@Override
							public void onSuccess() {
							}
							
							@Override
							public void onError(Exception e) {
							}
						});
						
						 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}					
				}
			}).start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updatePositionsImagesInBackground(List<String> myPos, final TxListener txListener){

		try {
			JSONObject ob = new JSONObject();
			
			// String.valueOf turns the list into its text form, so ["5","9"] is sent as "[5, 9]".
			ob.put("images_ids", String.valueOf(myPos));
			HttpService.postJSON("update_pos_images", ob, new JsonArrayHttpCallBack() {	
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
			e.printStackTrace();
		}
	}

    public static String getLanguageDevice(){
        // Only ES, PT and EN are kept, and any other language, such as "fr", becomes "EN".
        String lang = Locale.getDefault().getLanguage().toUpperCase();

        if(!lang.equals("ES") && !lang.equals("PT") && !lang.equals("EN")){
            lang = "EN";
        }
        return lang;
    }
	public static String getGender_look_for() {
		// Returns the key name, not this user's value.
		return gender_look_for;
	}
}
