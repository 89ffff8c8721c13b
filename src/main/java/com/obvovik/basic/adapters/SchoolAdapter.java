/*
 * Lists schools, each row showing the school name, its type followed by " School", and an image
 * loaded with Picasso. Rows are inflated from list_school and refilled from schoolList as they
 * scroll.
 */
package com.obvovik.basic.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovik.basic.R;
import com.obvovik.basic.model.School;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.MyViewHolder> {

    private List<School> schoolList;
    Activity context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, type;
        ImageView pic;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            type = (TextView) view.findViewById(R.id.type);
            pic = (ImageView) view.findViewById(R.id.pic);
        }
    }


    public SchoolAdapter(List<School> schoolList, Activity context) {
        this.schoolList = schoolList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_school, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        School school = schoolList.get(position);
        holder.name.setText(school.getSchoolName());
        // A type of "Private" shows as "Private School".
        holder.type.setText(school.getSchoolType() + " School");
        // The gray placeholder is set at once, so a reused row does not keep the previous school's
        // image while the new one loads.
        Picasso.with(context).load(school.getImageUrl()).placeholder(R.drawable.obvovik_gray).into(holder.pic);
    }

    @Override
    public int getItemCount() {
        return schoolList.size();
    }

}
