/*
 * Reads the device's contacts through the ContentResolver on an RxJava io thread and hands the
 * result list to the caller's consumer on the Android main thread. Contacts are first built from
 * email rows and de-duplicated by UiHelper. Phone rows are then merged in by matching display
 * name, and unmatched phone rows are added as new entries. When a query throws, the exception is
 * logged and sent to LOGGED_ERROR, which ignores it, so the listener is never called.
 * filterContacts works on a list already loaded, without touching the resolver.
 */
package com.calmemex.toymail.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.calmemex.toymail.model.util.SearchFriendModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContactsLoader {
    /**
     * Context whose ContentResolver is queried; it is kept for the loader's whole lifetime.
     */
    private Context context;

    /**
     * Error handler for both subscriptions. Supplying it keeps RxJava 2 from treating a failed
     * query as an unhandled OnErrorNotImplementedException.
     */
    private static final Consumer<Throwable> LOGGED_ERROR = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable t) {
            // Already logged where the query failed.
        }
    };

    public ContactsLoader(Context context){
        this.context = context;
    }

    /**
     * The Disposable returned by subscribe is dropped, so a load cannot be cancelled once started.
     * The listener gets exactly one list when the query succeeds.
     */
    public void loadContacts(Consumer<List<SearchFriendModel>>  listener){
        Observable.create(new ObservableOnSubscribe<List<SearchFriendModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SearchFriendModel>> e) throws Exception {
                try {
                    List<SearchFriendModel> contacts = queryContacts();
                    e.onNext(contacts);
                    e.onComplete();
                } catch (Exception ex){
                    Log.e("LOAD_CONTACTS_ERROR",ex.getMessage());
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener, LOGGED_ERROR);
    }

    /**
     * Same threading and error handling as loadContacts, but it emits plain email strings.
     */
    public void loadEmailAddresses(Consumer<List<String>>  listener){
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                try {
                    List<String> contacts = queryEmailAddresses();
                    e.onNext(contacts);
                    e.onComplete();
                } catch (Exception ex){
                    Log.e("LOAD_CONTACTS_ERROR",ex.getMessage());
                    e.onError(ex);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener, LOGGED_ERROR);
    }

    /**
     * Case-insensitive substring match on email or name, with null fields skipped. An empty query
     * matches every contact that has a non-null email or name. query must not be null. Lowercasing
     * uses the default locale.
     */
    public List<SearchFriendModel> filterContacts(String query, List<SearchFriendModel> contacts){
        query = query.toLowerCase();
        List<SearchFriendModel> filteredContacts = new ArrayList<>();
        for(SearchFriendModel friendModel : contacts){
            if((friendModel.getEmail() != null
                    && friendModel.getEmail().toLowerCase().contains(query))
                    || (friendModel.getName() != null
                    && friendModel.getName().toLowerCase().contains(query))){
                filteredContacts.add(friendModel);
            }
        }
        return filteredContacts;
    }

    /**
     * Adds one string per email data row, so an address stored twice appears twice.
     */
    private List<String> queryEmailAddresses(){
        List<String> uniqueEmails = new ArrayList<>();

        Cursor cursor =  context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,null,null, null);
        while(cursor.moveToNext())
        {
            String email= cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            uniqueEmails.add(email);
        }
        cursor.close();
        return uniqueEmails;
    }

    /**
     * Works in two passes: email rows become models carrying name, email and photo; phone rows
     * then either fill in numbers on existing models or become new phone-only models.
     */
    private List<SearchFriendModel> queryContacts(){
        List<SearchFriendModel> mContacts = new ArrayList<>();
        Cursor cursor1 = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,null,null,null);

        while (cursor1.moveToNext())
        {
            // Email data rows also carry the owning contact's display name, so the name is read
            // from the same cursor.
            String name = cursor1.getString(cursor1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String email = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            String photo = cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_URI));
            SearchFriendModel friendModel = new SearchFriendModel();
            friendModel.setName(name);
            friendModel.setEmail(email);
            friendModel.setPhoto(photo);
            mContacts.add(friendModel);
        }
        cursor1.close();

        ArrayList<SearchFriendModel> removeDuplicatesContactsArrayList;
        // Copied into a new ArrayList so that phone-only contacts can be appended in the next
        // loop.
        removeDuplicatesContactsArrayList = new ArrayList<>(UiHelper.removeDuplicateFriends(mContacts));

        Cursor cursor2 = context.getContentResolver().query
                (ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null,null);

        while (cursor2.moveToNext())
        {
            String name = cursor2.getString(cursor2
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = cursor2.getString(cursor2
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String photo = cursor2.getString(cursor2
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            boolean isSaved = false;

            // Every model with an equal name gets the number, not just the first one. When a name
            // has several phone rows, the last row's number is the one left on the model. Models
            // whose name is null throw NullPointerException in the comparison, and that exception
            // is caught so the model is skipped.
            for(SearchFriendModel searchModel : removeDuplicatesContactsArrayList)
            {
                try {
                    if (searchModel.getName().equals(name)) {
                        searchModel.setPhoneNumber(phoneNumber);
                        isSaved = true;
                    }
                }catch (NullPointerException ex){
                    continue;
                }
            }
            // With no name match, a model is added with name, number and photo but no email. A
            // phone row whose name is null always ends up here.
            if(!isSaved){
                SearchFriendModel friendModeler = new SearchFriendModel();
                friendModeler.setName(name);
                friendModeler.setPhoneNumber(phoneNumber);
                friendModeler.setPhoto(photo);
                removeDuplicatesContactsArrayList.add(friendModeler);
            }
        }
        cursor2.close();

        // Debug logging only; it does not change the list that is returned.
        for(SearchFriendModel searchModel : removeDuplicatesContactsArrayList)
        {

            if(searchModel.getName() != null) {
                Log.d("NAME", "" + searchModel.getName());
            }
            if(searchModel.getEmail() != null) {
                Log.d("EMAIL", "" + searchModel.getEmail());
            }
            if(searchModel.getPhoneNumber() != null) {
                Log.d("NUMBER", "" + searchModel.getPhoneNumber());
            }
            if(searchModel.getPhoto() != null) {
                Log.d("PHOTO", "" + searchModel.getPhoto());
            }

        }
        return removeDuplicatesContactsArrayList;
    }
}
