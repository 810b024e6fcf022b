/*
 * Shows a feedback form and posts its trimmed text to insert_feedback.php on the server, together
 * with the id stored in the "user_id" preferences. The send button rejects blank text with a
 * toast; otherwise it hands the text to sendfeedback. In sendfeedback, onPreExecute reads the id
 * and URL on the main thread, then doInBackground posts them through JSONParser. onPostExecute
 * clears the field and thanks the user only when the reply holds success 1.
 */
package com.dorsaria.navratrigarbadownload2016;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaria.navratrigarbadownload2016.java.JSONParser;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the user's feedback to the server with the stored user_id.
 */
public class feedback extends Fragment {
    /**
     * Kept as a field because sendfeedback clears it after a successful send.
     */
    EditText edtfeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback, container, false);
        TextView txttitle = (TextView) view.findViewById(R.id.actionbartitle);
        txttitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Laila-Bold.ttf"));
        txttitle.setText(R.string.feedback);
        view.findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        edtfeedback = (EditText) view.findViewById(R.id.edt_feedback);
        view.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edtfeedback.getText().toString().trim();
                // Trimming first means input made only of whitespace also counts as blank.
                if (text.equals("")) {
                    Toast.makeText(getActivity(), "Please write your feedback", Toast.LENGTH_SHORT).show();
                } else {
                    // The thread pool executor lets this post run without waiting behind tasks
                    // queued with execute().
                    new sendfeedback().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
                }
            }
        });
        return view;
    }

    public class sendfeedback extends AsyncTask<String, String, JSONObject> {
        String uid;
        String url;

        @Override
        protected void onPreExecute() {
            // Read on the main thread before the background step; a user with no stored id sends
            // "1".
            uid = getActivity().getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("user_id", "1");
            url = getString(R.string.url) + "insert_feedback.php";
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", uid));
            nameValuePairs.add(new BasicNameValuePair("feedback", params[0]));
            // A null result means there was no reply, or the reply was not a JSON object.
            return new JSONParser().makeHttpRequest(url, "POST", nameValuePairs);
        }

        @Override
        protected void onPostExecute(JSONObject jso) {
            // The fragment may be detached by the time the reply arrives, and the toasts below
            // need an activity.
            if (getActivity() == null) {
                return;
            }
            // A missing reply, a missing success key and any value other than 1 all report
            // failure.
            if (jso != null && jso.optInt("success") == 1) {
                edtfeedback.setText("");
                Toast.makeText(getActivity(), "Thank you, your feedback was sent", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Feedback could not be sent", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
