/*
 * Lists students for display only, each row with a one-letter badge, name, school, current class
 * and passport photo. It binds the same fields as AttendanceAdapter but has no checkbox and no
 * click handling.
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
import com.obvovik.basic.model.Student;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyViewHolder> {

    /**
     * Held by reference, so changes to the caller's list show once the adapter is notified.
     */
    private List<Student> StudentsList;
    Activity context;
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name, school, curClass, nameab;
        ImageView pic;

        public MyViewHolder(View view)
        {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            school = (TextView) view.findViewById(R.id.school);
            curClass = (TextView) view.findViewById(R.id.curclass);
            nameab = (TextView) view.findViewById(R.id.nameab);
            pic = (ImageView) view.findViewById(R.id.pic);

        }
    }
    public StudentAdapter(List<Student> students, Activity context)
    {
        this.StudentsList = students;
        this.context = context;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_student, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        Student student = StudentsList.get(position);
        // The badge is the first character of the name, so an empty name throws
        // StringIndexOutOfBoundsException; "Ben" gives "B".
        holder.nameab.setText(""+student.getName().charAt(0));
        holder.name.setText(student.getName());
        holder.school.setText(student.getSchool());
        holder.curClass.setText(student.getCurClass());
        // The passport photo is fetched by Picasso with the activity as its context, and no
        // placeholder is set.
        Picasso.with(context).load(student.getPassportUrl()).into(holder.pic);

    }

    @Override
    public int getItemCount()
    {
        return StudentsList.size();
    }

}
