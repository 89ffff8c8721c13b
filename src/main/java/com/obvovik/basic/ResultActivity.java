/*
 * Shows a student's subject results for the term passed in the "term" extra. On creation it builds
 * a cache key from the admission number, term, year and class, then looks it up in Storage. A
 * stored value is rendered directly; an empty one starts a ProcessResult request, which reports
 * back through onShow, onEnd, onSuccess and onError. A successful response is saved under the same
 * key before rendering, so later visits skip the network. The floating button forces a fresh
 * request, and another button opens the full report in ResultWebView.
 */
package com.obvovik.basic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.adapters.ObvovikRecycler;
import com.obvovik.basic.adapters.ResultAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Result;
import com.obvovik.basic.model.Term;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessResult;
import com.obvovik.basic.storage.Storage;
import com.obvovik.basic.util.DividerItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity implements Interactor.result, ObvovikRecycler.ClickListener {
    Term term;
    ResultAdapter radapt;
    /**
     * Owned here and handed to ResultAdapter; renderResult and loadDefaultResult change it in
     * place, then notify the adapter.
     */
    List<Result> resultList = new ArrayList<>();
    TextView status;
    FloatingActionButton fab;
    ProgressBar pb;
    RecyclerView recyclerView;
    Button textGotoUrl;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        imageView = (ImageView) collapsingToolbarLayout.findViewById(R.id.image);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setViewWidgets();
        loadDefaultResult();
    }

    void setViewWidgets() {
        // term must be present: the status line, the cache key and every request below dereference
        // it.
        term = (Term) getIntent().getSerializableExtra("term");
        Picasso.with(getApplicationContext()).load(Profile.student.getPassportUrl()).into(imageView);
        status = (TextView) findViewById(R.id.status);
        collapsingToolbarLayout.setTitle(Profile.student.getName());
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snackbar.make(v, "Resending result request", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                processResult();
            }
        });
        pb = (ProgressBar) findViewById(R.id.pb);
        recyclerView = (RecyclerView) findViewById(R.id.recyl);
        textGotoUrl = (Button) findViewById(R.id.view_onweb);
        radapt = new ResultAdapter(resultList);
        status.setText(term.getClasswitharms() + " | " + term.getTerm() + " | " + term.getYear());
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(radapt);
        recyclerView.addOnItemTouchListener(new ObvovikRecycler.RecyclerTouchListener(getApplicationContext(),
                recyclerView, this));
    }

    public void OpenWebForResult(View v) {

        // The subdomain contributes only its first dot-separated label, for example "a.b.c" gives
        // "a". The class comes from the student's current class, while term and year come from the
        // selected term.
        Uri.Builder builder = Uri.parse("https://api.schoolportal.example/report/").buildUpon()
                .appendQueryParameter("deploymentidx", Profile.student.getDeploymentid())
                .appendQueryParameter("93c98f24fa434559a3ac5a14910a5ec60aecff2a", Profile.student.getAdminNo())
                .appendQueryParameter("d821b64062d7f3fd7dbd884c53cf744043c34240", Profile.student.getSubdomain().split("\\.")[0])
                .appendQueryParameter("class", Profile.student.getCurClass())
                .appendQueryParameter("term", term.getTerm())
                .appendQueryParameter("year", term.getYear())
                .appendQueryParameter("subjectdiv", "full result");

        // The finished URL is passed to ResultWebView as the "result" extra.
        String result = builder.build().toString();
        Intent intent = new Intent(this, ResultWebView.class);
        intent.putExtra("result", result);
        startActivity(intent);
    }

    /**
     * Builds one Result per array element: subject, remark, grade, an integer score, and a text
     * detail assembled from the "resultdetail" object.
     */
    void renderResult(JSONArray array) throws JSONException {
        int len = array.length();
        // Old rows are cleared only when new ones exist, so an empty array leaves the previous
        // results showing.
        if (len > 0) resultList.clear();
        // The web-report button is revealed on every render, even an empty one.
        textGotoUrl.setVisibility(View.VISIBLE);
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.getJSONObject(i);
            Result result = new Result();
            result.setSubject(obj.getString("subjectname"));
            result.setRemark(obj.getString("remark"));
            result.setGrade(obj.getString("grade"));
            // A score that is not an integer string throws NumberFormatException, which callers
            // catch as a general Exception.
            result.setScore(Integer.parseInt(obj.getString("score")));

            JSONObject resultDetail = obj.getJSONObject("resultdetail");
            Iterator<String> keys = resultDetail.keys();
            // Example: {"CA":"20","Exam":"50"} becomes "CA:\t\t20\n\nExam:\t\t50".
            String txt = "";
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    txt += key + ":" + "\t\t" + resultDetail.getString(key);
                } catch (Exception e) {
                    // A key whose value cannot be read is skipped entirely, along with its
                    // separator.
                    continue;
                }
                try {
                    // The separator is added only when another key follows, so no trailing blank
                    // lines are added after the last key.
                    if (keys.hasNext()) txt += "\n\n";
                } catch (Exception ignored) {
                }

            }
            result.setDetail(txt);

            resultList.add(result);
        }
        radapt.notifyDataSetChanged();
    }

    void loadDefaultResult() {
        try {
            // Cached results are keyed by admission number, term, year and class
            String resultTaxonomy = "R"
                    + Profile.student.getAdminNo().trim()
                    + term.getTerm().trim()
                    + term.getYear().trim()
                    + term.getClasswitharms().trim();

            // Spaces and slashes are removed, for example admission "A12", term "First", year "Y1"
            // and class "J S1/B" give "RA12FirstY1JS1B".
            resultTaxonomy = resultTaxonomy.replace(" ", "")
                    .replace("/", "");

            Storage storage = new Storage();
            String userResultData = storage.fetch(resultTaxonomy);

            // An empty stored value is treated as no cache; the list is emptied and a network
            // request made.
            if (userResultData.equalsIgnoreCase("")) {
                resultList.clear();
                radapt.notifyDataSetChanged();
                processResult();
            } else {
                JSONObject jsonObject = new JSONObject(userResultData);

                JSONArray response = jsonObject.getJSONArray("response");

                renderResult(response);

            }
        } catch (Exception e) {
            // Any failure here, including a malformed cached value, shows this toast and makes no
            // request.
            Toast.makeText(this, "Error fetching student result,please try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends school, admission number, class with arms, term and year; this activity is passed both
     * as context and as the callback.
     */
    void processResult() {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValue("schoolidx", Profile.student.getSchoolId()));
        params.add(new NameValue("admissionnumber", Profile.student.getAdminNo()));
        params.add(new NameValue("classwitharms", term.getClasswitharms()));
        params.add(new NameValue("term", term.getTerm()));
        params.add(new NameValue("year", term.getYear()));
        // ProcessResult delivers its outcome to onShow, onEnd, onSuccess or onError.
        new ProcessResult(this, params, this).execute();
    }

    @Override
    public void onClick(View v, int pos) {
        Result result = resultList.get(pos);
        Toast.makeText(getApplicationContext(), result.getSubject() + " is selected!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLongClick(View v, int pos) {
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShow() {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEnd() {
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            // "response" holds plain text for the two messages below; otherwise it is the results
            // array. Reading an array with getString yields its JSON text, so those comparisons
            // simply fail.
            String response = json.getString("response");
            if (response.equalsIgnoreCase("This result has not been published.")
                    || response.equalsIgnoreCase("This result is not available..")) {
                Toast.makeText(this, response, Toast.LENGTH_LONG).show();
            } else {
                JSONArray array = json.getJSONArray("response");
                // The key must match the one built in loadDefaultResult exactly, or cached results
                // would never be found.
                String resultTaxonomy = "R"
                        + Profile.student.getAdminNo().trim()
                        + term.getTerm().trim()
                        + term.getYear().trim()
                        + term.getClasswitharms().trim();

                Storage storage = new Storage();

                resultTaxonomy = resultTaxonomy.replace(" ", "")
                        .replace("/", "");

                // The cache is written before rendering, so a response that fails to render is
                // still stored and read back on later visits.
                storage.save(resultTaxonomy, json.toString());

                renderResult(array);
            }
            pb.setVisibility(View.GONE);
        } catch (Exception ex) {
            // Any parsing or saving failure ends with the same toast as a failed request.
            onError();
        }
    }

    @Override
    public void onError() {
        Toast.makeText(this, "Error fetching student result,please try again", Toast.LENGTH_SHORT).show();
    }

}
