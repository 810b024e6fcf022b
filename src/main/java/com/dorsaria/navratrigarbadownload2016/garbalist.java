/*
 * Lists the garba categories fetched from get_garba_category.php and opens downloadsong for the
 * tapped one. onCreateView wires the back button, the banner and the row clicks, then starts
 * getcategory. getcategory shows the progress overlay, posts the stored user_id and fills two
 * parallel lists from the AllGarbaCategory array. A row tap writes the matching category_id to the
 * "music" preferences as cat_id, then swaps in downloadsong on the back stack, so the song screen
 * finds its category there.
 */
package com.dorsaria.navratrigarbadownload2016;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorsaria.navratrigarbadownload2016.java.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The garba categories from the server; tapping one opens its songs in downloadsong.
 */
public class garbalist extends Fragment {
    /**
     * catids and catnames share indices: list row N shows catnames entry N, and its id is catids
     * entry N.
     */
    ArrayList<String> catids = new ArrayList<>();
    ArrayList<String> catnames = new ArrayList<>();
    ListView gridview;
    RelativeLayout rl_progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the downloadsong layout, which provides the song_grid_view1 list and the progress
        // overlay.
        View view = inflater.inflate(R.layout.downloadsong, container, false);
        TextView txttitle = (TextView) view.findViewById(R.id.actionbartitle);
        txttitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Laila-Bold.ttf"));
        txttitle.setText(R.string.garba);
        view.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((AdView) view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        rl_progressbar = (RelativeLayout) view.findViewById(R.id.rl_progressbar);
        gridview = (ListView) view.findViewById(R.id.song_grid_view1);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // downloadsong reads the category from here.
                SharedPreferences sh = getActivity().getSharedPreferences("music", Context.MODE_PRIVATE);
                // commit() writes synchronously, unlike apply(), so the id is stored before the
                // transaction below runs.
                sh.edit().putString("cat_id", catids.get(position)).commit();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.sidepannelright, R.anim.sidepannelright);
                // Tagged "top" and added to the back stack, so pressing back returns to this
                // category list.
                transaction.replace(R.id.My_Container_1_ID, new downloadsong(), "top");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        // Runs on the thread pool, so it does not wait behind tasks queued on the serial executor.
        new getcategory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    public class getcategory extends AsyncTask<String, String, JSONObject> {
        String uid;
        String url;

        @Override
        protected void onPreExecute() {
            rl_progressbar.setVisibility(View.VISIBLE);
            // Falls back to "1" when no id has been stored yet.
            uid = getActivity().getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("user_id", "1");
            url = getString(R.string.url) + "get_garba_category.php";
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", uid));
            return new JSONParser().makeHttpRequest(url, "POST", nameValuePairs);
        }

        @Override
        protected void onPostExecute(JSONObject jso) {
            // Hidden before the detach check, so the overlay comes down even when the result is
            // dropped.
            rl_progressbar.setVisibility(View.GONE);
            if (getActivity() == null) {
                return;
            }
            // A null reply is reported as a connection problem and leaves any earlier rows as they
            // are.
            if (jso == null) {
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                return;
            }
            // The view is made anew on back, while this fragment keeps its lists.
            catids.clear();
            catnames.clear();
            // A JSONException stops the loop at the failing entry; rows added before it stay and
            // are still shown below.
            try {
                JSONArray categories = jso.getJSONArray("AllGarbaCategory");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject object = categories.getJSONObject(i);
                    catids.add(object.getString("category_id"));
                    catnames.add(object.getString("category_name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter is built over catnames on each reply, using the system's one-line row
            // layout.
            gridview.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, catnames));
        }
    }
}
