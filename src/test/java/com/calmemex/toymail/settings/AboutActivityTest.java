package com.calmemex.toymail.settings;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmemex.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends AppTest {

    @Test
    public void aboutShowsTheVersionAndTheWebsite() {
        AboutActivity about = fromSettings(inbox("pat"), R.id.settings_item_about);
        assertEquals("Version 2.1.4", ((TextView) about.findViewById(R.id.settings_text_version)).getText().toString());

        about.findViewById(R.id.about_toymail_website).performClick();
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.company.example", site.getDataString());
    }

    @Test
    public void webPagesOpenInTheAppAndMailLinksInTheMailer() {
        AboutActivity about = fromSettings(inbox("pat"), R.id.settings_item_about);
        about.findViewById(R.id.settings_item_privacy).performClick();
        WebViewActivity page = next(about);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(about.getString(R.string.urlPrivacy), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.company.example/more"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@company.example"));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        page.findViewById(R.id.nav_back_button).performClick();
        assertTrue(page.isFinishing());

        about.findViewById(R.id.settings_item_contact).performClick();
        WebView contact = next(about).findViewById(R.id.web_view);
        assertEquals("https://app.company.example/contact", shadowOf(contact).getLastLoadedUrl());
    }
}
