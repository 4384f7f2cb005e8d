package com.belvivik.belvivik.model;

import java.lang.reflect.Array;

/**
 *
 * This is a very raw class holding 4 string arrays with the following content: "names","descriptions","urls","tags"
 * together with their ids, and returning them as a 2 dimensional array via the getAll method when invoked
 *
 */

public class StringTable {
    private String[] names;
    private String[] descriptions;
    private String[] tags;
    private String[] urls;
    private long[] ids;


    /**
     * Not used by getAll; ids are kept only for callers to read back through getIds.
     */
    public void setIds(long[] ids) {
        this.ids = ids;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public long[] getIds() {
        return ids;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String[][] getAll() {
        //Fetching column 0
        String[]col0 = names;
        //Fetching column 1
        String[]col2 = descriptions;
        //Fetching column 2
        String[]col3 = urls;
        //Fetching column 3
        String[]col4 = tags;

        // Row 0 holds names, 1 descriptions, 2 urls and 3 tags. The rows allocated here are
        // replaced by the stored arrays themselves, so callers share them and rows may differ in
        // length; a null names array throws here.
        String [][] all = (String[][]) Array.newInstance(String.class,4,col0.length);


        all[0]=col0;
        all[1]=col2;
        all[2]=col3;
        all[3]=col4;

        return all;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }
}
