/*
 * Shows the applications handed over by the launching intent: two parallel string lists of
 * application and consumer numbers and one sub-division string are zipped into models, and
 * ApplicationListAdapter renders them as rows whose taps start a detail lookup. The toolbar's up
 * arrow closes the screen.
 */
package com.calrodor.newserviceconnection;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class ApplicationList extends AppCompatActivity {

    /**
     * appl and consNo are parallel lists, so index i of both describes one application; onCreate
     * replaces both with the lists from the intent.
     */
    ArrayList<String> appl = new ArrayList<>();
    ArrayList<String> consNo = new ArrayList<>();
    String sub;
    List<ApplicationListModel> applicationListModelList = new ArrayList<>();

    ListView applList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_list);

        Toolbar toolbar = findViewById(R.id.toolbarApplL);

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        applList = findViewById(R.id.appl_list);

        appl = getIntent().getStringArrayListExtra("applNo");
        consNo = getIntent().getStringArrayListExtra("consNo");
        sub = getIntent().getStringExtra("sub");

        // The loop runs to appl's size and reads consNo at the same index, so consNo must be at
        // least as long; every row gets the same sub value.
        for (int i = 0; i < appl.size(); i++) {
            applicationListModelList.add(new ApplicationListModel(appl.get(i), consNo.get(i), sub));
        }

        ApplicationListAdapter adapter = new ApplicationListAdapter(ApplicationList.this, R.layout.custom_list_view, applicationListModelList);

        applList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above arrives as android.R.id.home, and finishing returns to the
        // screen that started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
