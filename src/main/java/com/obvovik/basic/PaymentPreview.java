/*
 * Confirms the fees chosen on the fee screen and sends the payment, either from the wallet balance
 * or through a web page. It takes the fee list and the balance, discount and outstanding amounts
 * from the starting intent. Each payable fee is shown as a locked checkbox, and the screen builds
 * a colon-joined list of their ids and the total due. pay checks the entered amount and email,
 * builds the request parameters, then either starts ProcessPayment with this activity as the
 * Interactor.pay receiver or rewrites Declarations.PAY_WEB_URL and opens PaymentWeb. A response
 * whose status is "true" opens the Receipt activity with the receipt number and the amount.
 */
package com.obvovik.basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.model.Fee;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessPayment;
import com.obvovik.basic.network.Server;
import com.obvovik.basic.util.Declarations;
import com.obvovik.basic.util.ObvovikUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives onShow, onEnd, onSuccess and onError from the ProcessPayment request started in pay.
 */
public class PaymentPreview extends AppCompatActivity implements Interactor.pay{
    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView imageView;
    ProgressBar pb;
    LinearLayout details;
    ArrayList<Fee> other;
    TextView balance,discount,outstanding,status;
    double moutstanding,mbalance,mdiscount;
    TextView amount;
    int i;
    EditText amountpay;
    EditText emailpay;
    ProgressDialog mDialog;
    Spinner pmode;
    /**
     * Ids of the shown fees, each followed by a colon, for example "12:15:"; pay drops the last
     * colon before sending.
     */
    String selectedPayment="";
    /**
     * Total shown in amount. It starts at the field default of zero and is built once, in
     * loadPaymentDetail.
     */
    double payable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout=(CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        imageView=(ImageView)collapsingToolbarLayout.findViewById(R.id.image);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        setViewWidget();



    }

    void setViewWidget(){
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
        amountpay=(EditText)findViewById(R.id.amtpay);
        emailpay=(EditText)findViewById(R.id.email);
        pmode=(Spinner)findViewById(R.id.pmode);

        // getExtras is used without a check, so this screen must be started with extras, as
        // Payment.preview does.
        Bundle extra=getIntent().getExtras();
        // Expects the list, balance, discount and outstanding that Payment.preview puts into the intent.
        other=(ArrayList<Fee>)extra.getSerializable("other");
        mbalance=extra.getDouble("mbalance");
        mdiscount=extra.getDouble("mdiscount");
        moutstanding=extra.getDouble("moutstanding");
        // The email field is prefilled from the profile but can be edited before paying.
        emailpay.setText(Profile.student.getEmail());

        // Needs the extras read above; the progress dialog is created right after, before any
        // payment can be sent.
        loadPaymentDetail(this);

        mDialog=new ProgressDialog(this);



    }


    public void loadPaymentDetail(Activity activity){
        discount.setText(ObvovikUtil.formatMoney(mdiscount));
        balance.setText(ObvovikUtil.formatMoney(mbalance));
        outstanding.setText(ObvovikUtil.formatMoney(moutstanding));

        selectedPayment="";


        i=0;
        for(final Fee fee:other){
            // Only fees flagged payable are shown: those left ticked on the fee screen. They are
            // locked and ticked, so the selection cannot change here.
            if(fee.isPayable()){
                    CheckBox checkBox=new CheckBox(activity);
                    checkBox.setText(fee.toString());
                    // i advances for every fee, so a box's id is that fee's position in the full
                    // list: with fees A (payable), B (not) and C (payable), the ids are 0 and 2.
                    checkBox.setId(i);
                    checkBox.setChecked(true);
                    checkBox.setClickable(false);
                    selectedPayment=selectedPayment+fee.getId()+":";

                    payable=payable+fee.getFee();

                    details.addView(checkBox);
            }

            i++;

        }
        // Same formula as Payment: ticked fees - discount + outstanding.
        payable=payable-mdiscount;
        payable=payable+moutstanding;

        amount.setText(ObvovikUtil.formatMoney(payable));

    }

