/*
 * Fetches a song list from a server, shows it in a ListView, and plays or downloads a song when
 * its row is tapped. onCreateView restores two lists of downloaded songs from Gson JSON in the
 * default SharedPreferences. It then starts one of two AsyncTasks, chosen by the stored "garba"
 * flag; the task posts form data, parses the JSON reply into category, and marks entries already
 * in the matching downloaded list before onPostExecute attaches a SongAdapter. A tap on a row
 * either plays the song or starts a worker thread that runs downloadFile. That thread updates the
 * dialog built by showProgress through shared fields such as pb, cur_val and the two byte
 * counters.
 */
package com.dorsaria.navratrigarbadownload2016;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.zzir;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorsaria.navratrigarbadownload2016.java.JSONParser;
import com.dorsaria.navratrigarbadownload2016.java.item;
import com.dorsaria.navratrigarbadownload2016.java.playsong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * category is shared by both fetch tasks, SongAdapter and the row click handler, which all index
 * it by list position; the two downloaded lists are what a fetch uses to mark rows as already
 * downloaded.
 */
public class downloadsong extends Fragment {
    public JSONParser jsonParser = new JSONParser();
    TextView txttitle;
    String garabarplay;
    /**
     * Rows on screen: cleared and refilled on a background thread by whichever fetch task runs,
     * then read by position by getView and the item click handler.
     */
    ArrayList<item> category = new ArrayList<>();
    ProgressBar pb;
    TextView cur_val;
    Dialog dialog;
    /**
     * Byte counters for the running download: downloadedSize is reset to 0 just before each
     * download thread calls downloadFile and grows per chunk, while totalSize holds the reply's
     * content length, which is -1 when the server sends none.
     */
    int downloadedSize = 0;
    int totalSize = 0;
    Button btnplay, btnpause,btncancel;
    /**
     * URL of the last tapped row; the download thread and the dialog's play button both read it,
     * so it must be set before showProgress and the thread start.
     */
    String currenturl = "";
    /**
     * downloadedlist holds garba songs and ringdownloadedlist holds ringtones; they are saved as
     * JSON under "arraylist1" and "arraylist" respectively.
     */
    ArrayList<item>downloadedlist = new ArrayList<>();
    ArrayList<item>ringdownloadedlist = new ArrayList<>();
    /**
     * Set in onPostExecute to the same list object as the downloaded list for the current mode,
     * not to a copy.
     */
    ArrayList<item>commanlist = new ArrayList<>();
    JSONArray songlist;
    /**
     * Last parsed reply; onPostExecute treats a non-null value as a successful fetch.
     */
    JSONObject jso1;
    ListView gridview;
    RelativeLayout rl_back;
    RelativeLayout rl_progressbar;
    SongAdapter adapter;
    private InterstitialAd interstitial;
    private AdView mAdView;
    AdRequest adRequest;
    /**
     * Position, as a string, of the last row started with playSong; a later tap on the same
     * downloaded row calls play() instead of starting the URL again.
     */
    String pos = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadsong,container,false);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Gson gson = new Gson();
        // An empty string means nothing was saved yet, so the matching list keeps its empty
        // initial value.
        String json = sharedPrefs.getString("arraylist", "");
        String json1 = sharedPrefs.getString("arraylist1", "");
        // The anonymous TypeToken subclass keeps the generic type ArrayList<item>, so Gson builds
        // item objects rather than generic maps.
        Type type = new TypeToken<ArrayList<item>>() {
        }.getType();
        if(!json.equals("")) {
            ringdownloadedlist = gson.fromJson(json, type);
        }
        if(!json1.equals("")) {
            downloadedlist = gson.fromJson(json1, type);
        }
        txttitle = (TextView)view.findViewById(R.id.actionbartitle);
        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Laila-Bold.ttf");
        txttitle.setTypeface(font1);
        rl_back = (RelativeLayout)view.findViewById(R.id.rl_back);
        adRequest = new AdRequest.Builder().build();
        mAdView = (AdView) view.findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        ((MainActivity)getActivity()).titlehideshow(true);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        rl_progressbar = (RelativeLayout)view.findViewById(R.id.rl_progressbar);
        // The empty listener makes the loading overlay clickable, so while it is visible it
        // consumes taps meant for the rows under it.
        rl_progressbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        gridview = (ListView)view.findViewById(R.id.song_grid_view1);

        SharedPreferences sp = getActivity().getSharedPreferences("garagaorringtone",Context.MODE_PRIVATE);
        // Only "yes" selects the garba collection; any other value, including the default "no",
        // fetches ringtones.
        garabarplay = sp.getString("garba","no");

        if(garabarplay.equals("yes")){
            getgarbacollection myTask = new getgarbacollection();
            // THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            getringtone myTask = new getringtone();
            myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        interstitial = new InterstitialAd(getActivity());
        // Insert the Ad Unit ID
        interstitial.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));

        interstitial.loadAd(adRequest);

        // Show the interstitial as soon as it has loaded.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
        return view;
    }
    /**
     * Does nothing if the ad has not finished loading; the onAdLoaded listener calls this again
     * once it has.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Each call builds a fresh modal dialog and rebinds pb, cur_val and the three buttons, which
     * downloadFile and the completion runnable then update. It must therefore run before the
     * download thread starts. Play and pause stay disabled until the completion runnable enables
     * play.
     */
    void showProgress(String file_path){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.myprogressdialog);
        dialog.setTitle("Download Progress");
        // With both flags off, neither back nor an outside tap closes the dialog; only the cancel
        // button or the completion runnable dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView text = (TextView) dialog.findViewById(R.id.tv1);
        btnpause = (Button) dialog.findViewById(R.id.btn_pause);
        btnplay = (Button) dialog.findViewById(R.id.btn_play);
        btncancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btnplay.setEnabled(false);
        btnpause.setEnabled(false);
        text.setTextColor(Color.parseColor("#94022F"));
        text.setText(file_path+".mp3");
        cur_val = (TextView) dialog.findViewById(R.id.cur_pg_tv);
        cur_val.setTextColor(Color.parseColor("#94022F"));
        cur_val.setText("0 %");
        dialog.show();
        pb = (ProgressBar) dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);
        // downloadFile replaces this max with the byte total, so progress counts bytes: 2,500,000
        // of 5,000,000 fills half the bar.
        pb.setMax(100);

        pb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
        // While the label is not "Resume", a press calls playSong(currenturl); afterwards the
        // label becomes "Resume" and later presses call play(). The completion runnable sets the
        // label to "play", so the first press after a finished download starts currenturl.
        btnplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnplay.setEnabled(true);
                btnpause.setEnabled(true);
                if(btnplay.getText().toString().equals("Resume")) {
                    playsong setsong = new playsong();
                    setsong.play();
                }
                else
                {
                    playsong setsong = new playsong();
                    setsong.playSong(currenturl);
                }
                btnplay.setText("Resume");

            }
        });

        // Calls play() on a new playsong and enables play again, so the play button becomes the
        // only way on.
        btnpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playsong setsong = new playsong();
                setsong.play();
                btnplay.setEnabled(true);
                btnpause.setEnabled(false);
            }
        });

        // Dismissing does not stop the download thread; its completion runnable still runs later
        // and dismisses the dialog again.
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playsong setsong = new playsong();
                setsong.play();
                btnplay.setEnabled(false);
                btnpause.setEnabled(false);
            }
        });
    }

    /**
     * Runs on the worker thread and blocks while it streams the GET reply into <external storage
     * root>/<sogname>.mp3, posting progress as it goes. It returns true once the stream ends, or
     * false after showing an error toast.
     */
    boolean downloadFile(String url1, String sogname) {
        try {
            URL url = new URL(url1);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // With output on, Android would send the request as a POST.
            urlConnection.setDoOutput(false);
            urlConnection.connect();
            // The canonical-path check rejects names that climb out of the root: "../x" resolves
            // to the parent folder and throws an IOException, which is caught below and makes the
            // method return false.
            File SDCardRoot = Environment.getExternalStorageDirectory();
            File file = new File(SDCardRoot, sogname+".mp3");
            String rootPath = SDCardRoot.getCanonicalPath();
            // The trailing separator stops a prefix match on a sibling folder: for the name
            // "../0x" with root "/storage/emulated/0", the file "/storage/emulated/0x.mp3" would
            // otherwise start with the root string.
            if (!rootPath.endsWith(File.separator)) {
                rootPath = rootPath + File.separator;
            }
            if (!file.getCanonicalPath().startsWith(rootPath)) {
                urlConnection.disconnect();
                throw new IOException("Invalid file name: " + sogname);
            }
            // FileOutputStream truncates an existing file, so downloading a song with the same
            // name overwrites the earlier file.
            FileOutputStream fileOutput = new FileOutputStream(file);
            InputStream inputStream = urlConnection.getInputStream();
            // getContentLength is -1 when the reply has no length header, and the runnable below
            // then sets the bar's max to -1.
            totalSize = urlConnection.getContentLength();

            zzir.runOnUiThread(new Runnable() {
                public void run() {
                    pb.setMax(totalSize);
                }
            });
            // Each read returns up to this many bytes; the loop ends when read returns -1 at end
            // of stream.
            byte[] buffer = new byte[1024000];
            int bufferLength = 0;
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                // The posted runnable reads downloadedSize when it runs, not when it is posted, so
                // it may show a later total: 250,000 of 1,000,000 bytes shows 25%.
                downloadedSize += bufferLength;
                zzir.runOnUiThread(new Runnable() {
                    public void run() {
                        pb.setProgress(downloadedSize);
                        float per = ((float) downloadedSize / totalSize) * 100;
                        // With no content length (-1) the percent stays unknown.
                        if (totalSize > 0) {
                            // The int cast truncates, so 99.9 shows as 99%.
                            cur_val.setText((int) per + "%");
                        }
                    }
                });
            }
            fileOutput.close();
            inputStream.close();
            urlConnection.disconnect();
            zzir.runOnUiThread(new Runnable() {
                public void run() {
                }
            });
            return true;
        } catch (MalformedURLException e) {
            showError("Error : MalformedURLException " + e);
            e.printStackTrace();
        } catch (IOException e) {
            showError("Error : IOException " + e);
            e.printStackTrace();
        } catch (final Exception e) {
            showError("Error : Please check your internet connection " + e);
        }
        return false;
    }
    /**
     * Toasts with gridview's context, so gridview must already be set by onCreateView; the toast
     * is handed to zzir.runOnUiThread because callers may be on the download thread.
     */
    void showError(final String err){
        zzir.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(gridview.getContext(), err, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Loads the ringtone list into category; run only when the "garba" flag is not "yes".
     */
    public class getringtone extends AsyncTask<String, String, String> {
        String g ;
        @Override
        protected void onPreExecute() {
            // Shows the overlay while the fetch runs; onPostExecute hides it again.
            rl_progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected String doInBackground(String... params) {
            // The same list object may already back an adapter from an earlier fetch, so it is
            // emptied in place.
            category.clear();

            // The activity is taken once, as the user may leave the screen meanwhile.
            Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            SharedPreferences di = activity.getSharedPreferences("user_id",Context.MODE_PRIVATE);
            // Falls back to user id "1" when none is stored.
            String uid = di.getString("user_id", "1");

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", uid));
            String url = activity.getString(R.string.url)+"get_ringtones_detail.php";
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            try {
                // If encoding fails, the exception is only logged and the post goes out with no
                // form body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpResponse response = null;
            try {
                // On an IOException, response stays null: parsing is skipped and jso1 keeps its
                // earlier value.
                response = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null) {
                HttpEntity entity = response.getEntity();
                try {
                    // Expects a JSON object whose "AllGarbaRingtones" array holds objects with
                    // ringtone_name, ringtone_url, images and ringtones_id. A missing key throws
                    // JSONException, which ends the loop but keeps the rows already added.
                    String responseStr = EntityUtils.toString(entity).trim();
                    jso1 = new JSONObject(responseStr);
                    songlist = jso1.getJSONArray("AllGarbaRingtones");
                    for (int i = 0; i < songlist.length(); i++) {
                        item item1 = new item();
                        JSONObject object11 = songlist.getJSONObject(i);
                        String garbname = object11.getString("ringtone_name");
                        String garbaurl = object11.getString("ringtone_url");
                        String imgurl = object11.getString("images");
                        Log.e("cscd", imgurl);
                        item1.setId(object11.getString("ringtones_id"));
                        item1.setGarbaname(garbname);
                        item1.setCatname("");
                        item1.setImgurl(imgurl);
                        item1.setGarbaurl(garbaurl);
                        if(ringdownloadedlist.size()>0){

                        }
                        // A row is marked downloaded when its id matches any saved ringtone entry;
                        // duplicate saved entries just set the same mark again.
                        for (int j=0; j<ringdownloadedlist.size();j++) {
                            if(ringdownloadedlist.get(j).getId().equals(object11.getString("ringtones_id"))){
                                item1.setDownload("true");
                            }
                        }

                        category.add(item1);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The status line is only printed; a non-200 reply is parsed like any other.
                System.out.println("Response: " + response.getStatusLine());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            rl_progressbar.setVisibility(View.GONE);
            // No adapter is set unless a JSON response has been parsed, so the list stays as it
            // was when the request fails, and the user is told; nothing is shown once the user
            // has left the screen.
            if (jso1!= null && isAdded()){
                commanlist = ringdownloadedlist;
                adapter = new SongAdapter(getActivity(), category, getResources());
                gridview.setAdapter(adapter);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }
    /**
     * Binds the rows of data. Taps are handled by the item listener that getView sets on the
     * ListView; the adapter's own onClick only logs.
     */
    public class SongAdapter extends BaseAdapter implements
            View.OnClickListener {

        item state;
        private Activity activity;
        private LayoutInflater inflater = null;
        public Resources res;
        item tempValues = null;
        item tempValuesstorecity = null;
        private SparseBooleanArray mCheckStates;
        int i = 0;
        Context context;
        ArrayList<item> data = new ArrayList<>();
        String cityname;

        /* *********ViewHolder Class****************/
        public class ViewHolder {
            public TextView txtsogname;
            public TextView txturl;
            public TextView txtgar;
            public TextView txtname;
            public ImageView img_play;

        }

        public SongAdapter(Activity a,
                           ArrayList<item> d, Resources resLocal) {
            activity = a;
            context = a;
            data = d;
            res = resLocal;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * An empty list still reports one row, so a single "No Data" row shows: 0 items give 1
         * row, 3 items give 3 rows.
         */
        public int getCount() {
            if (data.size() <= 0)
                return 1;
            return data.size();
        }

        /**
         * Returns the boxed position, not the item; callers look rows up in category themselves.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }



        /**
         * A new row view is inflated with a ViewHolder stored in its tag; recycled views get their
         * holder back from the tag.
         */
        public View getView(final int position, View vi, ViewGroup parent) {
            final ViewHolder holder;
            if (vi == null) {

                vi = inflater.inflate(R.layout.garabar, null);
                holder = new ViewHolder();
                holder.txtsogname = (TextView) vi.findViewById(R.id.songname);
                holder.txturl = (TextView) vi.findViewById(R.id.url);
                holder.txtgar = (TextView) vi.findViewById(R.id.garaba);
                holder.txtname = (TextView) vi.findViewById(R.id.name);
                holder.img_play = (ImageView)vi.findViewById(R.id.img_playsong);
                vi.setTag(holder);
                // Each inflation of a new row sets a new item listener on the whole ListView,
                // replacing the previous one; the latest listener updates the img_play of the
                // holder it captured.
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        // The "No Data" row of an empty list has no song behind it.
                        if (position >= category.size()) {
                            return;
                        }
                        // Set before the branches because the play path and the download path both
                        // read it.
                        currenturl = category.get(position).getGarbaurl();

                        // Three cases: a row flagged as playing clears every flag and calls
                        // play(); a downloaded row becomes the only one flagged; any other row is
                        // downloaded.
                        if(category.get(position).isplay()){
                            for(int k =0;k<category.size();k++){
                                if(k==position){

                                }
                                else
                                {
                                    category.get(k).setIsplay(false);
                                    holder.img_play.setBackgroundResource(R.mipmap.playstop);
                                }
                            }
                            playsong setsong = new playsong();
                            setsong.play();
                            category.get(position).setIsplay(false);
                            holder.img_play.setBackgroundResource(R.mipmap.playstop);
                            notifyDataSetChanged();
                        }
                        else if(category.get(position).getDownload().equals("true")) {
                            for(int k =0;k<category.size();k++){
                                if(k==position){

                                }
                                else
                                {
                                    category.get(k).setIsplay(false);
                                    holder.img_play.setBackgroundResource(R.mipmap.playstop);
                                }
                            }
                            category.get(position).setIsplay(true);
                            playsong setsong = new playsong();
                            // Worked example on downloaded row 2: the first tap finds pos "" and
                            // calls playSong; the second tap finds the row flagged and calls
                            // play() and clears the flag; the third tap finds pos "2" and calls
                            // play().
                            if(pos.equals(String.valueOf(position))){
                                setsong.play();
                                holder.img_play.setBackgroundResource(R.mipmap.playstop);
                            }
                            else
                            {
                                setsong.playSong(currenturl);
                                holder.img_play.setBackgroundResource(R.mipmap.playpause);
                            }

                            pos = String.valueOf(position);

                            notifyDataSetChanged();
                        }
                        else{
                            // The download mark is set before the download starts, so the icon
                            // changes at once; the completion runnable clears it again if the
                            // download fails.
                            if(garabarplay.equals("no")){
                                ringdownloadedlist.add(category.get(position));
                                category.get(position).setDownload("true");
                                notifyDataSetChanged();
                            }
                            else {
                                downloadedlist.add(category.get(position));
                                category.get(position).setDownload("true");
                                notifyDataSetChanged();
                            }
                            // Both lists are saved under the same keys onCreateView reads, so the
                            // download marks survive a restart; a failed download clears its mark.
                            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            Gson gson = new Gson();

                            String json = gson.toJson(ringdownloadedlist);
                            String json1 = gson.toJson(downloadedlist);

                            editor.putString("arraylist",json);
                            editor.putString("arraylist1",json1);
                            // commit writes synchronously, and both lists are written every time,
                            // whichever one changed.
                            editor.commit();
                            // Captured as finals because the worker thread and its completion
                            // runnable outlive this click; song is the exact object removed again
                            // on failure.
                            final String sogname = category.get(position).getGarbaname();
                            final item song = category.get(position);
                            showProgress(sogname);
                            new Thread(new Runnable() {
                                public void run() {
                                    // Reset before each download so the bar and percent count from
                                    // zero for this file.
                                    downloadedSize = 0;
                                    final boolean done = downloadFile(currenturl,sogname);
                                    zzir.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // This runs after downloadFile returns, whether it
                                            // succeeded or showed an error toast; a failed song
                                            // loses its download mark again.
                                            dialog.dismiss();
                                            if (!done) {
                                                // The song was added to only one list; removing it
                                                // from both covers either mode without testing
                                                // garabarplay again.
                                                ringdownloadedlist.remove(song);
                                                downloadedlist.remove(song);
                                                song.setDownload("false");
                                                // Reuses the editor and Gson captured from the click
                                                // and commits again so the saved lists drop the
                                                // failed song.
                                                editor.putString("arraylist", gson.toJson(ringdownloadedlist));
                                                editor.putString("arraylist1", gson.toJson(downloadedlist));
                                                editor.commit();
                                                notifyDataSetChanged();
                                                return;
                                            }
                                            Toast.makeText(gridview.getContext(), "Download complete", Toast.LENGTH_SHORT).show();
                                            // Relabelled "play" so the dialog's first press calls
                                            // playSong(currenturl) rather than play().
                                            btnplay.setText("play");
                                            btnplay.setEnabled(true);
                                        }
                                    });
                                }
                            }).start(); //download starts here
                        }
                    }
                });
            } else
                holder = (ViewHolder) vi.getTag();
            // data and category are the same list when onPostExecute builds the adapter; the catch
            // swallows the index error for the "No Data" row, where position 0 has no item.
            try {
                state = data.get(position);
                tempValues = category.get(position);
            } catch (Exception e) {

            }
            // Only the name is set for an empty list; the other text views keep what a recycled
            // view showed before.
            if (data.size() <= 0) {
                holder.txtsogname.setText("No Data");
            } else {
                holder.txtsogname.setText(tempValues.getGarbaname());
                holder.txtname.setText(tempValues.getCatname());
                holder.txturl.setText(tempValues.getGarbaurl());
                holder.txtgar.setText(tempValues.getImgurl());
                // Icon rule: not downloaded shows download; downloaded and flagged as playing
                // shows playpause; otherwise playstop.
                if(tempValues.getDownload().equals("true"))
                {
                    if(tempValues.isplay()){
                        holder.img_play.setBackgroundResource(R.mipmap.playpause);
                    }
                    else {
                        holder.img_play.setBackgroundResource(R.mipmap.playstop);
                    }
                }
                else {
                    holder.img_play.setBackgroundResource(R.mipmap.download);
                }
            }
            return vi;
        }

        @Override
        public void onClick(View v) {
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }
    }
    /**
     * Loads the garba collection for the category id stored in the "music" prefs (default "0"),
     * which is sent with the user id. It reads "AllGarbaCollectionDetails" with garba_* keys and
     * sets every row's play flag to false.
     */
    public class getgarbacollection extends AsyncTask<String, String, String> {
        String g ;
        @Override
        protected void onPreExecute() {
            rl_progressbar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }


        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected String doInBackground(String... params) {
            category.clear();
            // The activity is taken once, as the user may leave the screen meanwhile.
            Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            SharedPreferences sh = activity.getSharedPreferences("music", Context.MODE_PRIVATE);
            String cat_id = sh.getString("cat_id","0");
            SharedPreferences di = activity.getSharedPreferences("user_id",Context.MODE_PRIVATE);
            String uid = di.getString("user_id", "1");

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", uid));
            nameValuePairs.add(new BasicNameValuePair("category_id",cat_id));
            String url = activity.getString(R.string.url)+"get_garbacollection_details.php";
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            HttpResponse response = null;
            try {
                response = httpclient.execute(httppost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response != null) {
                HttpEntity entity = response.getEntity();
                try {
                    String responseStr = EntityUtils.toString(entity).trim();
                    jso1 = new JSONObject(responseStr);
                    songlist = jso1.getJSONArray("AllGarbaCollectionDetails");
                    for (int i = 0; i < songlist.length(); i++) {
                        item item1 = new item();
                        JSONObject object11 = songlist.getJSONObject(i);
                        String garbname = object11.getString("garba_name");
                        String cname = object11.getString("category_name");
                        String garbaurl = object11.getString("garba_url");
                        String imgurl = object11.getString("images");
                        item1.setId(object11.getString("garba_id"));
                        item1.setGarbaname(garbname);
                        item1.setCatname(cname);
                        item1.setImgurl(imgurl);
                        item1.setGarbaurl(garbaurl);
                        item1.setIsplay(false);

                        if(downloadedlist.size()>0){

                        }
                        // Matches against the garba list rather than the ringtone list used by
                        // getringtone.
                        for (int j =0; j<downloadedlist.size();j++){
                            if(downloadedlist.get(j).getId().equals(object11.getString("garba_id"))){
                                item1.setDownload("true");
                            }
                        }
                        category.add(item1);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                System.out.println("Response: " + response.getStatusLine());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            rl_progressbar.setVisibility(View.GONE);
            // As in getringtone, the adapter is built only while the fragment is still added,
            // because getResources and getActivity need an attached host.
            if (jso1!= null && isAdded()){
                commanlist = downloadedlist;
                adapter = new SongAdapter(getActivity(), category, getResources());
                gridview.setAdapter(adapter);
            } else if (isAdded()) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(s);
        }
    }

    @Override
    public void onPause() {
        // The null checks cover a pause or resume before onCreateView has found the banner view.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
