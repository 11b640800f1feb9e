/*
 * Keeps the in-memory list of people shown for a user's bar search with its paging state, and
 * keeps a separate "random" people list with its timers and buy page in SharedPreferences.
 * getPeopleInsideBarService first asks BarServices for site ids, then fetches page 1 of
 * common-interest users into the list, and on reset it chains getPeopleRandom, which fetches
 * nearby users and writes them and their metadata to the preferences. loadRandomCachePeople later
 * splices such a cached list onto the tail of the in-memory list. Every preference key ends with
 * the user id, an underscore and the looking-for value, so each user and choice has its own
 * entries. Clearing, filling or splicing the list raises updateAdapter so callers can tell a
 * redraw is due.
 */
package com.app.cingle.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.app.cingle.domain.User;
import com.app.cingle.util.JsonHttpCallBack;
import com.app.cingle.util.TxListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsideBarService {

    public boolean updatePeople = false;
    public boolean setGenderLookFor = false;
    /**
     * Raised whenever the list is cleared, filled or spliced; nothing in this class lowers it, so
     * the reader resets it through setUpdateAdapter.
     */
    private boolean updateAdapter = false;
    public boolean updateVip = false;

    private static InsideBarService instance;
    /**
     * The same list object is kept through every refresh and splice, so the reference returned by
     * getPeopleInsideBarService() sees later clears and additions.
     */
    private List<User> peopleInsideBarService = new ArrayList<>();

    /**
     * Paging values from the last common-interest response; currentPage is forced to 1 on every
     * search, so only the first page is requested here.
     */
    public int total= 0;
    public int lastPage = 0;
    public int currentPage = 0;
    public boolean hasMorePages = true;
    public boolean isLoadingPage = false;

    /**
     * Single preferences file shared by every cache entry below; each prefix gets the user id, an
     * underscore and the looking-for value appended.
     */
    private static final String PEOPLE_CONTAINER = "peopleInsideBarService";
    private static final String PEOPLE_RANDOM = "people_random_";
    private static final String MORE_PEOPLE_RANDOM = "more_people_random_";
    private static final String CLICK_PEOPLE_RANDOM = "click_people_random_";
    private static final String TYPE_LOOKING_FOR = "type_looking_for";
    private static final String IS_FIRST_TIME_DAY = "is_first_time_day_";
    private static final String CURRENT_PAGE_RANDOM_BUY = "current_page_random_buy_";

    public boolean isUpdateAdapter() {
        return updateAdapter;
    }

    public void setUpdateAdapter(boolean updateAdapter) {
        this.updateAdapter = updateAdapter;
    }

    public List<User> getPeopleInsideBarService() {
        return peopleInsideBarService;
    }

    public void clearPeopleInsideBarService() {
        peopleInsideBarService.clear();
        updateAdapter = true;
    }

    public void addPeopleInsideBarService(User bar) {
        peopleInsideBarService.add(bar);
        updateAdapter = true;
    }

    public boolean peopleIsEmpty() {
        return peopleInsideBarService.isEmpty();
    }

    public int peopleSize() {
        return peopleInsideBarService.size();
    }

    /**
     * Builds the shared instance on first call; reset() drops it, so the next call starts with an
     * empty list and default paging values.
     */
    public static InsideBarService getInstance(){
        if(instance == null){
            instance=new InsideBarService();
        }
        return instance;
    }

    public InsideBarService(){};
    public static void reset(){
        instance=null;
    }

    /**
     * Recomputes each listed user's shot-send state against the current user's id; a failure on
     * one user is printed and the loop moves on to the next.
     */
    public void updateUsers(final Activity self){

        for (int i = 0; i < peopleInsideBarService.size(); i++){
            try {
                if(!peopleInsideBarService.isEmpty())
                peopleInsideBarService.get(i).updateShotSend(UserService.getCurrentUser(self).optString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads page 1 of users sharing interests with the given id. The request waits for
     * BarServices.searchNumberInterestedBar so its sitesId can be sent, and a failure there ends
     * the call through onError. isLoadingPage stays true until a terminal callback below, and each
     * one clears it before notifying the listener.
     */
    public void getPeopleInsideBarService(final Activity self, final String id, final int looking_for, String sites_id, JSONObject sites_id1, final boolean reset, final boolean isPay, final TxListener txListenerGetPeopleInsideBarService) {
        isLoadingPage = true;
        /// AQUI SE DEBE CARGAR LA CANTIDAD DE LUGARES ANTES DE PROCEDER A EJECUTAR LA PETICION O BUSQUEDA DE USUARIOS
        currentPage = 1;
        final String page = currentPage+"";
        BarServices.getInstance().searchNumberInterestedBar(sites_id, id, "", new TxListener() {
            @Override
            public void onSuccess() {
                // Read inside the success callback, after the bar search has completed.
                final String sites= BarServices.getInstance().sitesId.toString();
                final String loc=UserService.getCurrentUser(self).getLocationForFind(self);
                Log.i("user_close", "user_common_interest/"+id+"?sites="+ sites+"&page="+page+"" + "&looking_for="+looking_for+"&"+loc);
                HttpService.getJSON("user_common_interest/" + id + "?sites="+ sites+"&page="+page+"" + "&looking_for="+looking_for+"&"+loc,"",new JsonHttpCallBack() {
                    @Override
                    public void onError(Exception e) {
                        isLoadingPage = false;
                        txListenerGetPeopleInsideBarService.onError(e);
                    }

                    @Override
                    public void onSuccess(JSONObject data) {

                        try {

                            if(data != null) {

                                // A non-null response replaces the list outright, so results do
                                // not pile up across searches.
                                peopleInsideBarService.clear();
                                updateAdapter = true;

                                total = data.optInt("total");
                                lastPage = data.optInt("lastPage");
                                int currPage = data.optInt("currentPage");

                                JSONArray array = data.getJSONArray("items");
                                // More pages exist only if this page had items and is not the
                                // last; for example currentPage 2 with lastPage 2 gives false even
                                // with ten items.
                                hasMorePages = (array.length() > 0);
                                if (currPage == lastPage) hasMorePages = false;
                                List<User> _peopleInsideBarService = peopleInsideBarService;

                                for (int i = 0; i < array.length(); i++) {
                                    _peopleInsideBarService.add(new User(array.getJSONObject(i)));
                                    try {
                                        // Each new user gets its shot-send state computed against
                                        // the searched id as it is added; a failure is printed and
                                        // does not stop the loop.
                                        if(!_peopleInsideBarService.isEmpty()) _peopleInsideBarService.get(_peopleInsideBarService.size() - 1).updateShotSend(id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                peopleInsideBarService = _peopleInsideBarService;
                                updateAdapter = true;

                            }else if(reset){
                                peopleInsideBarService.clear();
                                updateAdapter = true;
                            }

                            // On reset the random list is refreshed too, and the listener hears
                            // back only from that chained call.
                            if(reset)
                            getPeopleRandom(self, id, looking_for,isPay,new TxListener() {
                                @Override
                                public void onSuccess() {
                                    isLoadingPage = false;
                                    txListenerGetPeopleInsideBarService.onSuccess();
                                }

                                @Override
                                public void onError(Exception e) {
                                    isLoadingPage = false;
                                    txListenerGetPeopleInsideBarService.onError(e);
                                }
                            });

                        } catch (Exception e) {
                            // A parse failure reports an error and returns, so the success notice
                            // below is not sent as well; the list may already be cleared or partly
                            // filled by then.
                            e.printStackTrace();
                            isLoadingPage = false;
                            txListenerGetPeopleInsideBarService.onError(e);
                            return;
                        }
                        // Without reset the caller is told right away. On a reset the
                        // getPeopleRandom callback reports completion.
                        if(!reset) {
                            isLoadingPage = false;
                            txListenerGetPeopleInsideBarService.onSuccess();
                        }
                    }
                });
            }
            @Override
            public void onError(Exception e) {
                isLoadingPage = false;
                txListenerGetPeopleInsideBarService.onError(e);
            }
        });
    }

    /**
     * Fetches nearby users and stores them in the random cache for the given looking-for value,
     * leaving the in-memory list alone. Paying or VIP users also send the stored buy page, which
     * reads as 1 when none is saved.
     */
    public void getPeopleRandom(final Activity self, final String id, int looking_for,boolean isPay,final TxListener txListener) {

        String loc=UserService.getCurrentUser(self).getLocationForFind(self);

        boolean vip= UserService.getVip(self);

        if (isPay || vip) {
            loc = loc + "&buy=" + getPageMorePeopleBuy(self);
        }

        Log.i("user_close", "user_close/"+id+"?looking_for="+looking_for+"&"+loc);
        HttpService.getJSON("user_close/"+id+"?looking_for="+looking_for+"&"+loc,"",new JsonHttpCallBack() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                txListener.onError(e);
            }

            @Override
            public void onSuccess(JSONObject data) {

                if (data != null) {
                    try {
                        // morePeople is true only for the number 1; a missing field reads as 0 and
                        // so as false.
                        boolean morePeople = (data.optInt("morePeople") == 1) ? true : false;
                        JSONArray array = data.getJSONArray("items");

                        ArrayList<User> people = new ArrayList<>();
                        int pageMorePeople = 1;

                        // A paid request appends to the cached random list and moves the buy page
                        // on, e.g. stored page 2 with morePeople becomes 3, and without more
                        // people it falls back to 1. Other requests start a fresh list stored with
                        // page 1.
                        if(isPay) {
                            people = getRandomCachePeople(self);
                            pageMorePeople = morePeople ? getPageMorePeopleBuy(self) + 1 : 1;
                        }

                        for (int i = 0; i < array.length(); i++) {
                            User user = new User(array.getJSONObject(i));
                            // Marks the user as part of the random block; loadRandomCachePeople
                            // looks for this flag to find where that block starts.
                            user.put("is_edit_user_cache", true);
                            people.add(user);
                            try {
                              if(!people.isEmpty()) people.get(people.size() - 1).updateShotSend(id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // All four entries are keyed by the looking_for argument, while the
                        // readers use the current user's getLookingFor(); the two must match for
                        // the reads to find them.
                        saveInCacheMorePeopleRandom(self,morePeople,looking_for);
                        saveInCacheArrayPeopleRandom(self,people,looking_for);
                        saveInCacheSearchPeopleRandom(self,looking_for);
                        saveInCacheCountPageMorePeopleBuy(self,pageMorePeople,looking_for);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached after a null response or a caught parse error as well, so onSuccess runs
                // on all three outcomes.
                txListener.onSuccess();

            }
        });

    }

    /**
     * Returns true when nothing is stored yet or the current time is past the stored expiry.
     * saveInCacheSearchPeopleRandom stores now plus four hours, so a search saved at 10:00 makes
     * this true again after 14:00.
     */
    public boolean isSearchFirstTimePeopleRandom(Context c){
        SharedPreferences preferences = c.getSharedPreferences(PEOPLE_CONTAINER, Context.MODE_PRIVATE);
        long firstTimeDay = preferences.getLong(IS_FIRST_TIME_DAY + UserService.getCurrentUser(c).optString("id")+"_"+UserService.getCurrentUser(c).getLookingFor(),0);
        if(firstTimeDay>0){
            return isSameDay(firstTimeDay);
        }else{
            return true;
        }
    }

    /**
     * Same check against the click expiry written by saveInCacheClickRandom; no click saved yet
     * counts as true.
     */
    public boolean isClickPeopleRandom(Context c){
        long clickRandom =  c.getSharedPreferences(PEOPLE_CONTAINER, Context.MODE_PRIVATE).getLong(CLICK_PEOPLE_RANDOM+UserService.getCurrentUser(c).optString("id")+"_"+UserService.getCurrentUser(c).getLookingFor(),0);
        if(clickRandom>0){
            return isSameDay(clickRandom);
        }else{
            return true;
        }
    }

    /**
     * Raw stored click expiry in milliseconds, or 0 when none was saved.
     */
    public Long getClickRamdomTime(Context c){
        long clickRandom =  c.getSharedPreferences(PEOPLE_CONTAINER, Context.MODE_PRIVATE).getLong(CLICK_PEOPLE_RANDOM+UserService.getCurrentUser(c).optString("id")+"_"+UserService.getCurrentUser(c).getLookingFor(),0);
        return  clickRandom;
    }

    /**
     * Last morePeople value saved by getPeopleRandom, false before any save.
     */
    public boolean isMorePeopleRandom(Context c){
        return c.getSharedPreferences(PEOPLE_CONTAINER, Context.MODE_PRIVATE).getBoolean(MORE_PEOPLE_RANDOM+UserService.getCurrentUser(c).optString("id")+"_"+UserService.getCurrentUser(c).getLookingFor(),false);
    }

    /**
     * True only once the current time is strictly after the given millisecond value; equal times
     * give false.
     */
    public boolean isSameDay(long expired){
        Calendar now = Calendar.getInstance();
        long timeNow = now.getTimeInMillis();
        return (timeNow>expired);
    }



    /**
     * Current time shifted four hours ahead, used as the expiry for the search and click
     * timestamps.
     */
    public Calendar getHourCalendar(){
        Calendar c= Calendar.getInstance();
        int hours=4;
        c.add(Calendar.HOUR_OF_DAY,hours);
        return c;
    }


    /**
     * Rebuilds the cached random list from its stored JSON text. If that text does not parse as a
     * JSON array, the error is printed and an empty list is returned; an element that fails to
     * parse is added as null, keeping the other entries in place.
     */
    public ArrayList<User> getRandomCachePeople(Context c){
        SharedPreferences mPrefs = c.getSharedPreferences(PEOPLE_CONTAINER, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<User>>() {}.getType();
        String json = mPrefs.getString(PEOPLE_RANDOM+UserService.getCurrentUser(c).optString("id")+"_"+UserService.getCurrentUser(c).getLookingFor(), "");

        ArrayList<User> people=new ArrayList<>();
        JSONArray jsonArray=null;
        try{
            jsonArray=new JSONArray(json);
            for(int i=0;i<jsonArray.length();i++){
                User user=null;
                try {
                    user=new User(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                people.add(user);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return people;
    }

    /**
     * Splices the given users in as the random block at the end of the list, in place. Example:
     * [A, B, R1, R2] where R1 and R2 carry is_edit_user_cache, given [R3, R4], becomes [A, B, R3,
     * R4].
     */
    public void loadRandomCachePeople(ArrayList<User> people){

        List<User> tmp = peopleInsideBarService;
        int positionLastUser = tmp.size() - 1;

        // A trailing entry with an empty or "-1" id is removed first, so it does not end up in
        // front of the new block.
        if(positionLastUser >= 0){
            if(tmp.get(positionLastUser).optString("id").equals("") || tmp.get(positionLastUser).optString("id").equals("-1")){
                tmp.remove(positionLastUser);
            }
        }

        List<User> usersTmp = new ArrayList<>();
        for (User user: tmp) {
            // Copies only up to the first marked user; everything after it is discarded, including
            // any unmarked users that followed.
            if(user.optBoolean("is_edit_user_cache",false)) break;
            usersTmp.add(user);
        }

        // The same list object is cleared and refilled, so holders of the earlier reference see
        // the new contents.
        tmp.clear();
        tmp.addAll(usersTmp);
        tmp.addAll(people);
        peopleInsideBarService = tmp;
        updateAdapter = true;

    }

    public void saveInCacheClickRandom(Context c,int looking){
        SharedPreferences peopleRandomSettings = c.getSharedPreferences(PEOPLE_CONTAINER,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = peopleRandomSettings.edit();
        editor.putLong(CLICK_PEOPLE_RANDOM+UserService.getCurrentUser(c).optString("id")+"_"+looking,getHourCalendar().getTimeInMillis());
        editor.apply();
    }

    public void saveInCacheSearchPeopleRandom(Context c, int looking){
        SharedPreferences peopleRandomSettings = c.getSharedPreferences(PEOPLE_CONTAINER,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = peopleRandomSettings.edit();
        editor.putLong(IS_FIRST_TIME_DAY+UserService.getCurrentUser(c).optString("id")+"_"+looking,getHourCalendar().getTimeInMillis());
        editor.apply();
    }

    public void saveInCacheMorePeopleRandom(Context c,boolean more,int looking){
        SharedPreferences peopleRandomSettings = c.getSharedPreferences(PEOPLE_CONTAINER,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = peopleRandomSettings.edit();
        editor.putBoolean(MORE_PEOPLE_RANDOM+UserService.getCurrentUser(c).optString("id")+"_"+looking,more);
        editor.apply();
    }

    /**
     * Stores the list's toString() text; getRandomCachePeople reads it back as a JSONArray, so
     * each User's toString must yield a JSON object.
     */
    public void saveInCacheArrayPeopleRandom(Context c,ArrayList<User> people,int looking){

        SharedPreferences peopleRandomSettings = c.getSharedPreferences(PEOPLE_CONTAINER,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = peopleRandomSettings.edit();
        Gson gson = new Gson();

        String json = people.toString();

        editor.putString(PEOPLE_RANDOM+UserService.getCurrentUser(c).optString("id")+"_"+looking, json);
        editor.apply();
    }


    /**
     * Edits the cached random copy, not the in-memory list: a shot replaces the user's shot-send
     * value and sets shotSedType to 0, otherwise hasLike flips. Only the first user with a
     * matching id changes, and nothing is written when no id matches.
     */
    public void updateInfoUser(Context c, String id_user, boolean shot){

        ArrayList<User> users = getRandomCachePeople(c);

        boolean updateUser = false;
        for(User u : users){
            if(u.optString("id").equals(id_user)){
                updateUser = true;
                try {
                    // The shot value becomes a one-element array holding {"estado":"0"}.
                    if(shot == true){
                        JSONObject objShot = new JSONObject();
                        objShot.put("estado","0");
                        String[] tmpShotSend = { objShot.toString()};
                        u.shotSedType = 0;
                        u.put(User.shotSend, new JSONArray(Arrays.toString(tmpShotSend)));
                    }else{
                        boolean hasLike = u.optBoolean("hasLike");
                        if(!hasLike) hasLike = true;
                        else hasLike = false;
                        u.put("hasLike",hasLike);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if(updateUser){
            saveInCacheArrayPeopleRandom(c,users,UserService.getCurrentUser(c).getLookingFor());
            updateAdapter = true;
        }

    }

    /**
     * Edits the matching user in the in-memory list, setting hasLike to the given value rather
     * than flipping it, then writes the whole list, not just its random block, to the random
     * cache. The copy taken above holds the same User objects, so it carries the edit.
     * updateAdapter is left unchanged here.
     */
    public void updateInfoUser2(Context c, String id_user, boolean shot, boolean hasLike){

        List<User> users = new ArrayList<>(peopleInsideBarService);

        boolean updateUser = false;
        for(User u : peopleInsideBarService){
            if(u.optString("id").equals(id_user)){
                updateUser = true;
                try {
                    if(shot == true){
                        JSONObject objShot = new JSONObject();
                        objShot.put("estado","0");
                        String[] tmpShotSend = { objShot.toString()};
                        u.shotSedType = 0;
                        u.put(User.shotSend, new JSONArray(Arrays.toString(tmpShotSend)));
                    }else{
                        u.put("hasLike",hasLike);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        if(updateUser){
            saveInCacheArrayPeopleRandom(c,new ArrayList<>(users),UserService.getCurrentUser(c).getLookingFor());
        }

    }

    public void saveInCacheCountPageMorePeopleBuy(Context c,int count,int looking){
        SharedPreferences peopleRandomSettings = c.getSharedPreferences(PEOPLE_CONTAINER,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = peopleRandomSettings.edit();
        editor.putInt(CURRENT_PAGE_RANDOM_BUY+UserService.getCurrentUser(c).optString("id")+"_"+looking,count);
        editor.apply();
    }

    /**
     * Buy page for the current user and looking-for value, 1 when none is stored.
     */
    public int getPageMorePeopleBuy(Context c){
        int page = c.getSharedPreferences(PEOPLE_CONTAINER, Context.MODE_PRIVATE).getInt(CURRENT_PAGE_RANDOM_BUY+UserService.getCurrentUser(c).optString("id")+"_"+UserService.getCurrentUser(c).getLookingFor(), 1);
        return page;
    }
    /**
     * Drops the first cached random user with the given id and saves the rest; the in-memory list
     * is untouched, and nothing is written when the cache is empty or has no match.
     */
    public void removeUserReported(Context c,String id){

        ArrayList<User> users = getRandomCachePeople(c);
        if(users.size() > 0){

            boolean removeUser = false;
            int remov = 0;
            for (int i = 0; i < users.size() ; i++) {
                if(users.get(i).optString("id").equals(id)) {
                    removeUser = true;
                    remov = i;
                    break;
                }
            }

            if(removeUser){
                users.remove(remov);
                saveInCacheArrayPeopleRandom(c,users,UserService.getCurrentUser(c).getLookingFor());
            }

        }

    }
}
