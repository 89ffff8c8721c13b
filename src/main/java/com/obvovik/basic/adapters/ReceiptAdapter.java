/*
 * Shows payment history rows with a transaction reference, a formatted amount and one action
 * button per row. The button reads "View Receipt" for successful payments and "Requery" otherwise.
 * Its click sends the reference, the current student's school id and the raw amount to
 * ProcessReceipt or RequeryPayment, chosen by that label.
 */
package com.obvovik.basic.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obvovik.basic.Profile;
import com.obvovik.basic.R;
import com.obvovik.basic.model.Receipt;
import com.obvovik.basic.network.NameValue;
import com.obvovik.basic.network.ProcessReceipt;
import com.obvovik.basic.network.RequeryPayment;
import com.obvovik.basic.util.ObvovikUtil;

import java.util.ArrayList;
import java.util.List;

public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.MyViewHolder> {

    private List<Receipt> payList;
    Activity activity;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView status, amount;
        public Button button;
        public MyViewHolder(View view) {
            super(view);
            status = (TextView) view.findViewById(R.id.state);
            amount = (TextView) view.findViewById(R.id.amount);
            button = (Button) view.findViewById(R.id.button);
        }
    }

    public ReceiptAdapter(List<Receipt> payList, Activity activity){
        this.payList = payList;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_pay_history, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Receipt transactionItem = payList.get(position);
        // The amount is stored as a string and parsed as a double before formatting, so a
        // non-numeric value throws NumberFormatException during binding.
        final String amount = "Amount: " + ObvovikUtil.formatMoney(Double.parseDouble(transactionItem.getAmountpaid()));
        // The status view holds the transaction reference, not the payment status.
        holder.status.setText(transactionItem.getTnxref());
        holder.amount.setText(amount);
        // Matching ignores case, so "successful" also counts; any other status, including an empty
        // one, gets "Requery".
        if(transactionItem.getStatus().equalsIgnoreCase("Successful")){
            holder.button.setText("View Receipt");
        }else{
            holder.button.setText("Requery");
        }
        // A new listener is set on every bind, replacing the one left from the row this view
        // showed before.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<NameValue> nv = new ArrayList<NameValue>();
                nv.add(new NameValue("txnref", transactionItem.getTnxref()));
                // Reads the school id from the static Profile.student, which must be set before
                // any row is tapped.
                nv.add(new NameValue("schoolidx", Profile.student.getSchoolId()));
                nv.add(new NameValue("ramount", transactionItem.getAmountpaid()));
                // The action is picked from the label set during binding, so the label strings
                // here and above must stay in step.
                if(holder.button.getText().toString().equalsIgnoreCase("Requery")){
                    new RequeryPayment(activity, nv).execute();
                }else{
                    new ProcessReceipt(activity, nv).execute();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return payList.size();
    }
}
