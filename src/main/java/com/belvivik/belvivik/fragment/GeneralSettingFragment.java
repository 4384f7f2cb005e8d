/*
 * Builds the general settings screen from one of two preference XML resources, picking between
 * them by the stored continent and state integers. It then attaches listeners to the keys it
 * knows; each is looked up with findPreference and skipped when null, so a resource lacking a key
 * just gets no listener for it. Changing the news source rebuilds the news table, stores a display
 * title along with the source, and deletes the cached XML and images. That stored title later keys
 * the last-update lookup. Choosing a webcam region rebuilds the webcam table and fills it from
 * paired string arrays, which the webcam list item then prints.
 */
package com.belvivik.belvivik.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvivik.belvivik.R;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.BottomMessageDialog;
import com.belvivik.belvivik.model.Webcam;
import com.belvivik.belvivik.util.FileUtils;

import java.util.List;

/**
 * Every listener below reads SharedPreferences and builds NewsDatabase from the container's
 * context, so onCreateView relies on being given a non-null container.
 */
public class GeneralSettingFragment extends PreferenceFragment {
    /**
     * Argument key: the webcam screen opens only when the bundle holds this key with the value
     * true, while a missing key or false leaves the top-level list shown.
     */
    public static final String ARG_WEBCAMS_CHOOSE = "webcams_choose";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        int status = 0;
        int continent_select = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        // Both values default to 0 when never stored, which never matches the 7 and 9 pair, so a
        // fresh install gets general_preferences_world.
        continent_select = prefs.getInt("continent", continent_select);
        status = prefs.getInt("state", status);
        // Carica un elenco preferenze in base al continente/stato selezionato
        // In questo fragment vengono impostati i preferenziali base dell'app
        if(continent_select == 7 && status == 9){
            addPreferencesFromResource(R.xml.general_preferences);
        }else{
            // Carica la versione base per tutti
            addPreferencesFromResource(R.xml.general_preferences_world);
        }

        // Se ho chiesto di vedere arg_webcams_choose
        // mi apro lo schermo specifico simulando il click sull'item
        if(getArguments() != null && getArguments().containsKey(ARG_WEBCAMS_CHOOSE)){
            if(getArguments().getBoolean(ARG_WEBCAMS_CHOOSE)) {
                PreferenceScreen general = (PreferenceScreen) findPreference("general_screen");
                if (general != null) {
                    // Simulates a tap on row 11 of general_screen's root list to open that nested
                    // item directly. The index counts every row in XML order, so inserting or
                    // moving entries above it changes which item opens. With a null list passed,
                    // no header offset is subtracted, so 11 is used as is.
                    general.onItemClick(null, null, 11, 0);
                }
            }
        }

