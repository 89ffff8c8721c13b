/*
 * Shows the current student's fees for the term and lets the user choose optional fees before
 * moving on to a preview. onCreate finds the views and at once requests the term's payment data
 * through ProcessPaymentLoad, with this activity as the Interactor.pay receiver. onShow and onEnd
 * toggle the progress bar. onSuccess parses the outstanding amount, the balance, the summed
 * discounts and the fee schedule into fields, then loadPaymentDetail draws one checkbox per fee
 * and the total due. Ticking an optional fee changes both that Fee's payable flag and the running
 * total, and preview hands the list and the three amounts to PaymentPreview; the fab repeats the
 * request.
 */
package com.obvovik.basic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Fee;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessPaymentLoad;
import com.obvovik.basic.util.ObvovikUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Interactor.pay so it can be handed to ProcessPaymentLoad as the receiver of onShow,
 * onEnd, onSuccess and onError.
 */
public class Payment extends AppCompatActivity implements Interactor.pay{
    CollapsingToolbarLayout collapsingToolbarLayout;
    FloatingActionButton fab;
    ImageView imageView;
    Toolbar toolbar;
    ProgressBar pb;
    LinearLayout details;
    /**
     * Fees from the last successful load, in schedule order. onSuccess replaces the list with a
     * fresh one, and the checkbox listeners flip payable flags on these same Fee objects, which
     * preview then sends on.
     */
    ArrayList<Fee> other=new ArrayList<>();
    TextView balance,discount,outstanding,status;
    /**
     * Set in onSuccess: moutstanding from "outstanding", mbalance from "parentbalance", and
     * mdiscount as the sum of all discount entries. payable is the figure shown in amount;
     * loadPaymentDetail rebuilds it and the checkbox listeners adjust it.
     */
    double moutstanding=0.0,mbalance=0.0,mdiscount=0.0,payable;
    TextView amount;
    /**
     * Running index used as the id of each generated checkbox, so the ids match the fee positions
     * in other.
     */
    int i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        setViewWidget();
        setSupportActionBar(toolbar);
        // The support action bar exists once setSupportActionBar has run with the toolbar; the up
        // arrow it shows reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    void setViewWidget(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        imageView=(ImageView)collapsingToolbarLayout.findViewById(R.id.image);
        // Every header value comes from the static Profile.student, which has to be filled before
        // this screen opens, or these calls throw.
        collapsingToolbarLayout.setTitle(Profile.student.getName());
        status=(TextView)findViewById(R.id.status);
        status.setText(Profile.student.getCurClass()+ " | "+ Profile.student.getTerm() +" | "+ Profile.student.getYear());
        Picasso.with(getApplicationContext()).load(Profile.student.getPassportUrl()).into(imageView);


        pb=(ProgressBar)findViewById(R.id.pb);
        details=(LinearLayout)findViewById(R.id.details);
        balance=(TextView)findViewById(R.id.balance);
        outstanding=(TextView)findViewById(R.id.outstanding);
        discount=(TextView)findViewById(R.id.discount);
        amount=(TextView)findViewById(R.id.amount);

