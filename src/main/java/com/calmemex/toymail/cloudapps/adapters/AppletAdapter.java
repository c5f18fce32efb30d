/*
 * Fills a RecyclerView with applet cards for one category: setCategory swaps in a fixed list of
 * CloudApplet ids and refreshes, and each bind styles its card from a string array resource whose
 * name is derived from the applet id. The lookup goes by reflection over the generated R.array
 * class, so adding an applet means adding both its id in setCategory and an array with the
 * matching name. Taps on a card are forwarded to the AppletToggleListener with the applet and its
 * isToManaged flag.
 */
package com.calmemex.toymail.cloudapps.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.model.CloudApplet;
import com.calmemex.toymail.model.CloudCategory;
import com.calmemex.toymail.util.FontsHolder;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class AppletAdapter extends RecyclerView.Adapter {
    private Context context;
    private AppletToggleListener listener;
    /**
     * Stays unset until setCategory runs, so setCategory must be called before the RecyclerView
     * asks for getItemCount or binds a row.
     */
    private List<CloudApplet> applets;

    @Override
    public AppletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppletViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppletViewHolder appletHolder = (AppletViewHolder) holder;

        bindApplet(appletHolder, position);
    }

    public AppletAdapter(Context context, AppletToggleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AppletViewHolder createAppletViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, as RecyclerView attaches the view itself; viewType is
        // not used since every row shares one layout.
        View view = LayoutInflater.from(context).inflate(R.layout.applet_default, parent, false);

        return new AppletViewHolder(view);
    }

    public void bindApplet(AppletViewHolder holder, int position) {
        holder.bind(applets.get(position));
    }

    @Override
    public int getItemCount() {
        return applets.size();
    }

    public class AppletViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView messageView;
        TextView dotsView;
        TextView turnOnView;
        CardView cardView;
        ImageView freeImage;
        ImageView talkieImage;
        LinearLayout bottomLayout;
        LinearLayout ovalLayout;

        /**
         * Reset and reread in applyAppletStyle each time a matching array is found.
         */
        boolean isFree = false;
        private int freeDefaultVisibility;
        private CharSequence turnOnDefaultText;

        public AppletViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.text_title);
            messageView = (TextView) itemView.findViewById(R.id.text_message);
            dotsView = (TextView) itemView.findViewById(R.id.dots);
            turnOnView = (TextView) itemView.findViewById(R.id.turn_on);
            cardView = (CardView) itemView.findViewById(R.id.applet_card_view);
            talkieImage = (ImageView) itemView.findViewById(R.id.imgv_talkie);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottom);
            ovalLayout = (LinearLayout) itemView.findViewById(R.id.oval_layout);
            freeImage = (ImageView) itemView.findViewById(R.id.imgv_free);
            // The layout's initial visibility and text are captured once so a recycled holder can
            // be restored to them when a later applet is not free or not managed.
            freeDefaultVisibility = freeImage.getVisibility();
            turnOnDefaultText = turnOnView.getText();
        }

        public void bind(final CloudApplet applet) {
            titleView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            messageView.setTypeface(FontsHolder.Fonts.getRegularTypeface());
            dotsView.setTypeface(FontsHolder.Fonts.getBlackTypeface());
            turnOnView.setTypeface(FontsHolder.Fonts.getRegularTypeface());

            cardView.setPreventCornerOverlap(false);

            // The lambda reads isToManaged at tap time, not at bind time, so the listener sees the
            // applet's flag as it is when the card is tapped.
            cardView.setOnClickListener(v -> listener.onAppletToggled(applet, applet.isToManaged));
            applyAppletStyle(applet);
        }

        // Reads title, message, image, colors and free flag from the applet's typed array resource
        private void applyAppletStyle(CloudApplet applet) {
            Class<R.array> c = R.array.class;
            // Java identifiers cannot hold dashes, so "cloud-app-shake" becomes "cloud_app_shake"
            // before the field lookup on R.array.
            String resourceName = applet.applet.replaceAll("-", "_");
            int id = findResourceId(resourceName, c);
            // When no array matches, the card keeps whatever text, colors and image the holder
            // already shows.
            if (id != -1) {
                TypedArray a = context.getResources().obtainTypedArray(id);
                String color1 = "";
                String color2 = "";
                int talkieRes = 0;
                String title = "";
                String message = "";
                isFree = false;
                // Entries are read by position: 0 title, 1 message, 2 image resource, 3 card
                // color, 4 tint color, 5 free flag; an array shorter than six leaves the later
                // values at their defaults, and extra entries are ignored.
                for (int i = 0; i < a.length(); i++) {
                    if (i == 0) {
                        title = a.getString(i);
                    } else if (i == 1) {
                        message = a.getString(i);
                    } else if (i == 2) {
                        talkieRes = a.getResourceId(i, 0);
                    } else if (i == 3) {
                        // Masking with 0xFFFFFF drops the alpha byte so Color.parseColor gets a
                        // six-digit string; a color of 0xFF3366CC becomes "#3366CC".
                        color1 = String.format("#%06X", (0xFFFFFF & a.getColor(i, 0)));
                    } else if (i == 4) {
                        color2 = String.format("#%06X", (0xFFFFFF & a.getColor(i, 0)));
                    } else if (i == 5) {
                        isFree = a.getBoolean(i, false);
                    }
                }
                // Managed applets show the manage label; others get the text captured from the
                // layout, since a recycled holder may still show the manage label.
                if (applet.isToManaged) {
                    turnOnView.setText(R.string.applet_manage);
                } else {
                    turnOnView.setText(turnOnDefaultText);
                }
                // Null strings from the array are replaced with empty text before reaching the
                // views.
                applyViews(color1, color2, talkieRes, (title == null ? "" : title), (message == null ? "" : message), isFree);
                // recycle returns the TypedArray to the system pool and must come after the last
                // read from it.
                a.recycle();
            }
        }

        private void applyViews(String cardColor, String tintColor, int imgResId, String title, String message, boolean isFree) {
            cardView.setCardBackgroundColor(Color.parseColor(cardColor));
            talkieImage.setImageDrawable(ContextCompat.getDrawable(context, imgResId));

            titleView.setText(title);
            messageView.setText(message);

            // A non-free applet restores the captured layout visibility rather than hiding the
            // image, so the layout decides how a non-free card looks.
            if (isFree) freeImage.setVisibility(View.VISIBLE);
            else freeImage.setVisibility(freeDefaultVisibility);

            // mutate gives this view its own drawable state, so tinting one card does not recolor
            // other views that share the same background resource.
            Drawable background = (Drawable) bottomLayout.getBackground().mutate();
            tintDrawable(background, Color.parseColor(tintColor));

            background = (Drawable) ovalLayout.getBackground().mutate();
            tintDrawable(background, Color.parseColor(tintColor));
        }

        /**
         * Only shape, gradient and plain color drawables are recolored; any other background type
         * is left as it is.
         */
        private void tintDrawable(Drawable drawable, int tintColor) {
            if (drawable instanceof ShapeDrawable)
                ((ShapeDrawable) drawable).getPaint().setColor(tintColor);
            else if (drawable instanceof GradientDrawable)
                ((GradientDrawable) drawable).setColor(tintColor);
            else if (drawable instanceof ColorDrawable)
                ((ColorDrawable) drawable).setColor(tintColor);
        }

        // Returns the value of the static field with the given name, or -1 if it can't be read
        private int findResourceId(String value, Class<?> c) {
            int result = -1;
            try {
                Field f = c.getDeclaredField(value);
                // The field is static, so the object passed to getInt is ignored; any reflection
                // failure, such as a missing name, is swallowed and leaves -1.
                result = f.getInt(f);
            } catch (Exception e) {

            }
            return result;
        }
    }

    /**
     * Each category string maps to a fixed-size list from Arrays.asList; unmatched strings get the
     * shake, spin and laydown applets.
     */
    public void setCategory(CloudCategory category) {
        switch (category.getCategory()) {
            case "remind":
                applets = Arrays.asList(new CloudApplet("cloud-remind-kidcal"), new CloudApplet("cloud-app-birthday"));
                break;

            case "wake":
                applets = Arrays.asList(new CloudApplet("cloud-remind-waketime"), new CloudApplet("cloud-app-mornin"));
                break;

            case "sleep":
                applets = Arrays.asList(new CloudApplet("cloud-app-nightyall"), new CloudApplet("cloud-remind-bedtime"),
                        new CloudApplet("cloud-app-bedbuddy"), new CloudApplet("cloud-remind-goodnightroom"));
                break;

            case "play":
                applets = Arrays.asList(new CloudApplet("cloud-app-shake"), new CloudApplet("cloud-app-spin"),
                        new CloudApplet("cloud-app-laydown"), new CloudApplet("cloud-app-hideandseek"),
                        new CloudApplet("cloud-app-voicechanger"), new CloudApplet("cloud-app-sillyfy"));
                break;

            case "connect":
                applets = Arrays.asList(new CloudApplet("cloud-app-rewards"), new CloudApplet("kidtokid"));
                break;

            case "control":
                applets = Arrays.asList(new CloudApplet("cloud-app-findmytalkie"), new CloudApplet("kidatplay"),
                        new CloudApplet("volume"), new CloudApplet("suggester"));
                break;

            case "learn":
                applets = Arrays.asList(new CloudApplet("cloud-app-words"), new CloudApplet("cloud-app-numbers"));
                break;

            case "listen":
                applets = Arrays.asList(new CloudApplet("cloud-app-jokes"), new CloudApplet("cloud-app-songs"));
                break;

            default:
                applets = Arrays.asList(new CloudApplet("cloud-app-shake"), new CloudApplet("cloud-app-spin"),
                        new CloudApplet("cloud-app-laydown"));
                break;
        }

        // A full refresh, since the list object is replaced wholesale.
        notifyDataSetChanged();
    }

    public interface AppletToggleListener {
        void onAppletToggled(CloudApplet applet, boolean isManaged);
    }


}
