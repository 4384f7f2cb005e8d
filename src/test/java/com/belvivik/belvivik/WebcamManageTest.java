/*
 * Tests the form that adds or edits a webcam, reached as a user reaches it: openGrid stores
 * webcams, then the grid's add item or a viewer's edit item starts the form. Each test fills the
 * title and URL, taps Save and checks that nothing is written until the Snackbar's action is
 * tapped. After an add, a dialog asks whether to mail the webcam, and either answer closes the
 * form. Refused inputs go through saveAndToast, which checks that no confirmation appears and
 * returns the toast text.
 */
package com.belvivik.belvivik;

import static com.belvivik.belvivik.WebcamGridTest.idle;
import static com.belvivik.belvivik.WebcamGridTest.openGrid;
import static com.belvivik.belvivik.WebcamGridTest.tapSnackbarAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belvivik.belvivik.activity.WebcamActivity;
import com.belvivik.belvivik.activity.WebcamManageActivity;
import com.belvivik.belvivik.activity.WebcamsActivity;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.Webcam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Adding a webcam from the grid and editing one from its viewer. */
@RunWith(RobolectricTestRunner.class)
public class WebcamManageTest {
    private static final String HOST = "http://webcams.example.net/";
    private final Application app = RuntimeEnvironment.getApplication();
    private OutsideServers servers;

    @Before
    public void setUp() throws Exception {
        servers = new OutsideServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void addStoresAfterConfirmAndOffersToMailTheUrl() {
        // openAdd stores one webcam first, so the counts below start at 1 and the new row is at
        // index 1.
        WebcamManageActivity add = openAdd();
        assertEquals("Add webcam", add.getTitle().toString());
        fill(add, "Lido", HOST + "cams/lido.html");
        // Save only asks for confirmation; the row count is still 1 until the action is tapped.
        tapSave(add);
        assertEquals(1, new NewsDatabase(app).getAllWebcams().size());
        tapSnackbarAction(add);
        List<Webcam> stored = new NewsDatabase(app).getAllWebcams();
        assertEquals(2, stored.size());
        assertEquals("Lido", stored.get(1).getTitle());
        assertEquals(HOST + "cams/lido.html", stored.get(1).getUrl());

        // Yes starts a chooser that wraps a mail intent whose text is the URL with a "Webcams: "
        // prefix, and the form finishes.
        answerMailDialog(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Webcams: " + HOST + "cams/lido.html", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(add.isFinishing());
    }

    @Test
    public void addRefusesEmptyFieldsAndUrlsWithoutHttpThenNoJustCloses() {
        WebcamManageActivity add = openAdd();
        assertEquals("The URL must begin with http:// or https://", saveAndToast(add, "Lido", "www.lido.example/cam.jpg"));
        assertEquals("Title and URL must not be empty", saveAndToast(add, "", HOST + "cams/lido.jpg"));
        assertEquals("Title and URL must not be empty", saveAndToast(add, "Lido", ""));
        assertEquals(1, new NewsDatabase(app).getAllWebcams().size());

        fill(add, "Lido", "https://webcams.example.net/cams/lido.jpg");
        tapSave(add);
        tapSnackbarAction(add);
        // No starts nothing, yet the form still finishes and the row confirmed earlier stays
        // stored.
        answerMailDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(add).getNextStartedActivity());
        assertTrue(add.isFinishing());
        assertEquals(2, new NewsDatabase(app).getAllWebcams().size());
    }

    @Test
    public void editChecksThenUpdatesOnlyTheRowWithItsId() {
        // Two page cards; card 1 (bay.html) is opened through its velo cover, so the viewer's
        // intent is read from the application.
        GridView cards = openGrid(HOST + "cams/port.html", HOST + "cams/bay.html");
        cards.getChildAt(1).findViewById(R.id.velo).performClick();
        WebcamActivity viewer = Robolectric.buildActivity(WebcamActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.edit);
        WebcamManageActivity edit = Robolectric.buildActivity(WebcamManageActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        assertEquals("Edit webcam", edit.getTitle().toString());
        // The edit form is filled from the viewer's intent, here with bay's URL.
        assertEquals(HOST + "cams/bay.html", ((EditText) edit.findViewById(R.id.url)).getText().toString());

        assertEquals("Title and URL must not be empty", saveAndToast(edit, "", HOST + "cams/bay.html"));
        assertEquals("The URL must begin with http:// or https://", saveAndToast(edit, "Bay", "ftp://webcams.example.net/bay"));
        fill(edit, "Bay live", HOST + "cams/bay_live.html");
        tapSave(edit);
        // Before confirmation, row 1 still holds the old URL.
        assertEquals(HOST + "cams/bay.html", new NewsDatabase(app).getAllWebcams().get(1).getUrl());
        tapSnackbarAction(edit);
        List<Webcam> stored = new NewsDatabase(app).getAllWebcams();
        assertEquals(2, stored.size());
        // Row 0 is unchanged while row 1 takes the new title and URL, so the update touches only
        // the row with the id passed from the viewer.
        assertEquals(HOST + "cams/port.html", stored.get(0).getUrl());
        assertEquals("Bay live", stored.get(1).getTitle());
        assertEquals(HOST + "cams/bay_live.html", stored.get(1).getUrl());
        assertTrue(edit.isFinishing());
    }

    /** The add screen as the grid's "add" opens it, with one webcam already stored. */
    private WebcamManageActivity openAdd() {
        GridView cards = openGrid(HOST + "cams/port.html");
        // The grid activity is recovered from the GridView's context to click its menu.
        WebcamsActivity grid = (WebcamsActivity) cards.getContext();
        shadowOf(grid).clickMenuItem(R.id.add);
        return Robolectric.buildActivity(WebcamManageActivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
    }

    private static void fill(WebcamManageActivity screen, String title, String url) {
        ((EditText) screen.findViewById(R.id.title)).setText(title);
        ((EditText) screen.findViewById(R.id.url)).setText(url);
    }

    /** Taps the form's Save button (its android:onClick is save). */
    private static void tapSave(WebcamManageActivity screen) {
        ((ViewGroup) screen.findViewById(R.id.fragment_webcam)).getChildAt(2).performClick();
    }

    /** Saves a refused entry: no confirmation is asked; returns the toast shown. */
    private static String saveAndToast(WebcamManageActivity screen, String title, String url) {
        // Clearing recorded toasts makes the returned text come from this save, not from an
        // earlier call.
        ShadowToast.reset();
        fill(screen, title, url);
        tapSave(screen);
        // Idling first gives a Snackbar the chance to appear, so the null check proves that no
        // confirmation was asked.
        idle();
        assertNull(screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text));
        return ShadowToast.getTextOfLatestToast();
    }

    private static void answerMailDialog(int button) {
        // The latest dialog must be the support AlertDialog asking about mail; the chosen button
        // is clicked and the looper idled so its result is visible to the caller.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send this webcam to the developers?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }
}
