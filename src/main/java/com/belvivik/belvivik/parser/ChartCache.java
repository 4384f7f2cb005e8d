/*
 * Builds a StringTable of surf chart links from the last line of a JSON file cached in the app's
 * files directory. It returns null when the read yields null or the literal "[]", or when any
 * element is malformed or lacks a key. Callers must therefore handle a null table.
 */
package com.belvivik.belvivik.parser;

import android.content.Context;

import com.belvivik.belvivik.R;
import com.belvivik.belvivik.model.StringTable;
import com.belvivik.belvivik.util.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartCache {

    private Context context;

    public ChartCache(Context context) {
        this.context = context;
    }

    public StringTable loadCharts() {
        // The resource string is appended directly to the absolute files-dir path, so it must
        // begin with a separator to name a file inside that directory.
        File file = new File(context.getFilesDir().getAbsolutePath() + context.getResources().getString(R.string.path_cache_magicseaweed_json));
        FileUtils fileUtils = new FileUtils();
        String data = fileUtils.readLastLine(file);
        StringTable surfCharts = null;
        if(data != null && !data.equalsIgnoreCase("[]")){
            try {
                // slashes are doubled before parsing and collapsed again when the chart values are read
                JSONArray rawResponse = new JSONArray(data.replaceAll("\\/", "//"));
                long[] ids = new long[rawResponse.length()];
                String[] names = new String[rawResponse.length()];
                String[] urls = new String[rawResponse.length()];
                String[] descriptions = new String[rawResponse.length()];
                String[] tags = new String[rawResponse.length()];
                for(int i = 0; i < rawResponse.length(); i++){
                    JSONObject surfMapType = rawResponse.getJSONObject(i);
                    ids[i] = surfMapType.getLong("localTimestamp");
                    JSONObject images = surfMapType.getJSONObject("charts");
                    names[i] = images.getString("swell").replace("//", "/").replace("////", "//");
                    urls[i] = images.getString("period").replace("//", "/").replace("////", "//");
                    descriptions[i] = images.getString("wind").replace("//", "/").replace("////", "//");
                    tags[i] = images.getString("pressure").replace("//", "/").replace("////", "//");
                }
                // The table is built only after every element has parsed, so a JSONException at
                // any index yields null, not a partial table. By index: ids hold localTimestamp,
                // names swell, urls period, descriptions wind and tags pressure.
                surfCharts = new StringTable();
                surfCharts.setIds(ids);
                surfCharts.setNames(names);
                surfCharts.setUrls(urls);
                surfCharts.setDescriptions(descriptions);
                surfCharts.setTags(tags);
            } catch (JSONException ignored) {}
        }
        return surfCharts;
    }

}
