/*
 * Binds each NewsItem to a reusable card and loads its cover image either from a per-map file
 * cache or over the network through Volley. It also marks the item as shown in NewsDatabase on
 * every bind. getView keeps a NewsViewHolder in the view's tag and records the bound position in
 * it; every async callback compares that position with its own before touching views, so a
 * recycled card never receives another row's image. The loadingFlags array is shared with the
 * caller and indexed by position: it is set to 1 when a download is queued and reset to 0 by the
 * error listener, so a later bind retries. Card image size comes from the orientation passed in
 * and the parent's width.
 */
package com.belvivik.belvivik.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.belvivik.belvivik.R;
import com.belvivik.belvivik.activity.BrowserActivity;
import com.belvivik.belvivik.database.NewsDatabase;
import com.belvivik.belvivik.model.NewsItem;
import com.belvivik.belvivik.util.BitmapLoader;
import com.belvivik.belvivik.util.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 *
 * Adapter used to retrieve the list of news for a particular map
 *
 */
public class NewsAdapter extends ArrayAdapter<NewsItem>  {
    /**
     * Holds the views of a news card
     */
    static class NewsViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView imageView;
        ImageButton readButton;
        ImageButton shareButton;
        ProgressBar progressBar;
        ImageButton arrowButton;
        /**
         * Row this holder was last bound to; image callbacks skip view updates when it no longer
         * equals the position they were started for.
         */
        Integer position;
        /**
         * Whether the subtitle is showing; toggled by the arrow button and reset to false whenever
         * portrait sizing sets the cover.
         */
        Boolean expanded=false;
    }

    /**
     * Receives maxWidth and maxHeight when a cached cover file is decoded in the background task.
     */
    private BitmapLoader bitmapLoader;
    private Context context;
    private List<NewsItem> items;
    /**
     * Compared with ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT when sizing the cover; any
     * other value leaves the image layout params as they were.
     */
    private int orientation;
    private int maxWidth=0;
    private int maxHeight=0;
    /**
     * Names the cache subfolder for cover files and is sent to BrowserActivity as the "map" extra.
     */
    private String mapName;
    /**
     * Per-position download state: 0 means no request queued, 1 means one has been queued. Indexed
     * by position, so it needs at least as many entries as items.
     */
    private int[] loadingFlags;


    public NewsAdapter(Context context,String mapName, List<NewsItem> items,int maxWidth,int maxHeight,int orientation,int [] loadingFlags) {
        super(context,R.layout.card_layout, items);
        this.context=context;
        this.mapName=mapName;
        this.items=items;
        this.maxWidth=maxWidth;
        this.maxHeight=maxHeight;
        this.orientation=orientation;
        this.loadingFlags=loadingFlags;
        bitmapLoader=new BitmapLoader();
    }

    /**
     * Method to check if the network is available, to issue an image request in case is necessary
     */
    private boolean isNetworkAvailable() {
        // Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a missing
        // service, a null array or no connected network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            //Get all network info
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo aNetworkInfo : networkInfo) {
                    if (aNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Simple method for creating a volley image request
     */
    public ImageRequest createImageRequest(String coverLink,final NewsViewHolder viewHolder,final int position,final File imageFile,final int quality){
        // The 0, 0 size means the bitmap is not scaled on decode. On success it is shown, if the
        // holder still shows position, and then written to imageFile as a JPEG, so later binds read
        // from disk. A failed write deletes the file and leaves no cache.
        return new ImageRequest(coverLink,new Response.Listener<Bitmap>(){

            @Override
            public void onResponse(Bitmap bitmap) {
                // The view update is skipped for a rebound holder, but the file is still written
                // below, so the cover is cached for its own row.
                if(viewHolder.position==position){
                    viewHolder.imageView.setImageBitmap(bitmap);
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    viewHolder.imageView.requestLayout();
                }

                // FileOutputStream cannot create a file in a missing folder, so the map's cache
                // folder is made on first write.
                if(!imageFile.getParentFile().exists())
                    imageFile.getParentFile().mkdirs();

                try(FileOutputStream fos=new FileOutputStream(imageFile)){
                    // compress reports a failed write, such as a full disk, by returning false
                    if(!bitmap.compress(Bitmap.CompressFormat.JPEG,quality,fos))
                        throw new IOException("Cover not written: "+imageFile);
                    fos.flush();
                }catch (IOException e){
                    // Removing the partial file matters because getView treats any existing
                    // non-empty file as a cached cover.
                    imageFile.delete();
                }
            }
        }, 0, 0,null,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The next bind of this row requests the image again.
                loadingFlags[position]=0;
                // The placeholder is shown only if the holder still shows this row.
                if(viewHolder.position==position){
                    viewHolder.imageView.setImageResource(R.drawable.no_image);
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) { //Used for the scroll
        final NewsViewHolder viewHolder;

        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if(v==null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //Service used to create the layout dynamically
            v = inflater.inflate(R.layout.card_layout, parent, false);
            viewHolder=new NewsViewHolder();
            viewHolder.titleView=(TextView) v.findViewById(R.id.title);
            viewHolder.subtitleView=(TextView) v.findViewById(R.id.subtitle);
            viewHolder.imageView=(ImageView) v.findViewById(R.id.image_card);
            viewHolder.readButton=(ImageButton) v.findViewById(R.id.button_read);
            viewHolder.shareButton=(ImageButton) v.findViewById(R.id.button_share);
            viewHolder.progressBar=(ProgressBar) v.findViewById(R.id.progressBar_news);
            viewHolder.arrowButton=(ImageButton) v.findViewById(R.id.arrow);
            v.setTag(viewHolder);
        }else{
            viewHolder=(NewsViewHolder) v.getTag();
        }

        //The news is shown now, so mark it as shown in the database
        NewsDatabase db = new NewsDatabase(getContext());
        // Runs on every bind, including repeated binds while scrolling. The item is fetched again
        // by guid and written back with show set to 1.
        NewsItem  n = db.findNewsByGuid(items.get(position).getGuid());
        n.setShow(1);
        db.updateNews(n);
        db.close();

        //Setting values which will be showed in the news view
        viewHolder.titleView.setText(items.get(position).getTitle());
        viewHolder.subtitleView.setText(items.get(position).getDescription());

        //Setting the position in order to track the news scrolled
        viewHolder.position=position;

        //Loading image in the background
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        // Items without a cover link skip all loading and show the placeholder through the
        // synchronous branch further down.
        if(items.get(viewHolder.position).getCoverLink()!=null){

            // Cache path is filesDir + the path_cache_image string + mapName + "/" + the last path
            // segment of the cover URL. A link ending in /a/pic.jpg maps to a file named pic.jpg,
            // so two covers with the same file name in one map share a file.
            final File file=new File(context.getFilesDir().getAbsolutePath()+context.getResources().getString(R.string.path_cache_image)+mapName+"/"+ Uri.parse(items.get(viewHolder.position).getCoverLink()).getLastPathSegment());
            // A download starts only when no non-empty cached file exists and some network is
            // connected. Otherwise the else branch decodes the file; if the file is missing while
            // offline, that branch still queues a request and shows the placeholder meanwhile.
            if(!(file.exists() && file.length()!=0) && isNetworkAvailable()){
                //If the bitmap file is not cached yet, execute the image request
                if(loadingFlags[position]==0){
                    new AsyncTask<Void,Void,Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                loadingFlags[position]=1;
                                viewHolder.progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // Runs after the holder may have been rebound, so it reads
                                // position, the row that file belongs to, rather than the holder's.
                                if(items.get(position).getCoverLink()!=null){
                                    // Quality 100 is passed through to the JPEG compression of the
                                    // cached file.
                                    ImageRequest request=createImageRequest(items.get(position).getCoverLink(),viewHolder,position,file,100);
                                    VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                                }
                                return null;
                            }
                        }.execute();
                    }
            }else {
                new AsyncTask<Void,Void,Bitmap>(){

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        if (items.get(position).getCoverLink() != null) {
                            if(file.exists()){
                                // An existing file is decoded off the UI thread, with maxWidth and
                                // maxHeight passed as limits.
                                return bitmapLoader.decodeSampled(file.getAbsolutePath(),maxWidth,maxHeight);
                            }else{
                                //If the bitmap file is not cached yet, execute the image request
                                if(loadingFlags[position]==0){
                                    loadingFlags[position]=1;
                                    ImageRequest request=createImageRequest(items.get(position).getCoverLink(),viewHolder,position,file,100);
                                    VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        // Only a holder still bound to this row is resized and given the bitmap;
                        // the progress bar is hidden either way.
                        if(viewHolder.position==position){
                            if(bitmap==null){
                                bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
                            }

                            // Height keeps the bitmap's aspect ratio. For example, a 400x300
                            // bitmap gives ratio 0.75; with a 1080-pixel-wide parent, portrait
                            // sets 1080x810 and landscape sets 540x405.
                            double ratio = (double) bitmap.getHeight()/ (double) bitmap.getWidth();
                            int NewW=parent.getWidth();
                            ViewGroup.LayoutParams layoutparams=viewHolder.imageView.getLayoutParams();
                            if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
                                layoutparams.height = (int) (ratio * NewW/2);
                                layoutparams.width=NewW/2;
                            }else if(orientation==Configuration.ORIENTATION_PORTRAIT){
                                layoutparams.height = (int) (ratio * parent.getWidth());
                                layoutparams.width=NewW;
                                // In portrait the subtitle starts collapsed each time a cover is
                                // set, matching the up arrow and expanded=false.
                                viewHolder.subtitleView.setVisibility(View.GONE);
                                viewHolder.arrowButton.setBackgroundResource(R.drawable.ic_arrow_up);
                                viewHolder.expanded=false;
                            }
                                viewHolder.imageView.setImageBitmap(bitmap);
                        }

                        viewHolder.progressBar.setVisibility(View.INVISIBLE);
                    }

                }.execute();
            }

        }else{
            // run() is called directly, so this runs synchronously during getView. It applies the
            // same sizing as onPostExecute to the placeholder drawable.
            new Runnable() {
                @Override
                public void run() {
                    Bitmap b=BitmapFactory.decodeResource(context.getResources(), R.drawable.no_image);
                    double ratio = (double) b.getHeight()/  (double) b.getWidth();
                    int NewW=parent.getWidth();
                    ViewGroup.LayoutParams layoutparams=viewHolder.imageView.getLayoutParams();
                    if(orientation==Configuration.ORIENTATION_LANDSCAPE){
                        layoutparams.height=(int)(ratio*NewW/2);
                        layoutparams.width=NewW/2;
                    }else if(orientation==Configuration.ORIENTATION_PORTRAIT){
                        layoutparams.height=(int)(ratio*parent.getWidth());
                        layoutparams.width=NewW;
                        viewHolder.subtitleView.setVisibility(View.GONE);
                        viewHolder.arrowButton.setBackgroundResource(R.drawable.ic_arrow_up);
                        viewHolder.expanded=false;
                    }
                    viewHolder.imageView.setImageBitmap(b);
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                }
            }.run();

        }
        //Read button logic
        viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // Click listeners read items at click time through the captured position, so they
                // use whatever is at that index then.
                b.putString("url", items.get(position).getLink());
                b.putString("map", mapName);
                b.putString("title", items.get(position).getTitle());
                b.putString("guid", items.get(position).getGuid());

                Intent intent = new Intent(getContext(), BrowserActivity.class);
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(b);
                getContext().startActivity(intent);
            }
        });

        //Share button logic

        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shared text is the description, a newline, the link, a blank line, then the
                // shared_with string.
                sendIntent.putExtra(Intent.EXTRA_TEXT, items.get(position).getDescription()+" \n"+items.get(position).getLink()+"\n\n"+context.getResources().getString(R.string.shared_with));
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_to)));
            }

        });

        viewHolder.arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow toggles the subtitle: showing it animates it in and points the arrow
                // down; hiding it has no animation.
                if (!viewHolder.expanded) {
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    viewHolder.arrowButton.setBackgroundResource(R.drawable.ic_arrow_down);
                    viewHolder.subtitleView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_dialog));
                    viewHolder.expanded = true;
                } else {
                    viewHolder.subtitleView.setVisibility(View.GONE);
                    viewHolder.arrowButton.setBackgroundResource(R.drawable.ic_arrow_up);
                    viewHolder.expanded = false;
                }
                // Both views are laid out again because the background drawable and the subtitle's
                // visibility change the card's height.
                viewHolder.arrowButton.requestLayout();
                viewHolder.subtitleView.requestLayout();
            }

        });

        return v;
    }
}
