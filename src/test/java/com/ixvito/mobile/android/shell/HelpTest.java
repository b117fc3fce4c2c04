/*
 * Opens the help pages from the menu and checks what they show and start. That covers FAQ
 * categories and answers loaded from the backend, the contact screen's call, website and e-mail
 * rows, the version line, and the privacy and terms web text. TestApp.menu taps a menu row by
 * index. The row helper maps a contact row's own index to its list position, since the two need
 * not match. The e-mail test writes a log file first, then decrypts and unzips the attachment to
 * compare it with what was written.
 */
package com.ixvito.mobile.android.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.ixvito.mobile.android.R;
import com.ixvito.mobile.android.TestApp;
import com.ixvito.mobile.android.db.LocalDb;
import com.ixvito.mobile.android.fragments.ContactUsFragment;
import com.ixvito.mobile.android.fragments.FaqQuestionsFragment;
import com.ixvito.mobile.android.model.ListItems;
import com.ixvito.mobile.android.navigation.LocusActivity;
import com.ixvito.mobile.android.viewcontrollers.ContactUsActivity;
import com.ixvito.mobile.android.viewcontrollers.FAQAnswersActivity;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import org.cryptonode.jncryptor.AES256JNCryptorInputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help pages from the slide-out menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() {
        TestApp.startBackend();
    }

    @Test
    public void faqCategoriesFromTheServerOpenTheirAnswers() {
        // Menu row 15 opens the FAQ page, which the cast below relies on.
        LocusActivity home = TestApp.menu(TestApp.home(0), 15);
        FaqQuestionsFragment faq = (FaqQuestionsFragment) TestApp.page(home);
        ListView categories = faq.getView().findViewById(R.id.lvFaqCategories);
        // The adapter is set only once the categories arrive, so the wait checks both that it
        // exists and that both are in.
        TestApp.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        assertEquals("Digital Coupons", categories.getAdapter().getItem(1));
        // A null view is accepted; position 1 opens the answers activity for that category.
        categories.performItemClick(null, 1, 1);

        FAQAnswersActivity answers = TestApp.nextActivity(FAQAnswersActivity.class);
        assertEquals("Digital Coupons", ((TextView) answers.findViewById(R.id.textFaqHeading)).getText().toString());
        LinearLayout rows = answers.findViewById(R.id.faqQuesAnsList);
        // Answer rows are added as the answers load; two are expected.
        TestApp.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("When are clipped coupons applied?", ((TextView) rows.getChildAt(0).findViewById(R.id.txtvwQues)).getText().toString());
        // The first answer is visible without a tap.
        assertTrue(rows.getChildAt(0).findViewById(R.id.txtvwAns).isShown());

        // "Ask a question": the contact screen, with the banner's contact rows
        answers.findViewById(R.id.btnAskAQues).performClick();
        ContactUsActivity contact = TestApp.nextActivity(ContactUsActivity.class);
        ListView contactRows = contact.findViewById(R.id.contact_list);
        // Contact index 3 is the e-mail row, found by index rather than list position.
        assertEquals("Email Us", ((ListItems) contactRows.getAdapter().getItem(row(contactRows, 3))).getListValue());
        contactRows.performItemClick(null, row(contactRows, 1), 0); // with no store, the website row
        assertEquals(app.getString(R.string.websiteValue), shadowOf(contact).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactUsCallsTheBannerOpensTheWebsiteAndMailsTheEncryptedLog() throws Exception {
        // A store id, telephony and the call permission let the phone row place a call directly.
        LocalDb.setStoreId(1602);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        LocusActivity home = TestApp.home(0);
        // Waits until the feedback address is stored, since the mail row addresses it.
        TestApp.waitFor(() -> "feedback@cub.example".equals(LocalDb.getFeedbackEmailId()));
        TestApp.menu(home, 16);
        ListView rows = TestApp.page(home).getView().findViewById(R.id.contact_list);

        // Contact index 1 calls the store's phone number with ACTION_CALL.
        rows.performItemClick(null, row(rows, 1), 0);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(555) 010-0100", call.getData().toString());

        // Index 2 opens the website with ACTION_VIEW.
        rows.performItemClick(null, row(rows, 2), 0);
        Intent site = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(app.getString(R.string.websiteValue), site.getDataString());

        // the log as the device's logcat leaves it (this host has no logcat)
        File log = new File(app.getCacheDir(), "MyFolder/Cub.log");
        // The folder may not exist in a fresh cache, so it is created before writing.
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log)) {
            w.write("I/Coupons: clipped 3\n");
        }
        // Index 4 sends the log with ACTION_SEND, addressed to the stored feedback address and
        // attached as a content URI from the app's provider.
        rows.performItemClick(null, row(rows, 4), 0);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@cub.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixvito.android.farmfresh.provider", attachment.getAuthority());
        // The attachment is gzip data encrypted by JNCryptor, so it is decrypted first and then
        // unzipped; the \A delimiter reads the whole stream as one token.
        try (InputStream in = new GZIPInputStream(new AES256JNCryptorInputStream(
                app.getContentResolver().openInputStream(attachment), "ENCRYPTION_PASSWORD_PLACEHOLDER".toCharArray()))) {
            assertEquals("I/Coupons: clipped 3\n", new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        }
    }

    @Test
    public void contactUsShowsTheAppVersion() {
        LocusActivity home = TestApp.menu(TestApp.home(0), 16);
        assertTrue(TestApp.page(home) instanceof ContactUsFragment);
        // The version text is compared exactly as the contact screen formats it.
        assertEquals("Version 2.2.8(7877)", ((TextView) home.findViewById(R.id.txtVersionNumber)).getText().toString());
    }

    @Test
    public void privacyPolicyAndTermsShowTheServersText() {
        // Sections 18 and 19 are the privacy and terms pages; each loads the server's text into
        // its WebView.
        assertTrue(webText(TestApp.home(18)).contains("We use your information to run your account"));
        assertTrue(webText(TestApp.home(19)).contains("Digital coupons are limited to one use per card"));
    }

    private static String webText(LocusActivity home) {
        WebView web = TestApp.page(home).getView().findViewById(R.id.website_webview);
        // Polls until the WebView has had data loaded with a base URL and returns that data.
        return TestApp.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** Opens the slide-out menu from the page's menu button and taps the row. */
    /** The list position of the contact row with that index. */
    private static int row(ListView rows, int index) {
        // A linear scan over the adapter that skips entries that are not ListItems; the first
        // matching index wins.
        ListAdapter a = rows.getAdapter();
        for (int p = 0; p < a.getCount(); p++) {
            if (a.getItem(p) instanceof ListItems && ((ListItems) a.getItem(p)).getIndex() == index) {
                return p;
            }
        }
        throw new AssertionError("no contact row " + index);
    }
}