        final Preference pref_source = findPreference("pref_profile");
        if (pref_source != null) {
            pref_source.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Alla selezione di una nuova sorgente creare una nuova tabella di news
                    NewsDatabase db = new NewsDatabase(container.getContext());
                    // Runs on every source change, ahead of the prefs write and the cache deletion
                    // below.
                    db.recreateNewsTable();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(container.getContext()).edit();
                    // crea un titolo-id dalla source selezionata
                    if(((String) newValue).equalsIgnoreCase(getResources().getString(R.string.girls_feed))) {
                        editor.putString("news_title", getResources().getString(R.string.fourgirl));
                    }else if(((String) newValue).equalsIgnoreCase(getResources().getString(R.string.kitesurf_feed))) {
                        editor.putString("news_title", getResources().getString(R.string.fourkitesurf));
                    }else if(((String) newValue).equalsIgnoreCase(getResources().getString(R.string.sup_feed))) {
                        editor.putString("news_title", getResources().getString(R.string.foursup));
                    }else if(((String) newValue).equalsIgnoreCase(getResources().getString(R.string.pref_profile_default))) {
                        editor.putString("news_title", getResources().getString(R.string.foursurf));
                    }else if(((String) newValue).equalsIgnoreCase(getResources().getString(R.string.windsurf_feed))) {
                        editor.putString("news_title", getResources().getString(R.string.fourwindsurf));
                    }
                    // salvo nelle prefs
                    editor.putString("pref_profile", (String) newValue);
                    editor.apply();

                    // Alla selezione di una nuova sorgente di news allora posso cancellare gli xml
                    FileUtils util = new FileUtils();
                    // Each path is the app's files directory with a resource suffix appended and
                    // no separator added, so each suffix must begin with a path separator to land
                    // inside that directory.
                    util.deleteRecursively(container.getContext().getFilesDir().getAbsolutePath() + container.getContext().getResources().getString(R.string.path_cache_xml));
                    // e le immagini in cache
                    util.deleteRecursively(container.getContext().getFilesDir().getAbsolutePath() + container.getContext().getResources().getString(R.string.path_cache_image));

                    // True lets the list keep the new source as its selection; the editor above
                    // has already saved the same value.
                    return true;
                }
            });
        }

        // Ultimo aggiornamento da foursurf
        Preference lastupdate = findPreference("last_fouractionsport_update");
        if (lastupdate != null) {
            lastupdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String last;
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(container.getContext());
                    // Falls back to R.string.foursurf, the same title stored for the default
                    // profile, so the lookup still has a key before any source was ever picked.
                    String title = preferences.getString("news_title", getResources().getString(R.string.foursurf));

                    // Update times are stored per source under the title followed by "lastUpdate";
                    // if none was saved for the current title, the dialog shows an empty string.
                    last = preferences.getString(title+"lastUpdate", "");
                    BottomMessageDialog dialog = new BottomMessageDialog(getActivity(), R.style.DialogSlideAnim, last);
                    dialog.show();
                    // Returning false reports the click as not consumed, so the preference's
                    // default click handling still runs after the dialog is shown.
                    return false;
                }
            });
        }

        // Selezione delle webcam
        Preference pref_webcams = findPreference("pref_webcams");
        if (pref_webcams != null) {
            pref_webcams.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // The value is written here and then read back from prefs rather than using
                    // newValue.
                    editor.putString("pref_webcams", (String) newValue);
                    // apply updates the in-memory map synchronously, so the read-back below
                    // already sees newValue.
                    editor.apply();
                    // The webcam table is cleared only once a region is chosen, so it holds only
                    // that region's webcams; a cancelled picker keeps the stored ones.
                    new NewsDatabase(container.getContext()).recreateWebcamTable();

                    // The empty default matches no region name below.
                    String val = prefs.getString("pref_webcams", "");
                    // Ottengo un valore carico a seconda della webcam selezionata le relative url
                    // Quando seleziono una webcam voglio quindi salvare nel database tutte
                    // le webcam coinvolte nella risorsa
                    if(val.equalsIgnoreCase("abruzzo")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        // The loop bound comes from the region array alone; e.g. an abruzzo array
                        // of 3 entries inserts 3 webcams built from indexes 0, 1 and 2 of both
                        // arrays.
                        for(int i=0; i<getResources().getStringArray(R.array.abruzzo).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.abruzzo)[i], getResources().getStringArray(R.array.webcam_abruzzo)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("calabria")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.calabria).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.calabria)[i], getResources().getStringArray(R.array.webcam_calabria)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("campania")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.campania).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.campania)[i], getResources().getStringArray(R.array.webcam_campania)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("emilia")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.emilia).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.emilia)[i], getResources().getStringArray(R.array.webcam_emilia)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("friuli")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.friuli).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.friuli)[i], getResources().getStringArray(R.array.webcam_friuli)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("lazio")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.lazio).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.lazio)[i], getResources().getStringArray(R.array.webcam_lazio)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("liguria")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.liguria).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.liguria)[i], getResources().getStringArray(R.array.webcam_liguria)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("marche")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.marche).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.marche)[i], getResources().getStringArray(R.array.webcam_marche)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("puglia")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.puglia).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.puglia)[i], getResources().getStringArray(R.array.webcam_puglia)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("sardegna")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.sardegna).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.sardegna)[i], getResources().getStringArray(R.array.webcam_sardegna)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("sicilia")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.sicilia).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.sicilia)[i], getResources().getStringArray(R.array.webcam_sicilia)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("toscana")){
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.toscana).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.toscana)[i], getResources().getStringArray(R.array.webcam_toscana)[i]);
                            db.insertWebcam(webcam);
                        }
                    }else if(val.equalsIgnoreCase("veneto")){
                        // Same pattern as every branch above: one NewsDatabase per branch and one
                        // insertWebcam call per index.
                        NewsDatabase db = new NewsDatabase(container.getContext());
                        for(int i=0; i<getResources().getStringArray(R.array.veneto).length; i++) {
                            Webcam webcam = new Webcam(getResources().getStringArray(R.array.veneto)[i], getResources().getStringArray(R.array.webcam_veneto)[i]);
                            db.insertWebcam(webcam);
                        }
                    }
                    // True lets the list keep the chosen region as its selection.
                    return true;
                }
            });
        }

        Preference list = findPreference("list_webcams");
        if (list != null) {
            list.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    NewsDatabase db = new NewsDatabase(container.getContext());
                    // Queried on each tap rather than once, so a region picked after the screen
                    // opened shows up here.
                    List<Webcam> webcams = db.getAllWebcams();
                    BottomMessageDialog dialog;
                    if(!webcams.isEmpty()){
                        // Builds a numbered list starting at 1; two webcams with URLs a and b give
                        // "Database: \n1) a\n2) b\n".
                        String message = "Database: \n";
                        int i = 0;
                        for(Webcam webcam : webcams){
                            message = message +
                                    (i+1) +") "
                                    + webcam.getUrl() +
                                    "\n";
                            i++;
                        }
                        dialog = new BottomMessageDialog(container.getContext(), R.style.DialogSlideAnim, message);
                    }else{
                        // An empty table shows the R.string.database_empty text instead of a bare
                        // "Database:" header.
                        dialog = new BottomMessageDialog(container.getContext(), R.style.DialogSlideAnim, getResources().getString(R.string.database_empty));
                    }
                    dialog.show();
                    // As with the last-update item, false leaves the click unconsumed.
                    return false;
                }
            });
        }

        // The preference hierarchy and all its listeners are set up before the default
        // PreferenceFragment view is created and returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
