/*
 * Holds one webcam's id, title and URL. WebcamAdapter picks image loading or a WebView from the
 * URL's extension and passes id, title and URL to WebcamActivity.
 */
package com.belvivik.belvivik.model;

/**
 *
 * Simple model class used by the webcam adapter to store webcams
 *
 */

public class Webcam {
    private int id;
    private String title;
    private String url;

    public Webcam(){}

    public Webcam(int id,String titlewebcam,String urlwebcam){
        this.id=id;
        this.title=titlewebcam;
        this.url=urlwebcam;
    }

    /**
     * id stays 0 with this constructor and is passed on unchanged as the "id" extra.
     */
    public Webcam(String titlewebcam,String urlwebcam){
        this.title=titlewebcam;
        this.url=urlwebcam;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Webcam{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
