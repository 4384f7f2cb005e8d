/*
 * Groups the references to one screen's views so they travel as one object: a toast, last-update
 * and forecast-time labels, a main and a thumbnail image, a seek bar, an expandable list and a
 * TouchImageView. Each field has a plain getter and setter, and any getter returns null until its
 * setter has been called.
 */
package com.belvivik.belvivik.model;

import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvivik.belvivik.util.TouchImageView;

/**
 *
 * Simple model class used to store references to views
 *
 */
public class ViewRefs {
    private Toast toast;
    private TextView lastUpdateView;
    private TextView forecastTimeView;
    private ImageView imageView;
    private ImageView thumbnailView;
    private SeekBar seekBar;
    private ExpandableListView expandableList;
    /**
     * TouchImageView comes from the app's util package rather than android.widget.
     */
    private TouchImageView  touchImage;

    public ExpandableListView getExpandableList() {
        return expandableList;
    }

    public void setExpandableList(ExpandableListView expandableList) {
        this.expandableList = expandableList;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setLastUpdateView(TextView lastUpdateView) {
        this.lastUpdateView = lastUpdateView;
    }

    public void setToast(Toast toast) {
        this.toast = toast;
    }

    public void setTouchImage(TouchImageView touchImage) {
        this.touchImage = touchImage;
    }

    public TouchImageView getTouchImage() {

        return touchImage;
    }

    public void setThumbnailView(ImageView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    public void setForecastTimeView(TextView forecastTimeView) {
        this.forecastTimeView = forecastTimeView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getLastUpdateView() {
        return lastUpdateView;
    }

    public TextView getForecastTimeView() {
        return forecastTimeView;
    }

    public Toast getToast() {
        return toast;
    }
}
