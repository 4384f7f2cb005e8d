/*
 * Plain holder for one news entry: title, publication time, link, description, guid, cover image
 * link, and four Integer state fields (read, show, notified, opened). NewsAdapter looks entries up
 * in NewsDatabase by guid, sets show to 1 and writes them back, and uses coverLink for both the
 * image request and the cached file name.
 */
package com.belvivik.belvivik.model;

/**
 *
 * This class represents a news item
 *
 */

public class NewsItem {
    private String title;
    /**
     * Boxed Long, so it is null until set; the same holds for every Integer state field below.
     */
    private Long pubDate;
    private String link;
    private String description;
    private String guid;
    private String coverLink;
    private Integer read;
    /**
     * NewsAdapter sets this to 1 each time the item's card is bound.
     */
    private Integer show;
    private Integer notified;
    private Integer opened;

    public String getDescription() {
        return description;
    }

    public void setNotified(Integer notified) {
        this.notified = notified;
    }

    public void setPubDate(Long pubDate) {
        this.pubDate = pubDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuid() {
        return guid;
    }

    public void setOpened(Integer opened) {
        this.opened = opened;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getLink() {
        return link;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public void setShow(Integer show) {
        this.show = show;
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    public Integer getNotified() {
        return notified;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getOpened() {
        return opened;
    }

    public Long getPubDate() {
        return pubDate;
    }

    public Integer getRead() {
        return read;
    }

    public Integer getShow() {
        return show;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        // coverLink is labelled linkCopertina in this output.
        return "News{" +
                "title='" + title + '\'' +
                ", pubDate=" + pubDate +
                ", link='" + link + '\'' +
                ", description='" + description + '\'' +
                ", guid='" + guid + '\'' +
                ", linkCopertina='" + coverLink + '\'' +
                ", read=" + read +
                ", show=" + show +
                ", notified=" + notified +
                ", opened=" + opened +
                '}';
    }
}
