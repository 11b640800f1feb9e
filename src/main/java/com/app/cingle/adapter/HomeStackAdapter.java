package com.app.cingle.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cingle.R;
import com.app.cingle.activity.Home;
import com.app.cingle.domain.User;
import com.app.cingle.pay.ItemSeeMorePeople;
import com.app.cingle.service.InsideBarService;
import com.app.cingle.service.ShotService;
import com.app.cingle.service.UserService;
import com.app.cingle.util.ImageUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cards of the people stack on Home. A card shows the person's first photo, name and age, and one
 * button: it opens the chat once there are cheers or an accepted shot, otherwise it sends a shot.
 * After the people, a last card (id "-1") offers more people nearby. The adapter shows the people
 * list itself, so card positions are the indexes Home and ShotService read.
 */
public class HomeStackAdapter extends ArrayAdapter<User> {

    private static final String MORE_PEOPLE_ID = "-1";

    private final Home home;

    public HomeStackAdapter(Home home, List<User> people, Context context) {
        super(context, 0, withMoreCard(people));
        this.home = home;
    }

    /**
     * The more-people card is the placeholder that InsideBarService drops from the end of the
     * people list before merging random people, and that Home's shot code skips; it is put back
     * here each time the stack is rebuilt.
     */
    private static List<User> withMoreCard(List<User> people) {
        if (!people.isEmpty() && !isPlaceholder(people.get(people.size() - 1))) {
            User more = new User(new JSONObject());
            try {
                more.put("id", MORE_PEOPLE_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            people.add(more);
        }
        return people;
    }

    private static boolean isPlaceholder(User user) {
        return user == null || user.optString("id").equals("") || user.optString("id").equals(MORE_PEOPLE_ID);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View card = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_stack_card, parent, false);
        User person = getItem(position);

        SimpleDraweeView photo = (SimpleDraweeView) card.findViewById(R.id.item_home_stack_photo);
        View personPanel = card.findViewById(R.id.item_home_stack_person);
        View morePanel = card.findViewById(R.id.item_home_stack_more);

        if (isPlaceholder(person)) {
            personPanel.setVisibility(View.GONE);
            morePanel.setVisibility(View.VISIBLE);
            photo.setImageURI((Uri) null);
            card.findViewById(R.id.item_home_stack_more_button).setOnClickListener(v -> seeMorePeople());
            return card;
        }
        personPanel.setVisibility(View.VISIBLE);
        morePanel.setVisibility(View.GONE);

        String picture = firstPhoto(person);
        photo.setImageURI(picture.isEmpty() ? null : Uri.parse(ImageUtils.getMediumImage(picture)));

        String age = person.optString(User.age);
        ((TextView) card.findViewById(R.id.item_home_stack_name))
                .setText(person.getName(getContext()) + (age.isEmpty() ? "" : ", " + age));

        boolean chat = canChat(person);
        ImageView shot = (ImageView) card.findViewById(R.id.activity_insidebar_shot_image);
        shot.setBackgroundResource(chat ? R.drawable.button_send_chat
                : person.shotSedType == 0 ? R.drawable.icon_ending : R.drawable.button_send_shot);
        ((TextView) card.findViewById(R.id.item_home_stack_shot_label))
                .setText(chat ? R.string.home_card_chat : R.string.home_card_shot);

        shot.setOnClickListener(null);
        if (chat) {
            // Home wires the button itself: with cheers or an accepted shot it opens the chat.
            home.sendShot(shot, position, person);
        } else {
            shot.setOnClickListener(v -> {
                ShotService.selectedPage = position;
                ShotService.selectedPage2 = position;
                home.cardShotClick(position, false);
            });
        }
        return card;
    }

    private String firstPhoto(User person) {
        try {
            if (person.photoList != null && !person.photoList.isEmpty()) {
                return person.getPhotoStringList().get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return person.optString(User.photo);
    }

    /**
     * Same rule as Home.sendShot: cheers, or a first shot with estado "1" (not read for people
     * from the random cache).
     */
    private boolean canChat(User person) {
        if (person.optBoolean("hasCheers")) {
            return true;
        }
        if (!person.optBoolean("is_edit_user_cache", false)) {
            JSONArray shots = person.optJSONArray(User.shotSend);
            if (shots != null && shots.length() > 0 && shots.optJSONObject(0) != null) {
                return shots.optJSONObject(0).optString("estado").equals("1");
            }
        }
        return false;
    }

    /**
     * Like the people tab's empty-state button: free once the 4-hour wait is over, otherwise
     * bought.
     */
    private void seeMorePeople() {
        InsideBarService service = InsideBarService.getInstance();
        if (service.isClickPeopleRandom(home)) {
            service.saveInCacheClickRandom(home, UserService.getCurrentUser(home).getLookingFor());
            Home.getPeopleHome(true, false);
        } else {
            home.buyItem(ItemSeeMorePeople.SKU);
        }
    }
}
