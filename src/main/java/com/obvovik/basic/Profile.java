/*
 * Shows the current student's profile and routes to fees or results. Every method reads the static
 * student field directly, so it must be set before this activity is created. The student's terms
 * fill the result spinner. viewResult passes the selected Term on to ResultActivity, and payFee
 * chooses between the payment and history screens by the fee spinner's position.
 */
package com.obvovik.basic;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovik.basic.model.Student;
import com.obvovik.basic.model.Term;
import com.squareup.picasso.Picasso;

public class Profile extends AppCompatActivity {
    /**
     * Shared with other activities such as PaymentWeb, Receipt and ResultActivity, which read it
     * without null checks.
     */
    public static Student student;
    Spinner listresult;
    Spinner listfee;
    ImageView imageView;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The image view is looked up inside the collapsing toolbar, where the passport photo is
        // shown.
        imageView = (ImageView) collapsingToolbarLayout.findViewById(R.id.image);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        setViewWidget();
    }

    void setViewWidget() {
        collapsingToolbarLayout.setTitle(student.getName());


        listresult = (Spinner) findViewById(R.id.listresult);
        listfee = (Spinner) findViewById(R.id.listfee);
        status = (TextView) findViewById(R.id.status);
        status.setText(student.getCurClass() + " | " + student.getTerm() + " | " + student.getYear());
        Picasso.with(getApplicationContext()).load(student.getPassportUrl()).into(imageView);

        // Each spinner row is a Term, so getSelectedItem in viewResult returns a Term object that
        // can be cast.
        final ArrayAdapter<Term> aa = new ArrayAdapter<Term>(this.getApplicationContext(), R.layout.list_term, student.getTerms());
        listresult.setAdapter(aa);
        AutoCompleteTextView actv = new AutoCompleteTextView(this.getApplicationContext());
        actv.setAdapter(aa);
    }

    public void payFee(View v) {

        // Position 0 of the fee spinner opens the payment screen; any other position opens the
        // payment history.
        if (listfee.getSelectedItemPosition() == 0) {
            Intent i = new Intent(this, Payment.class);
            startActivity(i);
        } else {
            Intent i = new Intent(this, PaymentHistory.class);
            startActivity(i);
        }

    }

    public void viewResult(View v) {
        Intent intent = new Intent(this, ResultActivity.class);
        // ResultActivity reads this back with getSerializableExtra("term") and dereferences it at
        // once.
        intent.putExtra("term", (Term) listresult.getSelectedItem());

        startActivity(intent);
    }

    public void homeWork(View v) {
        Snackbar.make(v, "Home Work is Under Construction", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();

    }

}