    public void pay(View view){



        ArrayList<NameValue> burl = new ArrayList<>();
        String em=emailpay.getText().toString();
        // The amount must be filled in, and the email must have at least 4 characters and contain
        // both "@" and "."; anything else gets the toast at the end.
        if(!amountpay.getText().toString().isEmpty() && !em.isEmpty() && em.contains(".") && em.length()>=4 && em.contains("@")){
            // Parsed as an int, so the field has to hold a whole number. The web branch and
            // onSuccess later parse the same text as a double for the receipt amount.
            int runamt=Integer.parseInt(amountpay.getText().toString());
            burl.add(new NameValue("admissionnumber", Profile.student.getAdminNo()));
            burl.add(new NameValue("schoolname", Profile.student.getSchool()));
            burl.add(new NameValue("schoolidx", Profile.student.getSchoolId()));
            burl.add(new NameValue("deploymentidx", Profile.student.getDeploymentid()));
            burl.add(new NameValue("subdomain", Profile.student.getSubdomain()));
            burl.add(new NameValue("classwitharms", Profile.student.getCurClass()));
            burl.add(new NameValue("term", Profile.student.getTerm()));
            burl.add(new NameValue("year", Profile.student.getYear()));
            burl.add(new NameValue("amountxx",String.valueOf(runamt)));
            burl.add(new NameValue("mobilex", Profile.student.getMobile()));
            burl.add(new NameValue("emailx", em));
            ////////////////////////////////////////////////////////////////
            if(selectedPayment.length()>1){
                String sel=selectedPayment.substring(0,selectedPayment.length()-1);

                burl.add(new NameValue("paymentselected", sel));
            }
            else{
                burl.add(new NameValue("paymentselected", ""));
            }

            // Spinner position 0 pays from the wallet; any other position goes to the web page.
            if(pmode.getSelectedItemPosition()==0){
                //// go with wallet payment

                if(runamt>mbalance){
                    Toast.makeText(this,"Amount entered is greater than your wallet balance",Toast.LENGTH_SHORT).show();
                    return;
                }

                new ProcessPayment(this,burl,this).execute();
            }
            else{
                // go with web payment
                try{
                    // Keeps only the part of the stored URL before the first "?" and appends what
                    // Server.getUrl builds from the same parameters, so a repeated tap replaces
                    // the previous query instead of adding to it. The result is kept in the static
                    // field, not in the intent.
                    Declarations.PAY_WEB_URL=Declarations.PAY_WEB_URL.split("\\?")[0]+ Server.getUrl(burl);
                    /////// webview
                    Intent intent=new Intent(PaymentPreview.this,PaymentWeb.class);
                    intent.putExtra("ramount",Double.parseDouble(amountpay.getText().toString()));
                    startActivity(intent);
                }
                catch (Exception en){
                    en.printStackTrace();
                }
            }

        }
        else{
            Toast.makeText(this,"Kindly enter valid amount and email",Toast.LENGTH_SHORT).show();
        }







    }

    @Override
    public void onShow() {
        pb.setVisibility(View.VISIBLE);
        mDialog.setTitle("Processing payment...");
        mDialog.show();
    }

    @Override
    public void onEnd() {
        pb.setVisibility(View.GONE);
        mDialog.dismiss();
    }

    @Override
    public void onSuccess(JSONObject jsonresult) {

        try{

            // This local status string hides the status text view field inside this method.
            String status=jsonresult.getString("status");
            // Only "true", in any case, counts as success; any other value shows the error toast.
            if(status.equalsIgnoreCase("true")){
                Toast.makeText(this,"Payment successfully made, Now processing receipt",Toast.LENGTH_SHORT).show();
                ///load receipt /////
                ArrayList<NameValue> burl = new ArrayList<>();
                burl.add(new NameValue("txnref", jsonresult.getString("ReceiptNo")));
                burl.add(new NameValue("schoolidx", Profile.student.getSchoolId()));

                Intent intent=new Intent(PaymentPreview.this,Receipt.class);
                // The receipt screen gets the receipt number and the amount typed into the field,
                // not the computed total.
                intent.putExtra("rtnx",jsonresult.getString("ReceiptNo"));
                intent.putExtra("ramount",Double.parseDouble(amountpay.getText().toString()));

                startActivity(intent);
            }
            else{
                Toast.makeText(this,"Error processing your payment request,please try again",Toast.LENGTH_SHORT).show();
            }

        }
        catch (JSONException je){
            // A missing status or ReceiptNo key raises JSONException and shows the payment error
            // toast.
            onError();
        }
    }

    @Override
    public void onError() {
        Toast.makeText(this,"Error making payment,please try again",Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on every prepare so the history entry appears once; any item other than the up
        // arrow opens PaymentHistory.
        menu.clear();
        menu.add(Menu.NONE, 1, Menu.NONE, "View Payment History");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            startActivity(new Intent(PaymentPreview.this,PaymentHistory.class));
        return super.onOptionsItemSelected(item);
    }
    
}
