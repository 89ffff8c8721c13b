/*
 * Lists the student's past payments, successful ones first and unsuccessful ones after, taken from
 * JSON cached in Storage under "HISTORY_" plus the admission number. onCreate sets up the toolbar
 * and the list, then loadPaymentHistory reads that cache. An empty value starts
 * processHistoryOnline, and a stored value is parsed into Receipt models and shown through
 * ReceiptAdapter. ProcessPaymentHistory reports back through onShow, onEnd, onSuccess and onError;
 * onSuccess carries no data and simply rereads the cache. The fab and onQuerySuccess both repeat
 * the online request, and the menu links back to the fee screen.
 */
package com.obvovik.basic;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.adapters.ObvovikRecycler;
import com.obvovik.basic.adapters.ReceiptAdapter;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Term;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessPaymentHistory;
import com.obvovik.basic.storage.Storage;
import com.obvovik.basic.util.DividerItemDecoration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the receiver for both Interactor.call and Interactor.payhistory. Each of the callbacks
 * ends in a toast, a cache reread or another fetch.
 */
public class PaymentHistory extends AppCompatActivity implements Interactor.call,Interactor.payhistory{

    /**
     * Receipt is written with its package because a class named Receipt also lives in
     * com.obvovik.basic, where PaymentPreview opens it as an activity. The list is refilled in
     * place, and the adapter is notified after each change.
     */
    List<com.obvovik.basic.model.Receipt> payList=new ArrayList<>();
    RecyclerView recyclerView;
    ReceiptAdapter radapt;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView imageView;
    FloatingActionButton fab;
    TextView status;
    ProgressBar pb;
    Term term;
    /**
     * Dialog shown alongside pb while the history request runs.
     */
    ProgressDialog mDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        imageView=(ImageView)collapsingToolbarLayout.findViewById(R.id.image);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

