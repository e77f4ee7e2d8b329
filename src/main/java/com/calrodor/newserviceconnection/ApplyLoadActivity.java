/*
 * Fetches a list of categories with allowed load ranges from a remote HTTPS endpoint, shows them
 * in a spinner, and checks the load the user types against the range of the selected category.
 * onCreate starts a GetJSON task. Its onPostExecute fills lowerMap and higherMap, keyed by
 * category code, and sets the spinner adapter from the same codes. The continue button then reads
 * both maps through the spinner's selected text. Only a load that passes that check is forwarded,
 * along with the incoming dist and sub extras, to ConsDetailsActivity.
 */
package com.calrodor.newserviceconnection;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyLoadActivity extends AppCompatActivity {

   Spinner categorySpn;
   TextView viewTV;
   EditText loadET;
   Button continueBtn;
   /**
    * Read from the launching intent and passed on unchanged to the next screen.
    */
   String dist,sub;

   /**
    * Both maps use the category_CODE string as key, so the spinner's selected text finds both
    * bounds. A repeated code in the response overwrites earlier bounds but still adds a second
    * spinner entry.
    */
   HashMap<String,Double> lowerMap =new HashMap<>();
   HashMap<String,Double> higherMap =new HashMap<>();

    /**
     * Milliseconds, applied to the HttpsURLConnection connect and read timeouts.
     */
    public static final int CONNECTION_TIMEOUT = 5000;
    public static final int READ_TIMEOUT = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_load);

        Toolbar toolbar = findViewById(R.id.toolbar16);
        // This setting applies to the whole app, not just this screen, and keeps it in light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        categorySpn=findViewById(R.id.category_spn);
        dist=getIntent().getStringExtra("dist");
        sub=getIntent().getStringExtra("sub");
        // Runs asynchronously, so the spinner and both maps stay empty until the response is
        // parsed.
        getCategory();

        continueBtn=findViewById(R.id.continue_btn);

        loadET=findViewById(R.id.load_ET);


        viewTV=findViewById(R.id.view_TVBTN);
        viewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ApplyLoadActivity.this, CatgoryActivity.class);
                startActivity(intent);
            }
        });


        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in order: mobile data, then network, then empty input, then
                // range. The first one that fails shows its message and stops.
                if (!MainActivity.checkMobileDataIsEnabled(ApplyLoadActivity.this)) {
                    Toast.makeText(getBaseContext(), "Please switch on your mobile data!", Toast.LENGTH_LONG).show();

                } else if (!MainActivity.isNetworkStatusAvialable(ApplyLoadActivity.this)) {
                    Toast.makeText(getBaseContext(), "No internet connection available!", Toast.LENGTH_LONG).show();

                }
                else if (loadET.getText().toString().equals("")) {
                    Toast.makeText(ApplyLoadActivity.this, "Please enter the load first!", Toast.LENGTH_SHORT).show();
                    loadET.setError("Please enter your applied load!");
                }
                else {

                    Double low = lowerMap.get(categorySpn.getSelectedItem().toString());
                    Double high = higherMap.get(categorySpn.getSelectedItem().toString());
                    // Both bounds are inclusive: with a range of 0.5 to 5, a load of 5 passes and
                    // 5.1 is rejected. A load that is not a number, such as ".", is out of range.
                    Double applied = null;
                    try {
                        applied = Double.valueOf(loadET.getText().toString());
                    } catch (NumberFormatException e) {
                        // Left null, so the check below refuses it.
                    }
                    if (applied == null || applied<low || applied >high)
                    {
                        Toast.makeText(ApplyLoadActivity.this, "Your Applied load in not in the range of selected category!", Toast.LENGTH_SHORT).show();
                        loadET.setError("Please select Correct load or Category!");
                    }
                    else {
                        Intent intent = new Intent(ApplyLoadActivity.this, ConsDetailsActivity.class);
                        intent.putExtra("dist",dist);
                        intent.putExtra("sub",sub);
                        // Only the text before the first hyphen is forwarded. A code such as "A-B"
                        // sends "A", and a code with no hyphen is sent whole.
                        intent.putExtra("cat",categorySpn.getSelectedItem().toString().split("-")[0]);
                        // Sent as the raw text typed, not the parsed number, so "05" is passed as
                        // "05".
                        intent.putExtra("load",loadET.getText().toString());
                        startActivity(intent);
                    }
                }
            }
        });

    }

    public void getCategory() {
        new GetJSON().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the toolbar's up arrow enabled in onCreate, and finishing returns to
        // the previous screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground fetches the response body as
     * text, and onPostExecute parses it and fills the maps and spinner back on the UI thread. It
     * is started with no parameters.
     */
    public class GetJSON extends AsyncTask<String,String,String> {
        URL url=null;
        HttpsURLConnection conn;
        /**
         * Created along with the task and bound to the activity. It is set non-cancelable so the
         * user cannot dismiss it during the fetch.
         */
        ProgressDialog loading = new ProgressDialog(ApplyLoadActivity.this);

        @Override

        protected void onPreExecute() {
            super.onPreExecute();

            loading.setMessage("......Fetching Category List......");
            loading.setCancelable(false);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            loading.getWindow().setGravity(Gravity.CENTER);
            loading.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {

                url = new URL("https://api.example/cbs/RestAPI/crm/getAllCategoryList");

                // Dialog methods must run on the UI thread, so the call is posted there from the
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.show();

                    }
                });

                // Delivered to onProgressUpdate on the UI thread, which updates the dialog text.
                publishProgress("......Fetching Category List......");


            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d("Ja ta", e.toString());
                Toast.makeText(getBaseContext(), "Unable to connect to remote server", Toast.LENGTH_SHORT).show();
                // This sentinel string is not JSON, so the JSONArray constructor in onPostExecute
                // throws and the activity closes with an error toast.
                return "Remote server connection failed";
            }
            try {

                conn = (HttpsURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                // Asks the server not to keep the connection alive after this response.
                conn.setRequestProperty("connection", "close");
                // A POST request is sent with no body written to the output stream.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                StringBuilder result = new StringBuilder();
                String inputLine;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Each line gets a newline appended, and the trim on return removes the final
                // trailing one.
                while ((inputLine = br.readLine())!= null) {

                    publishProgress("......Checking server date......");
                    result.append(inputLine + "\n");
                }
                return result.toString().trim();

            } catch (Exception e) {
                Log.d("myDAte: ", e.toString());
                // Any connection, timeout or read failure ends in the same sentinel and the same
                // shutdown path.
                return "Remote server connection failed";
            }


        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only the first value is used. The show call is repeated in case the dialog has
            // closed.
            loading.setMessage(values[0]);
            loading.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes whether or not the parse
            // succeeds.
            loading.dismiss();
            Log.d("Str",s);
            List<String> catList= new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(s);
                Log.d("JSON",jsonArray.toString());

                // Each category carries its allowed load range in kW
                for(int i = 0; i < jsonArray.length(); i++) {
                    // Each element is re-read from its string form, so every element must itself
                    // be a JSON object.
                    JSONObject jo=new JSONObject(jsonArray.getString(i));
                    catList.add(jo.get("category_CODE").toString());
                    // getDouble throws if a bound is missing or not numeric. That aborts the whole
                    // list into the catch, and the adapter is never set.
                    lowerMap.put(jo.get("category_CODE").toString(),jo.getDouble("lower_LOAD_KW"));
                    higherMap.put(jo.get("category_CODE").toString(),jo.getDouble("higher_LOAD_KW"));

                }

                ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, catList);
                categorySpn.setAdapter(categoryAdapter);

            }
            catch(Exception ex) {
                Log.d("jonerror", ex.toString());

                Toast.makeText(getBaseContext(), "System error! Please try again!", Toast.LENGTH_SHORT).show();
                // Any parse failure closes this screen and returns the user to the previous one.
                finish();
            }
        }
    }
}
