package com.belvivik.belvivik.model;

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
        // Row 0 holds names, 1 descriptions, 2 urls and 3 tags. The rows allocated here are
        // replaced by the stored arrays themselves, so callers share them and rows may differ in
        // length; a null names array throws here.
        String [][] all = new String[4][names.length];


        all[0]=names;
        all[1]=descriptions;
        all[2]=urls;
        all[3]=tags;

        return all;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
    }
}
