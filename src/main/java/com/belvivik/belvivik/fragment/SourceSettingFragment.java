/*
 * Picks the news-source preference XML that matches the stored continent and state integers and
 * loads it into the screen, with no listeners attached here. Per-state resources exist only for
 * continents 7 and 10; every other pair falls back to source_preferences_world.
 */
package com.belvivik.belvivik.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvivik.belvivik.R;

public class SourceSettingFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        int status = 0;
        int continent_select = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        // Unset values default to 0, and continent 0 reaches the outer default, so a fresh install
        // loads source_preferences_world.
        continent_select = prefs.getInt("continent", continent_select);
        status = prefs.getInt("state", status);
        // Carica un elenco preferenze in base al continente/stato selezionato
        // In questo fragment vengono impostate le sorgenti da utilizzare
        switch(continent_select){
            case 7:

                switch(status){
                    case 2: // Black Sea
                        addPreferencesFromResource(R.xml.sources_preferences_black_sea);
                        break;

                    case 5: // France Mediterranean
                        addPreferencesFromResource(R.xml.sources_preferences_france_mediterranean);
                        break;

                    case 7: // Greece
                        addPreferencesFromResource(R.xml.sources_preferences_greece);
                        break;

                    case 9: // Italy
                        addPreferencesFromResource(R.xml.sources_preferences_italy);
                        break;

                    case 14: // Spain Mediterranean
                        addPreferencesFromResource(R.xml.sources_preferences_spain_mediterranean);
                        break;

                    default: // Load base source
                        addPreferencesFromResource(R.xml.source_preferences_world);
                }

                break;
            // Continents 8 and 9 have only a default case, so their state is ignored and the world
            // list loads; a state-specific case can be added inside these inner switches.
            case 8:

                switch (status){
                    default: // Load base source
                        addPreferencesFromResource(R.xml.source_preferences_world);
                }
                break;
            case 9:

                switch (status){
                    default: // Load base source
                        addPreferencesFromResource(R.xml.source_preferences_world);
                }
                break;
            case 10:

                // For continent 10, states 0 and 1 select their own files; e.g. continent 10 with
                // state 1 loads sources_preferences_lebanon.
                switch (status){
                    case 0: // Israel
                        addPreferencesFromResource(R.xml.sources_preferences_israel);
                        break;
                    case 1: // Lebanon
                        addPreferencesFromResource(R.xml.sources_preferences_lebanon);
                        break;
                    default: // Load base source
                        addPreferencesFromResource(R.xml.source_preferences_world);
                }
                break;
            default: // Load base source
                addPreferencesFromResource(R.xml.source_preferences_world);
        }


        // Preferences are loaded before the default view is returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
