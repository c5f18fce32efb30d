/*
 * Lists kids from a Realm collection as rows with a name and avatar. When the constructor flag is
 * set, one extra row built from the add kid layout follows them. The flag decides the row count,
 * the view type count and which position holds the extra row. getView picks its branch from the
 * view type, and kid rows carry the kid id as a tag on the row view.
 */
package com.calmemex.toymail.settings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.util.FontsHolder;
import com.calmemex.toymail.util.UiHelper;

import io.realm.OrderedRealmCollection;
import io.realm.RealmBaseAdapter;

public class KidsRealmAdapter extends RealmBaseAdapter<Kid> {

    private Context context;
    private boolean showAddButton;

    public KidsRealmAdapter(Context context, OrderedRealmCollection<Kid> data, boolean showAddButton) {
        super(data);
        this.showAddButton = showAddButton;
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // With the extra row off there is one type, so no row is ever typed 1.
        return showAddButton ? 2 : 1;
    }

    @Override
    public int getCount() {
        // For example, 3 kids with the flag set give 4 rows at positions 0 to 3, and
        // getItemViewType returns 1 only for position 3.
        return showAddButton ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // the extra last row is the "add kid" item
        return showAddButton && position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 1 rows never call getItem, since the extra position has no kid in the collection.
        switch (getItemViewType(position)) {
            case 0: {
                ViewHolder holder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_kids_list_item, parent, false);
                    holder = new ViewHolder();
                    holder.nameView = (TextView) convertView.findViewById(R.id.my_kids_list_item_name);
                    holder.nameView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
                    holder.iconView = (ImageView) convertView.findViewById(R.id.my_kids_list_item_icon);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                Kid kid = getItem(position);
                // A null or invalid kid leaves a recycled row with its previous text, avatar and
                // id tag.
                if (kid != null && kid.isValid()) {
                    holder.nameView.setText(kid.getName());

                    int px = context.getResources().getDimensionPixelOffset(R.dimen.my_kids_avatar_image_size);
                    UiHelper.loadAvatar(context, kid.getPhoto(), px, holder.iconView);

                    // Stored under its own key, apart from the holder stored with setTag(holder),
                    // so both tags exist together on the row.
                    convertView.setTag(R.id.keyMyKidsItemId, kid.getId());
                }
                break;
            }

            case 1: {
                // The extra row has nothing to bind, so a recycled type 1 view is returned as it
                // is.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_kid_list_item, parent, false);
                    TextView nameView = (TextView) convertView.findViewById(R.id.my_kids_list_item_name);
                    nameView.setTypeface(FontsHolder.Fonts.getMediumTypeface());
                }
                break;
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        ImageView iconView;
    }
}