        fab=(FloatingActionButton)findViewById(R.id.fab);
        // Resending builds the same request again; loadPaymentDetail clears the old checkboxes, so
        // a second response does not duplicate them.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Resending payment request", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                processPaymentLoading();
            }
        });

        // The first load starts only after all views are found, because onShow, onEnd and
        // onSuccess write to pb and to the text views above.
        processPaymentLoading();

    }




    //  Network Operations starts here


    ////////////// process payment //////////////////////

    void processPaymentLoading(){
        // All parameters are read from Profile.student at call time, so a resend picks up any
        // change to the profile.
        ArrayList<NameValue> burl = new ArrayList<>();
        burl.add(new NameValue("admissionnumber", Profile.student.getAdminNo()));
        burl.add(new NameValue("classwitharms", Profile.student.getCurClass()));
        burl.add(new NameValue("year", Profile.student.getYear()));
        burl.add(new NameValue("term", Profile.student.getTerm()));
        burl.add(new NameValue("schoolidx", Profile.student.getSchoolId()));
        burl.add(new NameValue("mobilex", Profile.student.getMobile()));

        // The activity is passed both as the first argument and as the Interactor.pay receiver of
        // the result.
        new ProcessPaymentLoad(this,burl,this).execute();


    }





    void loadPaymentDetail(Activity activity){
        // Reset first because payable is a field; without this, each reload would add the fees on
        // top of the previous total.
        payable=0;
        discount.setText(ObvovikUtil.formatMoney(mdiscount));
        balance.setText(ObvovikUtil.formatMoney(mbalance));
        outstanding.setText(ObvovikUtil.formatMoney(moutstanding));

        // Clearing the container keeps a reload from stacking a second set of checkboxes under the
        // first.
        details.removeAllViews();
        i=0;
        for(final Fee fee:other){
            CheckBox checkBox=new CheckBox(activity);
            checkBox.setText(fee.toString());
            checkBox.setId(i);
            // Every box starts ticked and locked. Only fees flagged not payable are unlocked and
            // unticked below, so the other fees cannot be deselected.
            checkBox.setChecked(true);
            checkBox.setClickable(false);

            if(fee.isPayable()){
                // Only fees already payable count toward the starting total; optional fees are
                // added later, when they are ticked.
                payable=payable+fee.getFee();
            }

            if(!fee.isPayable()){
                checkBox.setClickable(true);
                // Unticked before the listener is attached, so this setup change does not fire
                // onCheckedChanged and subtract the fee from payable.
                checkBox.setChecked(false);

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Writes the choice back into the shared Fee and moves payable by the fee
                        // amount, so the shown total and what preview sends stay in step. Example:
                        // a total of 5,500 with an optional 2,000 fee ticked gives 7,500, and
                        // unticking it returns to 5,500.
                        if(isChecked){
                            fee.setPayable(true);

                            payable=payable+fee.getFee();
                            amount.setText(ObvovikUtil.formatMoney(payable));
                        }
                        else{
                            fee.setPayable(false);
                            payable=payable-fee.getFee();
                            amount.setText(ObvovikUtil.formatMoney(payable));
                        }
                    }
                });
            }

            details.addView(checkBox);
            i++;
        }
        // Discount and outstanding are applied once, after the loop. Example: payable fees of
        // 5,000, a discount of 500 and 1,000 outstanding give 5,000 - 500 + 1,000 = 5,500. An
        // empty schedule leaves just outstanding minus discount.
        payable=payable-mdiscount;
        payable=payable+moutstanding;

        amount.setText(ObvovikUtil.formatMoney(payable));
    }



    /**
     * Sends the fee list, including the user's optional choices, and the three amounts to
     * PaymentPreview. The list goes as a Serializable extra, so Fee must be serializable.
     */
    public void preview(View view){
        Intent intent=new Intent(Payment.this,PaymentPreview.class);
        intent.putExtra("other",other);
        intent.putExtra("mbalance",mbalance);
        intent.putExtra("mdiscount",mdiscount);
        intent.putExtra("moutstanding",moutstanding);
        startActivity(intent);

    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt each time it is prepared, so its single entry, id 1, is
        // never added twice.
        menu.clear();
        menu.add(Menu.NONE, 1, Menu.NONE, "View Payment History");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back; the menu built above holds a single entry besides it.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            startActivity(new Intent(Payment.this,PaymentHistory.class));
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
    public void onSuccess(JSONObject jsonresult) {

        // A new list and a zeroed discount are set before parsing, so a repeated response replaces
        // the previous values instead of adding to them.
        other=new ArrayList<>();
        mdiscount=0.0;
        try{
            // Both amounts arrive as strings and go through Double.parseDouble; a missing key or
            // non-numeric text throws and lands in the catch below.
            moutstanding=Double.parseDouble(jsonresult.getString("outstanding"));
            mbalance=Double.parseDouble(jsonresult.getString("parentbalance"));

            /// compute discount
            JSONArray discountarr=jsonresult.getJSONArray("discount");
            // The amountx of every discount entry is added up. Example: entries of 300 and 200
            // give an mdiscount of 500.
            if(discountarr.length()>0){
                for(int i=0;i<discountarr.length();i++){
                    JSONObject discntobj=discountarr.getJSONObject(i);
                    String amountx=discntobj.getString("amountx");
                    mdiscount=mdiscount+Double.parseDouble(amountx);
                }
            }




            /// load the schedule, marking not compulsory fees as not payable
            JSONArray payschedulearr=jsonresult.getJSONArray("paymentschedule");
            if(payschedulearr.length()>0){
                for(int i=0;i<payschedulearr.length();i++){
                    JSONObject payschedobj=payschedulearr.getJSONObject(i);
                    String amountx=payschedobj.getString("amountx");
                    String name=payschedobj.getString("paymentname");
                    String typeofpay=payschedobj.getString("typeofpayment");
                    // Fee amounts are parsed as float while the totals are doubles; idx becomes
                    // the fee id that PaymentPreview later sends back.
                    Fee fee=new Fee(name,Float.parseFloat(amountx));
                    fee.setId(Integer.parseInt(payschedobj.getString("idx")));


                    // Only the type "Not Compulsory", in any case, makes a fee optional; any other
                    // type keeps whatever payable flag Fee starts with.
                    if(typeofpay.equalsIgnoreCase("Not Compulsory")){
                        fee.setPayable(false);
                    }

                    other.add(fee);
                }

            }
            else{
                /// No schedule for the year
                Toast.makeText(this, "No active payment for current term", Toast.LENGTH_SHORT).show();
            }


            // Runs even when the schedule is empty, so the amounts are still shown, with no fee
            // boxes.
            loadPaymentDetail(this);


        }
        catch (Exception eg){
            // Any failure in parsing or rendering shows the error toast; fields assigned before
            // the failure keep their new values.
            onError();
            eg.printStackTrace();
        }
        finally {
            // Hides the progress bar whether parsing succeeded or threw.
            pb.setVisibility(View.GONE);
        }

    }

    @Override
    public void onError() {
        Toast.makeText(this,"Error fetching student payment,please try again",Toast.LENGTH_SHORT).show();
    }

}
