package com.calmemex.toymail.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmemex.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyKidsActivityTest extends AppTest {

    @Test
    public void myKidsListsTheKidsThenAnAddRow() {
        signedIn("pat");
        String mia = createKid("Mia");
        createKid("Leo");
        sync();
        MyKidsActivity myKids = fromSettings(launch(), R.id.settings_item_my_kids);

        ListView list = myKids.findViewById(R.id.list);
        assertEquals(4, list.getCount()); // header, Mia, Leo, add
        assertEquals("Mia", name(list.getChildAt(1)));
        assertEquals("Leo", name(list.getChildAt(2)));
        assertEquals(myKids.getString(R.string.add_kid), name(list.getChildAt(3)));

        list.performItemClick(list.getChildAt(1), 1, 1);
        EditKidActivity edit = next(myKids);
        assertEquals(mia, edit.getIntent().getStringExtra("KidDetailBundleParamKidId"));
        assertEquals("Mia", ((TextView) edit.findViewById(R.id.edit_kid_name)).getText().toString());

        list.performItemClick(list.getChildAt(3), 3, 3);
        assertEquals(SetupToyStep1Actvity.class.getName(), started(myKids));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.my_kids_list_item_name)).getText().toString();
    }
}
