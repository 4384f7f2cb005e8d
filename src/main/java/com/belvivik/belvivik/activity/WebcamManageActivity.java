/*
 * Form for adding a webcam entry or editing an existing one, with a title field and a URL field.
 * The presence of an "id" extra picks the mode: with it, save updates that row; without it, save
 * adds a new row, then asks whether to email the URL. Both modes check the inputs first and write
 * to the database only after the Snackbar's action is tapped. Every path that completes then
 * returns with onBackPressed.
 */
package com.belvivik.belvivik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvivik.belvivik.R;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.Webcam;

public class WebcamManageActivity extends AppCompatActivity{

    /**
     * Parent view for the confirmation Snackbars.
     */
    private LinearLayout fragmentLayout;

    private EditText titleEdit;

    private EditText urlEdit;

    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.activity_manage_webcam);

        // The screen title is replaced only when the caller passes title_activity, as
        // WebcamActivity does for editing.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("title_activity")){
            setTitle(getIntent().getExtras().getString("title_activity"));
        }

        fragmentLayout = (LinearLayout) findViewById(R.id.fragment_webcam);
        titleEdit = (EditText) findViewById(R.id.title);
        urlEdit = (EditText) findViewById(R.id.url);

        // Any extras fill both fields; a missing key makes getString return null, which leaves
        // that field empty.
        if(getIntent().getExtras() != null){
            titleEdit.setText(getIntent().getExtras().getString("title"));
            urlEdit.setText(getIntent().getExtras().getString("url"));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:

                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Editar y guardar nueva web.
     */
    public void save(View view){

        // The "id" extra is the only thing that separates editing from adding, so a caller that
        // wants a new entry must not pass it.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("id")){

            // Both fields must be non-empty; whitespace alone counts as filled in.
            if (titleEdit.getText().toString().equals("") || urlEdit.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_null), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!urlEdit.getText().toString().startsWith("http://") && !urlEdit.getText().toString().startsWith("https://")){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.http), Toast.LENGTH_SHORT).show();
                return;
            }

            // The update runs only if the modify action is tapped. It reads the fields at tap
            // time, so edits made after pressing save are what get stored.
            Snackbar snack = Snackbar.make(fragmentLayout, getResources().
                    getString(R.string.are_sure), Snackbar.LENGTH_LONG);

            snack.setAction(getResources().getString(R.string.modify), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    NewsDatabase mDatabase = new NewsDatabase(getApplicationContext());
                    // The row is matched by the original id, and its title and url are replaced
                    // with the current field values.
                    mDatabase.updateWebcam(new Webcam(getIntent().getExtras().getInt("id"),
                            titleEdit.getText().toString(), urlEdit.getText().toString()));

                    onBackPressed();
                }

            });

            snack.show();

        }else{

            // The add path uses the same checks as editing, so both modes accept the same input.
            if (titleEdit.getText().toString().equals("") || urlEdit.getText().toString().equals("")){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_null), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!urlEdit.getText().toString().startsWith("http://") && !urlEdit.getText().toString().startsWith("https://")){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.http), Toast.LENGTH_SHORT).show();
                return;
            }

            Snackbar snack = Snackbar.make(fragmentLayout, getResources().
                    getString(R.string.are_sure), Snackbar.LENGTH_LONG);

            snack.setAction(getResources().getString(R.string.save), new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The row is written first, so it is stored whichever answer is then picked in
                    // the email dialog.
                    NewsDatabase mDatabase = new NewsDatabase(v.getContext());
                    mDatabase.insertWebcam(new Webcam(titleEdit.getText().toString(), urlEdit.getText().toString()));

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);

                    builder.setTitle(getResources().getString(R.string.send_email));
                    builder.setMessage(getResources().getString(R.string.send_webcam));

                    // Add the buttons
                    builder.setPositiveButton(getResources().getString(R.string.Yes), dialogListener);
                    builder.setNegativeButton(getResources().getString(R.string.No), dialogListener);

                    builder.show();

                }

            });

            snack.show();

        }
    }

    /**
     * User send email with new webcam.
     */
    DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        // Handles both buttons of the dialog shown after adding. Because it is a field, it reads
        // urlEdit when a button is tapped, not when it is built.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.setType("message/rfc822");
                    // message/rfc822 asks for email apps, and setPackage limits the intent to a
                    // single package, so the chooser offers only that app if it is installed.
                    emailIntent.setPackage("com.google.android.gm");

                    emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"webcams@mail.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.webcams));
                    // The body is the webcams string, a colon and the URL just saved; the subject
                    // is the webcams string.
                    emailIntent.putExtra(Intent.EXTRA_TEXT   , getResources().getString(R.string.webcams)
                            + ": " + urlEdit.getText().toString());

                        startActivity(Intent.createChooser(emailIntent, getApplicationContext().
                                getResources().getString(R.string.send_email)));

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Cancelling only dismisses the dialog, and the break lets control reach the
                    // shared onBackPressed below.
                    dialog.cancel();
                    break;
            }

            // Runs after both buttons, so the form always closes after the choice, even while the
            // email chooser is opening.
            onBackPressed();

        }
    };
}
