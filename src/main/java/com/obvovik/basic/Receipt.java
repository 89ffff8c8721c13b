/*
 * Shows a payment receipt: the transaction reference and amount from the launching intent, the
 * student's name and photo from Profile.student, and the device's current time as the date. It
 * expects the "rtnx" string and "ramount" double extras that PaymentWeb supplies.
 */
package com.obvovik.basic;

import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvovik.basic.util.ObvovikUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Receipt extends AppCompatActivity{
    TextView receipt,status,amount,date;
    double ramount;
    String rtnx;
    ImageView imageView;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiptview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        setViewWidgets();
    }
    void setViewWidgets(){
        collapsingToolbarLayout=(CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        imageView=(ImageView)collapsingToolbarLayout.findViewById(R.id.image);

        receipt=(TextView)findViewById(R.id.receipt);
        status=(TextView)findViewById(R.id.status);
        amount=(TextView)findViewById(R.id.amount);
        date=(TextView)findViewById(R.id.date);
        pb=(ProgressBar)findViewById(R.id.pb);
        collapsingToolbarLayout.setTitle(Profile.student.getName());
        Picasso.with(getApplicationContext()).load(Profile.student.getPassportUrl()).into(imageView);
        // getExtras returns null when the activity is started with no extras, and the next line
        // would then throw.
        Bundle bundle=getIntent().getExtras();
        rtnx=bundle.getString("rtnx");
        // Bundle.getDouble yields 0.0 when "ramount" is missing.
        ramount=bundle.getDouble("ramount");
        receipt.setText(rtnx);
        amount.setText(ObvovikUtil.formatMoney(ramount));
        // hh is a 12-hour clock, so the trailing a pattern adds the AM/PM marker; the time is when
        // this screen opens, not a time taken from the payment.
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
        String currentDataTime=sdf.format(Calendar.getInstance().getTime());
        date.setText(currentDataTime);
    }
}
