/*
 * Backs a ListView with one row per ApplicationListModel, showing its application and consumer
 * numbers, and makes each row's view text start a detail lookup. A tap first checks mobile data
 * and then connectivity through MainActivity helpers, then runs a new GetJSON with the row's
 * application number, the fixed type "NSC" and the row's sub-division. GetJSON shows a spinner on
 * the UI thread, posts the form on a background thread and, back on the UI thread, copies the
 * first object of the JSON array reply into extras for ApplDetailsActivity, or shows a toast.
 */
package com.calrodor.newserviceconnection;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public class ApplicationListAdapter extends ArrayAdapter<ApplicationListModel> {

    /**
     * context and resource are kept so getView can inflate the same row layout the superclass was
     * given.
     */
    Context context;

    int resource;

    /**
     * getView reads rows from this reference by position, and each click reads the row's
     * sub-division from it.
     */
    List<ApplicationListModel> applicationListModelList;

    public ApplicationListAdapter(@NonNull Context context, int resource, List<ApplicationListModel> objects) {
        super(context, resource, objects);

        applicationListModelList = objects;

        this.context = context;

        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // A new row is inflated on every call and convertView is not reused, so no state from an
        // earlier position carries into this row.
        View v = inflater.inflate(resource, null, false);

        ImageView imageView = v.findViewById(R.id.imageView);

        // Declared final so the click listener can read the application number shown in this row.
        final TextView applTV = v.findViewById(R.id.appl_lis_tv);

        TextView consTV = v.findViewById(R.id.cons_list_tv);

        TextView viewTV = v.findViewById(R.id.view_list_tv);

        ApplicationListModel applicationListModel = applicationListModelList.get(position);

        applTV.setText(applicationListModel.getApplNoModel());

        consTV.setText(applicationListModel.getConsNoModel());

        viewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mobile data is checked before general connectivity, so with data switched off
                // the user sees the data message, not the connection one.
                if (!MainActivity.checkMobileDataIsEnabled(context)) {
                    Toast.makeText(context, "Please switch on your mobile data!", Toast.LENGTH_LONG).show();
                    return;
                }

                if (!MainActivity.isNetworkStatusAvialable(context)) {
                    Toast.makeText(context, "No internet connection available!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The application number comes back from the TextView, which holds
                // getApplNoModel() from above; the captured position picks the same row's
                // subModel.
                getApplDetails(applTV.getText().toString(), "NSC", applicationListModelList.get(position).subModel);

            }
        });

        return v;
    }

    /**
     * A new task is built per call because an AsyncTask instance can be executed only once; the
     * argument order becomes params[0], params[1] and params[2] in doInBackground.
     */
    public void getApplDetails(String applicationNumber, String applicationType, String subDivision){
        GetJSON getJSON = new GetJSON();

        getJSON.execute(applicationNumber, applicationType, subDivision);
    }

    /**
     * Both timeouts are in milliseconds: up to 5 s to connect and up to 10 s waiting on each read.
     */
    public static final int CONNECTION_TIMEOUT = 5000;

    public static final int READ_TIMEOUT = 10000;

    /**
     * Posts applNo, applType and subDiv as a form body. It returns the trimmed response text, or
     * "Remote server connection failed" on an IOException or a non-200 status. That failure string
     * is not a JSON array, so it ends in the JSONException branch, which shows a network error.
     */
    public class GetJSON extends AsyncTask<String, String, String> {

        /**
         * The dialog is created together with the task, which getApplDetails builds from the click
         * handler, so it uses the adapter's context on the UI thread.
         */
        ProgressDialog loading = new ProgressDialog(getContext());

        URL url = null;

        HttpsURLConnection conn;

        /**
         * Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so it stays
         * until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading.setMessage("Getting Application Details......");
            loading.setCancelable(false);
            loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            loading.getWindow().setGravity(Gravity.CENTER);
            loading.show();

        }

        @Override
        protected String doInBackground(String... params) {

            // publishProgress hands the text to onProgressUpdate, which runs on the UI thread and
            // updates the dialog.
            publishProgress("Getting Application Details......");


            try {
                url = new URL("https://crm.example/cbs/onlinecrm/applicationStatus");
            }
            catch (MalformedURLException e) {
                Log.d("Baal", e.toString());
            }

            // The form body is written and its streams closed before connect(); the "connection:
            // close" header asks the server not to keep the socket open.
            try {

                conn = (HttpsURLConnection)
                        url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestProperty("connection", "close");
                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Uri.Builder is used only to form-encode the three pairs; for example applNo "A
                // 1", applType "NSC" and subDiv "S" give "applNo=A%201&applType=NSC&subDiv=S".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("applNo", params[0])
                        .appendQueryParameter("applType", params[1])
                        .appendQueryParameter("subDiv", params[2]);
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Dhur!", e.toString());
                return "Remote server connection failed";
            }

            try {

                // Only status 200 has its body read; any other code gives the same failure string
                // as an IOException.
                int response_code = conn.getResponseCode();

                if (response_code == HttpsURLConnection.HTTP_OK) {

                    StringBuilder result = new StringBuilder();

                    InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());


                    BufferedReader reader = new BufferedReader(inputStreamReader);

                    String line;

                    // Each line received updates the dialog text, and re-adds the newline that
                    // readLine strips; the final trim removes the trailing one.
                    while ((line = reader.readLine()) != null) {
                        publishProgress("......Fetching Data......");
                        result.append(line + "\n");
                    }

                    return result.toString().trim();

                } else {
                    return "Remote server connection failed";
                }

            } catch (IOException e) {
                e.printStackTrace();
                Log.d("Bhal lage na", e.toString());
                return "Remote server connection failed";
            } finally {
                // Runs on every exit from this try, including the returns inside it, so the
                // connection is released whatever the outcome.
                conn.disconnect();
            }


        }


        @Override
        protected void onProgressUpdate(final String... values) {
            // show() is called again after the message changes; the dialog is already visible from
            // onPreExecute.
            loading.setMessage(values[0]);
            loading.show();
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // Dismissed before parsing, so the spinner closes on both the success path and the
            // toast path.
            loading.dismiss();

            Log.d("Str", s);

            JSONArray json = null;

            try {
                // Only element 0 is used. An empty array "[]" makes getJSONObject(0) throw, and
                // any missing key makes getString throw, so both end in the network-error toast
                // below.
                json = new JSONArray(s);

                String applNo = json.getJSONObject(0).getString("applNo");
                String consNo = json.getJSONObject(0).getString("consNo");
                String consName= json.getJSONObject(0).getString("consName");
                String consAddress = json.getJSONObject(0).getString("consAddress");
                String mobNo= json.getJSONObject(0).getString("mobNo");
                String changeType = json.getJSONObject(0).getString("changeType");
                String connectedLoad= json.getJSONObject(0).getString("connected_load");
                String categoryCode = json.getJSONObject(0).getString("category_code");
                String document= json.getJSONObject(0).getString("document");
                String paymentLink = json.getJSONObject(0).getString("paymentLink");
                String applStatus= json.getJSONObject(0).getString("applStatus");
                String statusId = json.getJSONObject(0).getString("applStatusId");

                // The extra keys are the JSON field names, so ApplDetailsActivity receives each
                // value under the name the server used.
                Intent intent = new Intent(getContext(), ApplDetailsActivity.class);

                intent.putExtra("applNo", applNo);
                intent.putExtra("consNo", consNo);
                intent.putExtra("consName", consName);
                intent.putExtra("consAddress", consAddress);
                intent.putExtra("mobNo", mobNo);
                intent.putExtra("changeType", changeType);
                intent.putExtra("connected_load", connectedLoad);
                intent.putExtra("category_code", categoryCode);
                intent.putExtra("document", document);
                intent.putExtra("paymentLink", paymentLink);
                intent.putExtra("applStatus", applStatus);
                intent.putExtra("applStatusId", statusId);

                // Started from the context passed to the adapter, which ApplicationList supplies
                // as itself.
                getContext().startActivity(intent);

            }catch (JSONException e){
                e.printStackTrace();
                Toast.makeText(getContext(), "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
            }


        }
    }
}