        // setViewWidgets must come first: it creates radapt, pb and mDialog, which
        // loadPaymentHistory and the request callbacks use.
        setViewWidgets();
        loadPaymentHistory();
    }




    void setViewWidgets(){
        // Header values come from the static Profile.student, which must be set before this screen
        // opens.
        Picasso.with(getApplicationContext()).load(Profile.student.getPassportUrl()).into(imageView);
        status=(TextView)findViewById(R.id.status);

        collapsingToolbarLayout.setTitle(Profile.student.getName());

        fab=(FloatingActionButton)findViewById(R.id.fab);

        // Forces a fresh online fetch, even when a cached history exists.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Resending request", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                processHistoryOnline();

            }
        });



        pb=(ProgressBar)findViewById(R.id.pb);
        mDialog=new ProgressDialog(this);
        recyclerView=(RecyclerView)findViewById(R.id.recyl);

        // The adapter is built over payList, which loadPaymentHistory fills later.
        radapt=new ReceiptAdapter(payList,this);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager pLayoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(pLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(radapt);
        recyclerView.addOnItemTouchListener(new ObvovikRecycler.RecyclerTouchListener(getApplicationContext(), recyclerView, new ObvovikRecycler.ClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));


    }

    void loadPaymentHistory(){
        // handle history
        try{
            Storage storage=new Storage();

            // The cache key includes the admission number, so each student has a separate history
            // entry.
            String payHistory=storage.fetch("HISTORY_"+ Profile.student.getAdminNo());
            // An empty string means nothing is cached: the list is emptied and shown empty, then
            // the online fetch starts. A null result would throw here and go to the outer catch
            // instead.
            if(payHistory.equalsIgnoreCase("")){
                // process from online
                payList.clear();
                radapt.notifyDataSetChanged();
                processHistoryOnline();

            }
            else{
                /// load from storage
                try{
                    // Expected shape: an object with "successful" and "unsuccessful" arrays whose
                    // entries hold txnref, amountxtpaid, term, class, year and datepaid.
                    JSONObject jsonObject=new JSONObject(payHistory);

                    JSONArray successfularr=jsonObject.getJSONArray("successful");
                    // Cleared before adding, so a reread replaces the list rather than appending
                    // to it.
                    payList.clear();

                    if(successfularr.length()>0){
                        for(int i=0;i<successfularr.length();i++){
                            com.obvovik.basic.model.Receipt rec=new com.obvovik.basic.model.Receipt();
                            JSONObject payobj=successfularr.getJSONObject(i);
                            rec.setTnxref(payobj.getString("txnref"));
                            rec.setAmountpaid(payobj.getString("amountxtpaid"));
                            // The status text is not read from the entry; it is set by which array
                            // the entry came from.
                            rec.setStatus("Successful");
                            rec.setTerm(payobj.getString("term"));
                            rec.setClas(payobj.getString("class"));
                            rec.setYear(payobj.getString("year"));
                            rec.setDatepaid(payobj.getString("datepaid"));
                            payList.add(rec);

                        }
                    }
                    // Read after the successful entries, so unsuccessful ones always follow them.
                    // If this key is missing, the exception leaves only the successful entries in
                    // payList.
                    JSONArray unsuccessfularr=jsonObject.getJSONArray("unsuccessful");
                    if(unsuccessfularr.length()>0){
                        for(int i=0;i<unsuccessfularr.length();i++){
                            JSONObject ufobj=unsuccessfularr.getJSONObject(i);
                            com.obvovik.basic.model.Receipt urec=new com.obvovik.basic.model.Receipt();
                            urec.setTnxref(ufobj.getString("txnref"));
                            urec.setAmountpaid(ufobj.getString("amountxtpaid"));
                            urec.setStatus("Unsuccessful");
                            urec.setTerm(ufobj.getString("term"));
                            urec.setClas(ufobj.getString("class"));
                            urec.setYear(ufobj.getString("year"));
                            urec.setDatepaid(ufobj.getString("datepaid"));
                            payList.add(urec);

                        }
                    }

                }
                catch (Exception eg){
                    // Parse errors are only logged; whatever was added before the failure is still
                    // shown by the notify below.
                    eg.printStackTrace();
                }

                radapt.notifyDataSetChanged();
            }

        }
        catch (Exception eg){
            // Reached when the Storage call or the empty check fails, outside the parse block, and
            // turns that into the error toast.
            eg.printStackTrace();
            onError();

        }
    }


    /**
     * Sends only the admission number, school id and mobile; this activity is the single receiver
     * passed to ProcessPaymentHistory.
     */
    void processHistoryOnline(){
        //online processing
        ArrayList<NameValue> burl = new ArrayList<>();
        burl.add(new NameValue("admissionnumber", Profile.student.getAdminNo()));
        burl.add(new NameValue("schoolidx", Profile.student.getSchoolId()));
        burl.add(new NameValue("mobilex", Profile.student.getMobile()));

        Toast.makeText(this,"Payment History Loading...",Toast.LENGTH_SHORT).show();
        new ProcessPaymentHistory(this,burl).execute();

    }

    @Override
    public void onShow() {
        pb.setVisibility(View.VISIBLE);
        // The dialog and the bar are both shown here and both hidden in onEnd, so a request that
        // never reaches onEnd leaves the dialog open.
        mDialog.setTitle("Loading payment history...");
        mDialog.show();
    }

    @Override
    public void onEnd() {
        pb.setVisibility(View.GONE);
        mDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        // No data comes with this callback, so the history is read from the cache again; if the
        // cache is still empty, that call starts another online fetch.
        loadPaymentHistory();
    }

    @Override
    public void onError() {
        Toast.makeText(this,"Error fetching student payment history,please try again",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onQuerySuccess() {
        // After a successful query, the history is fetched again so the new transaction can appear
        // in the list.
        Toast.makeText(this,"Transaction successful",Toast.LENGTH_SHORT).show();
        processHistoryOnline();
    }

    @Override
    public void onQueryError() {
        Toast.makeText(this,"Error sending your request, please try again",Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and rebuilt on every prepare, so the single entry, id 1, is not duplicated.
        menu.clear();
        menu.add(Menu.NONE, 1, Menu.NONE, "Pay School Fee");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back; the only other entry opens the fee screen.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            startActivity(new Intent(PaymentHistory.this,Payment.class));
        return super.onOptionsItemSelected(item);
    }
}
