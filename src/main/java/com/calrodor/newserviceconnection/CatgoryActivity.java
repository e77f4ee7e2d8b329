package com.calrodor.newserviceconnection;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists every category with its allowed load range, fetched as ApplyLoadActivity fetches them.
 */
public class CatgoryActivity extends AppCompatActivity {

    ListView catList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catgory);

        Toolbar toolbar = findViewById(R.id.toolbarCat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        catList = findViewById(R.id.cat_list);
        new GetJSON().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class GetJSON extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL("https://api.example/cbs/RestAPI/crm/getAllCategoryList").openConnection();
                conn.setConnectTimeout(ApplyLoadActivity.CONNECTION_TIMEOUT);
                conn.setReadTimeout(ApplyLoadActivity.READ_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                StringBuilder result = new StringBuilder();
                String inputLine;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((inputLine = br.readLine()) != null) {
                    result.append(inputLine + "\n");
                }
                return result.toString().trim();
            } catch (Exception e) {
                Log.d("myDAte: ", e.toString());
                return "Remote server connection failed";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            List<String> categories = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(s);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    categories.add(jo.getString("category_CODE") + " : " + jo.getDouble("lower_LOAD_KW") + " - " + jo.getDouble("higher_LOAD_KW") + " kW");
                }
                catList.setAdapter(new ArrayAdapter<String>(CatgoryActivity.this, android.R.layout.simple_list_item_1, categories));
            } catch (Exception ex) {
                Log.d("jonerror", ex.toString());
                Toast.makeText(getBaseContext(), "System error! Please try again!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
