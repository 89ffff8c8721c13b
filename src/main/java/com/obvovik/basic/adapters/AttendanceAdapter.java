/*
 * Shows students as rows with a one-letter badge, name, school, class, photo and an attendance
 * checkbox, and writes each checkbox change back into the matching Student in the shared list.
 * Binding sets the box from the student's stored flag, and toggling the box updates that flag.
 * Tapping a row also reports its position to the hosting activity, which doubles as the
 * OnItemClickListener.
 */
package com.obvovik.basic.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovik.basic.R;
import com.obvovik.basic.model.Student;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so attendance flags set here are visible to the caller that
     * owns the list.
     */
    private List<Student> StudentsList;

    // Defines the listener interface
    public interface OnItemClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void OnClick(int position);
    }
    // Define the listener object
    OnItemClickListener onItemClickListener;
    Activity context;
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView name, school, curClass, nameab;
        ImageView pic;
        CheckBox checked;

        public MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            name = (TextView) view.findViewById(R.id.name);
            school = (TextView) view.findViewById(R.id.school);
            curClass = (TextView) view.findViewById(R.id.curclass);
            nameab = (TextView) view.findViewById(R.id.nameab);
            pic = (ImageView) view.findViewById(R.id.pic);
            checked = (CheckBox) view.findViewById(R.id.checked);

            checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    checked.setChecked(isChecked);
                    // Stores the new state on the student at this holder's current adapter
                    // position, so the flag follows the data rather than the reused row view.
                    StudentsList.get(getAdapterPosition()).setAttendance_checked(isChecked);
                }
            });
        }

        @Override
        public void onClick(View v)
        {
            // Re-applies the box's current state, so a row tap leaves the checkbox unchanged and
            // only syncs the student's flag before the activity is told.
            checked.setChecked(checked.isChecked());
            StudentsList.get(getAdapterPosition()).setAttendance_checked(checked.isChecked());
            onItemClickListener.OnClick(getAdapterPosition());
        }
    }


    /**
     * The activity must implement OnItemClickListener, otherwise the cast in this constructor
     * throws ClassCastException.
     */
    public AttendanceAdapter(List<Student> students, Activity context) {
        this.StudentsList = students;
        this.context = context;
        //  here the object of interface is type casted to listener
        this.onItemClickListener = (OnItemClickListener) context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_attendance, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Student student = StudentsList.get(position);
        // The badge is the first character of the name, so each name must be non-empty; "Ben"
        // gives "B".
        holder.nameab.setText(""+student.getName().charAt(0));
        holder.name.setText(student.getName());
        holder.school.setText(student.getSchool());
        holder.curClass.setText(student.getCurClass());
        // Restores the stored attendance mark, since this view may have shown another student's
        // row before.
        holder.checked.setChecked(student.isAttendance_checked());
        Picasso.with(context)
                .load(student.getPassportUrl())
                .into(holder.pic);
    }

    @Override
    public int getItemCount() {
        return StudentsList.size();
    }

}
