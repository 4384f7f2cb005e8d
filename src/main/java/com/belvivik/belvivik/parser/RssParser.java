/*
 * Parses an RSS feed file with DOM, turns each item element into a NewsItem and stores new ones
 * through NewsDatabase, then returns all stored news newest first. Items are handled in document
 * order. Processing stops at the first item whose guid is already stored, so later items in the
 * file are never examined. Any exception, such as a missing element, is logged and ends the loop,
 * but items inserted before it stay stored and the full stored list is still returned. The
 * database helper is opened per call and closed before returning.
 */
package com.belvivik.belvivik.parser;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.NewsItem;
import com.belvivik.belvivik.util.DateFormatter;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RssParser {

    private Context context;

    public RssParser(Context context) {
        this.context = context;
    }

    public List<NewsItem> parseFeed(File file) {

        NewsDatabase newsDatabase = new NewsDatabase(this.context);

        List<NewsItem> newsItems = null;

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities of the feed from being resolved
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();

            Document doc = db.parse(file);
            // normalize merges adjacent text nodes, so for plain text content the first child read
            // below holds the whole value.
            doc.getDocumentElement().normalize();

            // get a nodelist of items
            NodeList items = doc.getElementsByTagName("item");

            // loop through each item
            for(int i = 0; i < items.getLength(); i++) {
                NewsItem newsItem = new NewsItem();

                // get a single item from the list
                Element currentItem = (Element) items.item(i);

                Element title = (Element) currentItem.getElementsByTagName("title").item(0);

                // Each field reads its element's first child. An absent element or an empty one
                // gives null, and the NullPointerException ends the loop through the catch below.
                newsItem.setTitle(title.getChildNodes().item(0).getNodeValue());

                Element link = (Element) currentItem.getElementsByTagName("link").item(0);

                newsItem.setLink(link.getChildNodes().item(0).getNodeValue());

                Element guid = (Element) currentItem.getElementsByTagName("guid").item(0);

                newsItem.setGuid(guid.getChildNodes().item(0).getNodeValue());

                Element description = (Element) currentItem.getElementsByTagName("description").item(0);

                NodeList nodes = description.getChildNodes();

                // The flags overload of fromHtml exists from API 24; the legacy mode gives the same
                // text as the older overload below.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // fromHtml renders each img as U+FFFC, the object replacement character. Those
                    // become spaces, and trim drops any at the ends.
                    newsItem.setDescription(Html.fromHtml(nodes.item(0).getNodeValue(), Html.FROM_HTML_MODE_LEGACY).toString().replace('\ufffc', ' ').trim());
                } else {
                    newsItem.setDescription(Html.fromHtml(nodes.item(0).getNodeValue()).toString().replace('\ufffc', ' ').trim());
                }

                Element pubDate = (Element) currentItem.getElementsByTagName("pubDate").item(0);

                nodes = pubDate.getChildNodes();

                newsItem.setPubDate(new DateFormatter().parseDate(nodes.item(0).getNodeValue(), "EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH));

                // The factory is not namespace aware by default, so the prefixed name
                // content:encoded is the name getElementsByTagName matches.
                Element content = (Element) currentItem.getElementsByTagName("content:encoded").item(0);

                nodes = content.getChildNodes();

                // Takes the first img whose class attribute comes directly before src. For
                // example, <img class="wp" src="cover.jpg" gives cover.jpg, while an img without
                // class matches nothing and leaves the cover link unset.
                Pattern pattern = Pattern.compile("<img class=\"[^\"]*?\" src=\"([^\"]*?)\"");
                Matcher matcher = pattern.matcher(nodes.item(0).getNodeValue());

                if(matcher.find()) {
                    newsItem.setCoverLink(matcher.group(1));
                }

                // A known guid ends parsing with the full stored list, so the flags of stored rows
                // are never overwritten from the feed.
                NewsItem news = newsDatabase.findNewsByGuid(newsItem.getGuid());

                if(news == null) {
                    newsDatabase.insertNews(newsItem);
                } else {
                    newsItems = newsDatabase.getAllNews();
                    newsDatabase.close();
                    return newsItems;
                }
            }
        } catch (Exception e) {
            Log.e("Belvivik-XMLParser", "Exception: " + e.getMessage());
        }
        // Reached when every item was new or after an exception. Either way the caller gets all
        // stored rows, newest first, as on the early-return path.
        newsItems = newsDatabase.getAllNews();
        newsDatabase.close();
        return newsItems;
    }

}
