/*
 * Shows each kid from a Realm collection with a switch for pickup notifications. getView builds
 * every row new, tags the switch with its Kid, and enables the switch only when the kid has at
 * least one toy that Toy.Model.isGen2 accepts. The shared listener sends the user's choice with
 * ToymailApi2.setNotificationPickup. On success it stores the value on the kid in a Realm
 * transaction; on failure it flips the switch back and shows a network error toast.
 */
package com.calmemex.toymail.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.api.ToymailApi2;
import com.calmemex.toymail.api.support.Responses;
import com.calmemex.toymail.api.support.ToymailApiCallback;
import com.calmemex.toymail.api.support.ToymailApiException;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.Toy;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.animation.AvatarTransform;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class KidsNotifyAdapter extends RealmBaseAdapter<Kid> {

    private Context context;

    public KidsNotifyAdapter(Context context, OrderedRealmCollection<Kid> data) {
        super(data);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Every call builds a new view and holder in place of convertView, so nothing from an
        // earlier row carries over and no holder is kept as a tag.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_profile_list_item_kid, parent, false);

        holder = new ViewHolder();

        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
        holder.enabledSwitch = (Switch) convertView.findViewById(R.id.enabled_switch);
        // The listener is attached before the setChecked calls below, so binding reaches it. It
        // ignores those calls because the switch is not pressed.
        holder.enabledSwitch.setOnCheckedChangeListener(checkedChangeListener);
        holder.nameView.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        Kid kid = getItem(position);

        holder.nameView.setText(kid.getName());
        // The tag is the Kid object itself, so the listener acts on the kid shown in this row.
        holder.enabledSwitch.setTag(kid);

        int px = context.getResources().getDimensionPixelOffset(R.dimen.profile_kid_image_size);

        // The avatar loads at a square px by px size, is cropped to the centre and passed through
        // AvatarTransform. A placeholder shows while it loads.
        Picasso.with(context).load(kid.getPhoto())
                .resize(px, px)
                .transform(new AvatarTransform())
                .placeholder(R.drawable.avatar_loading)
                .centerCrop()
                .into(holder.iconView);

        // The scan ends at the first Gen2 toy, and the switch then shows the stored notifyOnPickup
        // value. For example, a kid with toys [non-Gen2, Gen2] gets an enabled switch that is
        // checked only if isNotifyOnPickup is true.
        for (Toy toy : kid.getToys()) {
            if (Toy.Model.isGen2(toy.getModel())) {
                holder.enabledSwitch.setEnabled(true);
                holder.enabledSwitch.setChecked(kid.isNotifyOnPickup());
                return convertView;
            }
        }

        // no Gen2 toys, disable switch
        holder.enabledSwitch.setChecked(false);
        holder.enabledSwitch.setEnabled(false);

        return convertView;
    }

    private class ViewHolder {

        TextView nameView;
        ImageView iconView;
        Switch enabledSwitch;

    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            if (compoundButton.isPressed()) {
                // Blocks further clicks on this switch until the request returns.
                compoundButton.setClickable(false);
                final Kid kid = (Kid) compoundButton.getTag();
                ToymailApi2.setNotificationPickup(kid, isChecked, new ToymailApiCallback() {
                    @Override
                    public void onApiSuccess(Object object) {
                        Responses.Ok ok = (Responses.Ok) object;
                        // Kept on the kid, which getView reads when the row is drawn again.
                        if (kid.isValid()) {
                            // Realm writes must run between beginTransaction and
                            // commitTransaction. The isValid check skips the write if the kid has
                            // been removed from Realm in the meantime.
                            Toymail.realm.beginTransaction();
                            kid.setNotifyOnPickup(isChecked);
                            Toymail.realm.commitTransaction();
                        }
                        compoundButton.setClickable(true);
                    }

                    @Override
                    public void onApiFailure(ToymailApiException exception) {
                        compoundButton.setClickable(true);
                        // The flip back happens after the press, so the isPressed check ignores it
                        // and no second request is sent.
                        compoundButton.setChecked(!isChecked);
                        Toast.makeText(compoundButton.getContext(), R.string.networkErrorShort, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    };

}
