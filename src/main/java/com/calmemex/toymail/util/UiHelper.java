/*
 * Gathers static helpers the screens call directly: building and showing styled dialogs from
 * layout resources, mapping device type strings to drawables, loading avatar and profile images
 * with Picasso, formatting dates and relative times, validating email and password input, pruning
 * friend and email lists, copying streams to files and deciding whether a kid is awake at a given
 * time. The OK-style dialog builders each inflate a layout, apply typefaces from
 * FontsHolder.Fonts, bind resource text and an OK button, then show the dialog. Device icons and
 * the own-email filter read the application-wide Toymail fields, while the image loaders use the
 * context they are given. The only class-level state is two public counters.
 */
package com.calmemex.toymail.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calmemex.chat.R;
import com.calmemex.toymail.Toymail;
import com.calmemex.toymail.model.Kid;
import com.calmemex.toymail.model.User;
import com.calmemex.toymail.model.util.SearchFriendModel;
import com.calmemex.toymail.util.animation.AvatarTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiHelper {

    /**
     * Shows a title-only dialog whose button just dismisses it. It returns without showing
     * anything when the context is not an Activity or the Activity is finishing.
     */
    public static void showOkDialog(Context context, int title) {
        if (!(context instanceof Activity) || ((Activity)context).isFinishing())
            return;

        final View v = View.inflate(context, R.layout.dialog_ok_only, null);
        ((TextView) v.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(v)
                .create();

        ((TextView) v.findViewById(R.id.title)).setText(title);

        final Button okButton = (Button) v.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Unlike showTitledMessageDialog, the OK button gets the caller's listener instead of a
     * dismiss handler, so the dialog stays open unless that listener closes it. The dialog is
     * already showing when returned, and there is no Activity check.
     */
    public static android.app.AlertDialog createOkWithTitleDialog(Context context, int title, int message, View.OnClickListener onClickListener) {
        View v = View.inflate(context, R.layout.dialog_ok_with_title, null);
        ((TextView) v.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) v.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(v)
                .create();

        ((TextView) v.findViewById(R.id.title)).setText(title);
        ((TextView) v.findViewById(R.id.message)).setText(message);

        Button okButton = (Button) v.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        // The dialog does not exist when the caller builds the listener, so the listener must
        // close it through the returned reference.
        okButton.setOnClickListener(onClickListener);

        dialog.show();
        return dialog;
    }

    /**
     * Same contract as createOkWithTitleDialog but with the title-only layout: it is shown before
     * return and closed only by the caller's listener or through the returned reference.
     */
    public static AlertDialog createOkOnlyDialog(Context context, int title, View.OnClickListener onClickListener) {
        View v = View.inflate(context, R.layout.dialog_ok_only, null);
        ((TextView) v.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(v)
                .create();

        ((TextView) v.findViewById(R.id.title)).setText(title);

        Button okButton = (Button) v.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        okButton.setOnClickListener(onClickListener);

        dialog.show();
        return dialog;
    }

    /**
     * Fire-and-forget variant: the OK button dismisses the dialog itself and no reference is
     * returned.
     */
    public static void showTitledMessageDialog(Context context, int title, int message) {
        final View v = View.inflate(context, R.layout.dialog_ok_with_title, null);
        ((TextView) v.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) v.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(v)
                .create();

        ((TextView) v.findViewById(R.id.title)).setText(title);
        ((TextView) v.findViewById(R.id.message)).setText(message);

        final Button okButton = (Button) v.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Behaves like showTitledMessageDialog except for the dark layout resource.
     */
    public static void showDarkTitledMessageDialog(Context context, int title, int message) {
        final View v = View.inflate(context, R.layout.dialog_ok_with_title_dark, null);
        ((TextView) v.findViewById(R.id.title)).setTypeface(FontsHolder.Fonts.getBlackTypeface());
        ((TextView) v.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(v)
                .create();

        ((TextView) v.findViewById(R.id.title)).setText(title);
        ((TextView) v.findViewById(R.id.message)).setText(message);

        final Button okButton = (Button) v.findViewById(R.id.button_ok);
        okButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Divides the elapsed seconds step by step into minutes, hours, days and weeks, taking each
     * step only when the value exceeds the next unit's size. It then rounds the final figure;
     * future dates clamp to zero.
     */
    public static String timeAgo(Date date) {
        // The subtraction and the division by 1000 happen in long arithmetic, so fractions of a
        // second are dropped before the value becomes a double.
        double diff = (new Date().getTime() - date.getTime()) / 1000;
        if (diff < 0) diff = 0;

        String s = "s";
        // Examples: 60 s stays in seconds and gives "now"; 90 s becomes 1.5 m and rounds to "2m";
        // 3600 s becomes exactly 60 m, which is not over 60, so "60m"; 8 days becomes about 1.14 w
        // and gives "1w".
        if (diff > 60) {diff = diff / 60; s = "m";}
        if (s.equals("m") && diff > 60) {diff = diff / 60; s = "h";}
        if (s.equals("h") && diff > 24) {diff = diff / 24; s = "d";}
        if (s.equals("d") && diff > 7) {diff = diff / 7; s = "w";}

        // Any gap of 60 seconds or less, including a future date, reads "now".
        if (s.equals("s")) return "now";

        return String.valueOf(Math.round(diff)) + s;
    }

    /**
     * Month and day names come out in English. Any exception, such as an invalid pattern, is
     * printed and the empty string is returned. TimeZone.getTimeZone falls back to GMT for an id
     * it does not recognise.
     */
    public static String formatDate(Date date, String format, String timeZone) {
        String dateString = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
            dateString = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Examples: "a/b/c.jpg" gives "c.jpg"; "a/b/" gives "b" because split drops trailing empty
     * strings; "/" splits into an empty array, so the input itself is returned.
     */
    public static String lastPathSegment(String url) {
        String[] parts = url.split("/");
        if (parts.length > 0) {
            return parts[parts.length-1];
        }

        return url;
    }

    /**
     * Matching ignores case through toLowerCase. Several type names share one icon, and null or
     * any unrecognised type gets the offline icon.
     */
    public static Drawable deviceIcon(String type) {
        Drawable icon = null;
        if (type == null) {
            icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_offline);
        } else {
            String deviceType = type.toLowerCase();
            if ("abe".equals(deviceType)) {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_abe);
            } else if ("gory".equals(deviceType)) {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_gory);
            } else if ("hank".equals(deviceType)) {
                // The small icon for this type is the dino drawable, while bigDeviceIcon uses a
                // hank drawable.
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_dino);
            } else if ("bitsy".equals(deviceType)) {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_bitsy);
            } else if ("buck".equals(deviceType)) {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_buck);
            } else if ("rochester".equals(deviceType) || "fairfax".equals(deviceType)) {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_rochester);
            } else if ("milksop".equals(deviceType) || "bushwick".equals(deviceType) || "snort".equals(deviceType)) {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_milksop);
            } else if ("phone".equals(deviceType)) {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_phone);
            } else {
                icon = Toymail.appContext.getResources().getDrawable(R.drawable.device_icon_offline);
            }
        }

        return icon;
    }

    /**
     * Uses the same type mapping as deviceIcon, but with the big drawables and a ContextCompat
     * lookup. Null and unknown types still fall back to the small offline icon.
     */
    public static Drawable bigDeviceIcon(String type) {
        Drawable icon = null;
        if (type == null) {
            icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.device_icon_offline);
        } else {
            String deviceType = type.toLowerCase();
            if ("abe".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_abe);
            } else if ("gory".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_gory);
            } else if ("hank".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_hank);
            } else if ("bitsy".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_bitsy);
            } else if ("buck".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_buck);
            } else if ("rochester".equals(deviceType) || "fairfax".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_rochester);
            } else if ("milksop".equals(deviceType) || "bushwick".equals(deviceType) || "snort".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_milksop);
            } else if ("phone".equals(deviceType)) {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.big_device_icon_phone);
            } else {
                icon = android.support.v4.content.ContextCompat.getDrawable(Toymail.appContext, R.drawable.device_icon_offline);
            }
        }
        return icon;
    }

    /**
     * The dialog cannot be cancelled by the user, so the caller must keep the returned reference
     * and close it, for example with dismissDialog.
     */
    public static AlertDialog createProgressDialog(Context context) {
        final View v = View.inflate(context, R.layout.dialog_progress, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .create();

        // The window is customised only after show(): its background becomes transparent with zero
        // alpha, then its content is replaced by the inflated progress layout.
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().getDecorView().getBackground().setAlpha(0);
        dialog.getWindow().setContentView(v);

        return dialog;
    }

    /**
     * A dialog that is null or no longer showing is left alone, so repeated calls do no harm.
     */
    public static void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Public mutable counters shared by every caller in the process; nothing in this class reads
     * or changes them.
     */
    public static int dialogRequestCount = 0;
    public static int dialogRetryCount = 0;

    /**
     * Returns the default display's size in pixels; getScreenWidth reads only the width, through
     * DisplayMetrics.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * A null or empty URL loads a fixed default photo from a remote address. Either image is
     * scaled to fill the view and cropped from the centre.
     */
    public static void loadProfilePhoto(Context context, String photoUrl, ImageView view) {
        if (TextUtils.isEmpty(photoUrl))
        {
            Picasso.with(context)
            .load("https://assets.example/photos/defaultProfilePhoto.jpg")
            .fit().centerCrop().into(view);
        }
        else
        {
            Picasso.with(context).load(photoUrl)
            .fit().centerCrop().into(view);
        }
    }

    /**
     * With no URL, the loading drawable itself becomes the final image, so the view keeps the
     * placeholder look. A URL image is resized to a size-by-size square, centre-cropped and passed
     * through AvatarTransform.
     */
    public static void loadAvatar(Context context, String photoUrl, int size, ImageView view) {
        if (TextUtils.isEmpty(photoUrl))
        {
            Picasso.with(context).load(R.drawable.avatar_loading)
            .resize(size, size)
            .transform(new AvatarTransform())
            .placeholder(R.drawable.avatar_loading)
            .centerCrop().into(view);
        }
        else
        {
            Picasso.with(context).load(photoUrl)
            .resize(size, size)
            .transform(new AvatarTransform())
            .placeholder(R.drawable.avatar_loading)
            .centerCrop().into(view);
        }
    }

    /**
     * Differs from loadAvatar only when the URL is empty, showing default_profile_avatar instead
     * of the loading drawable.
     */
    public static void loadDefaultAvatar(Context context, String photoUrl, int size, ImageView view) {
        if (TextUtils.isEmpty(photoUrl))
        {
            Picasso.with(context).load(R.drawable.default_profile_avatar)
                    .resize(size, size)
                    .transform(new AvatarTransform())
                    .placeholder(R.drawable.avatar_loading)
                    .centerCrop().into(view);
        }
        else
        {
            Picasso.with(context).load(photoUrl)
                    .resize(size, size)
                    .transform(new AvatarTransform())
                    .placeholder(R.drawable.avatar_loading)
                    .centerCrop().into(view);
        }
    }

    /**
     * File-based counterpart of loadAvatar: a null file shows the loading drawable as the final
     * image.
     */
    public static void loadAvatarFile(Context context, File file, int size, ImageView view) {
        if (file == null) {
            Picasso.with(context).load(R.drawable.avatar_loading)
                    .resize(size, size)
                    .transform(new AvatarTransform())
                    .placeholder(R.drawable.avatar_loading)
                    .centerCrop().into(view);
        } else {
            Picasso.with(context).load(file)
                    .resize(size, size)
                    .transform(new AvatarTransform())
                    .placeholder(R.drawable.avatar_loading)
                    .centerCrop().into(view);
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * True only when a connectivity service exists, it reports an active network, and that network
     * is connected; a null context also gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager conMgr  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) return false;

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) return false;

        return netInfo.isConnected();
    }

    /**
     * Treats the TabLayout's first child as the strip of tab views and sets the typeface on each
     * TextView placed directly inside a tab. The casts expect that first child and each of its
     * children to be ViewGroups. Tabs added after this call are not covered, so call it once the
     * tabs exist.
     */
    public static void setTabTypeface(TabLayout tabs, Typeface typeface)
    {
        ViewGroup vg = (ViewGroup) tabs.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    public static boolean isValidEmail(String email) {
        String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    public static boolean isValidPassword(String password) {
        // Needs at least 8 characters, at least one digit and at least one of the listed
        // punctuation characters; letters are not required. For example "abcdefg1" fails for lack
        // of a symbol, while "abcdef1!" passes.
        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[~'!@#$%?\\\\/&*\\]|\\[=()}\"{+_:;,.><`-]).{8,}$";

        Pattern pattern = Pattern.compile(PASSWORD_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(password);

        return matcher.matches();
    }

    /**
     * Returns the entries sorted by email with duplicates dropped. The email comparison is
     * case-sensitive, so emails that differ only in case both stay. Example: emails b, a, b give
     * a, b.
     */
    public static List<SearchFriendModel> removeDuplicateFriends(List<SearchFriendModel> list) {
        // The comparator returns 0 when both emails are equal or either is null, otherwise it orders
        // by email. The TreeSet discards an incoming entry when a comparison on its insertion path gives 0.
        Set<SearchFriendModel> set = new TreeSet<SearchFriendModel>(new Comparator<SearchFriendModel>() {
            @Override
            public int compare(SearchFriendModel o1, SearchFriendModel o2) {
                return compareByEmail(o1, o2);
            }

            public int compareByEmail(SearchFriendModel o1, SearchFriendModel o2) {
                if (o1.getEmail() != null && o2.getEmail() != null) {
                    return o1.getEmail().compareTo(o2.getEmail());
                } else return 0;
            }
        });
        set.addAll(list);
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from the
        // result.
        return Arrays.asList(set.toArray(new SearchFriendModel[0]));
    }

    /**
     * Removes every entry equal to the current user's email from the given list in place; with no
     * current user the list is untouched.
     */
    public static void removeOwnEmail(List<String> accountManagerEmails) {
        try {
            User user = Toymail.currentUser;
            if (user == null) return;

            String currentEmail = user.getEmail();
            for (int i = 0; i < accountManagerEmails.size(); i++) {
                if (currentEmail.equals(accountManagerEmails.get(i))) {
                    accountManagerEmails.remove(i);
                    // Stepping back after a removal re-checks the element that shifted into this
                    // index. For [me, me, other], both copies go and [other] remains.
                    i--;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null current email or an unmodifiable list, is only logged,
            // and entries removed before it stay removed.
            Log.e("USER_MAIL_DELETE", "Error when deleting users mail");
        }
    }

    public static void setDarkButtonStyle(Context context, Button button) {
        button.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.drawable_button_round_corners_dark_small));
        button.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
    }

    public static void setLightButtonStyle(Context context, Button button) {
        button.setBackground(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.drawable_button_round_corners_light_small));
        button.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.primary));
    }

    /**
     * Returns false whenever either side is null, including when both are null.
     */
    public static boolean equalsNullSafe(String value, String anotherValue) {
        if (value == null || anotherValue == null) return false;
        return value.equals(anotherValue);
    }

    /**
     * Copies in 1 KB chunks until read returns 0 or end of stream, then closes both streams, so
     * the input stream is closed here and not by the caller. Errors are printed and not rethrown,
     * so a failed copy can leave a partial file behind.
     */
    public static void copyStreamToFile(InputStream is, File out) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Upper-cases only the first character: "emma" gives "Emma". An empty string makes charAt
     * throw.
     */
    public static String capitalize(String name) {
        return Character.toString(name.charAt(0)).toUpperCase() + name.substring(1);
    }

    /**
     * Evaluates isKidAwakeAt at the current moment.
     */
    public static boolean isKidAwakeNow(Kid kid) {
        Calendar calendar = Calendar.getInstance();
        return isKidAwakeAt(kid, calendar);
    }

    // Returns true when the given time lies between the kid's sleep and wake times
    public static boolean isKidAwakeAt(Kid kid, Calendar calendar) {
        try {
            // Both stored times are parsed as 12-hour clock strings such as "7:30 PM". A string
            // that does not fit this pattern goes to the catch, and the result is false.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
            Date wakeTime = sdf.parse(kid.getWakeTime());
            Date sleepTime = sdf.parse(kid.getSleepTime());

            Calendar wakeCal = Calendar.getInstance();
            Calendar noon = Calendar.getInstance();
            noon.set(Calendar.HOUR_OF_DAY,12);
            noon.set(Calendar.MINUTE,00);
            Calendar sleepCal = Calendar.getInstance();
            sleepCal.setTime(sleepTime);

            // Each boundary is rebuilt on today's date, keeping the current seconds and
            // milliseconds and taking only the hour and minute from the parsed time. Here wakeCal
            // first holds the sleep boundary, and sleepCal is then reused to read the wake time.
            wakeCal.setTime(Calendar.getInstance().getTime());
            wakeCal.set(Calendar.HOUR_OF_DAY, sleepCal.get(Calendar.HOUR_OF_DAY));
            wakeCal.set(Calendar.MINUTE, sleepCal.get(Calendar.MINUTE));
            Date sleepTimeToday = wakeCal.getTime();

            sleepCal.setTime(wakeTime);

            wakeCal.setTime(Calendar.getInstance().getTime());
            wakeCal.set(Calendar.HOUR_OF_DAY, sleepCal.get(Calendar.HOUR_OF_DAY));
            wakeCal.set(Calendar.MINUTE, sleepCal.get(Calendar.MINUTE));
            Date wakeTimeToday = wakeCal.getTime();

            // A calendar from another day is compared against today's boundaries, so its date
            // matters as well as its clock time. When wake falls later in the day than sleep, for
            // example sleep 1:00 AM and wake 7:00 AM, the result is true only strictly between
            // them.
            if (wakeTimeToday.after(sleepTimeToday)) {
                if (!calendar.getTime().after(sleepTimeToday) || !calendar.getTime().before(wakeTimeToday))
                    return false;
            } else if (sleepTimeToday.after(noon.getTime()) && wakeTimeToday.after(noon.getTime())) {
                // Both remaining branches apply the same test: false from wake through sleep
                // inclusive, true otherwise. Example: wake 7:00 AM and sleep 8:00 PM give true
                // before 7:00 AM or after 8:00 PM today.
                if (!calendar.getTime().before(wakeTimeToday) && !calendar.getTime().after(sleepTimeToday))
                    return false;
            } else if (!calendar.getTime().before(wakeTimeToday) && !calendar.getTime().after(sleepTimeToday))
                return false;
        } catch (ParseException e) {
            return false;
        }
        return true;
    }
}
