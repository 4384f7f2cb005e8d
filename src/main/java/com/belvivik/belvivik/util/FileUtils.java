package com.belvivik.belvivik.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;

import com.belvivik.belvivik.model.NewsItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 *File utils
 *
 */
public class FileUtils {

    /**
     * Writes bitmap as PNG to cover and returns cover, or null when writing failed.
     */
    public File saveBitmap(Bitmap bitmap, File cover)
    {
        try {
            if(cover.exists())
                cover.delete();
            else {
                // mkdir creates one level only, so a missing grandparent directory makes the write
                // fail.
                if(!cover.getParentFile().exists())
                    cover.getParentFile().mkdir();
            }
            try (OutputStream os = new FileOutputStream(cover)) {
                // Quality 100 is ignored for PNG, which is lossless. compress reports a failed
                // write by returning false.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os))
                    throw new IOException("PNG not written");
                os.flush();
            }
        } catch (IOException e) {
            return null;
        }
        return cover;
    }

    /**
     * Copies inputf over outputf, creating parent directories; returns outputf, or null when the
     * copy failed.
     */
    public File copyFile(File inputf, File outputf)
    {
        try {
            if(outputf.exists())
                outputf.delete();
            else {
                if(!outputf.getParentFile().exists())
                    outputf.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(inputf);
                 OutputStream out = new FileOutputStream(outputf)) {
                byte data[] = new byte[1024];
                int count;
                while ((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                }
                out.flush();
            }
        } catch (IOException e) {
            return null;
        }
        return outputf;

    }

    /**
     * Format the time elapsed since the given timestamp as 'Dd Hh:Mm:Ss ago',
     * dropping leading zero units, or 'more than a week ago!' after seven days
     * @param time timestamp in millis
     * @return
     */
    public String formatElapsed(long time) {
        long elapsedTime = System.currentTimeMillis()-time;
        // Each unit counts the whole elapsed span, so larger units are subtracted below to leave
        // remainders.
        long days_elapsed = elapsedTime / DateUtils.DAY_IN_MILLIS;

        long hours_elapsed = elapsedTime / DateUtils.HOUR_IN_MILLIS;
        long minutes_elapsed = elapsedTime / DateUtils.MINUTE_IN_MILLIS;
        long seconds_elapsed = elapsedTime / DateUtils.SECOND_IN_MILLIS;
        // Seven days or more returns a fixed text instead of a count.
        if(days_elapsed >= 7)
            return "more than a week ago!";
        if(days_elapsed >= 1){
            hours_elapsed -=days_elapsed*24;
            minutes_elapsed -=days_elapsed*1440+(60*hours_elapsed);
            // For 90061000 ms: 1 day, hours 25-24=1, minutes 1501-1440-60=1, seconds
            // 90061-86400-60-3600=1, giving "1d 1h:1m:1s ago".
            seconds_elapsed -=days_elapsed*86400+(60*minutes_elapsed)+(3600*hours_elapsed);
            return days_elapsed+"d "+hours_elapsed+"h:"+minutes_elapsed+"m:"+seconds_elapsed+"s ago";
        }
        else{
            if(hours_elapsed >= 1){
                minutes_elapsed-=hours_elapsed*60;
                seconds_elapsed-=(60*minutes_elapsed)+(3600*hours_elapsed);
                return hours_elapsed+"h:"+minutes_elapsed+"m:"+seconds_elapsed+"s ago";
            }
            else{
                if(minutes_elapsed>=1){
                    seconds_elapsed-=(60*minutes_elapsed);
                    return minutes_elapsed+"m:"+seconds_elapsed+"s ago";
                }
                else
                    return seconds_elapsed+"s ago";
            }
        }
    }

    /**
     * Read last line of this file
     * @param f
     * @return
     */
    public String readLastLine(File f){
        // Returns null for an empty or unreadable file; on a read error the last line read so far
        // is returned.
        String lastLine = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(f);

            BufferedReader reader = new BufferedReader(fileReader);
            String line;
            while ((line = reader.readLine()) != null) {
                lastLine = line;
            }
            reader.close();
        } catch (IOException e) {
            // ignored, the last line read so far is returned
        }
        return lastLine;
    }

    /**
     * Delete the file tree
     * @param fileOrDirectory
     */
    public void deleteRecursively(String fileOrDirectory){
        File fod = new File(fileOrDirectory);

        if(fod.exists()){
            // Children are deleted first because File.delete fails on a directory that is not
            // empty.
            if (fod.isDirectory()) {
                if (fod.listFiles() != null) {
                    File[] list = fod.listFiles();
                    for (File child : list) {
                        deleteRecursively(child.getAbsolutePath());
                    }
                }
            }

            fod.delete();
        }
    }

    /**
     * Delete unlisted file
     * @param files
     */
    public void deleteUnlisted(File[] files, List<NewsItem> arrayListSearched)
    {
        if(!arrayListSearched.isEmpty() && files != null && arrayListSearched.size()<files.length){
            for (File child : files) {
                int pos=0;
                // Skips items with no cover link and stops at the first item whose cover name
                // equals this file's name.
                while((pos  < arrayListSearched.size() && arrayListSearched.get(pos).getCoverLink() != null && !child.getName().equals(Uri.parse(arrayListSearched.get(pos).getCoverLink()).getLastPathSegment()))
                        || (pos  < arrayListSearched.size() && arrayListSearched.get(pos).getCoverLink() == null))
                    pos++;
                // When the match was the last item, pos still equals size after the loop, so the
                // file is kept here; this relies on the list being non-empty.
                if(pos == arrayListSearched.size() && (arrayListSearched.get(pos-1).getCoverLink() != null && child.getName().equals(Uri.parse(arrayListSearched.get(pos-1).getCoverLink()).getLastPathSegment())))
                    continue;
                if(pos == arrayListSearched.size() && (arrayListSearched.get(pos-1).getCoverLink() == null || !child.getName().equals(Uri.parse(arrayListSearched.get(pos-1).getCoverLink()).getLastPathSegment())))
                    child.delete();
             }
        }

    }

}
