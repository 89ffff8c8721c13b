/*
 * Lists exam results per subject with grade, remark, percentage score and a detail text that
 * starts hidden. The score is colored by band, and tapping a row expands or collapses its detail
 * with the Animations helpers.
 */
package com.obvovik.basic.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovik.basic.R;
import com.obvovik.basic.model.Result;
import com.obvovik.basic.util.Animations;

import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {

    private List<Result> resultList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView subject, grade, remark, score, detail;
        public RelativeLayout wrapper;

        public MyViewHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.subject);
            grade = (TextView) view.findViewById(R.id.grade);
            remark = (TextView) view.findViewById(R.id.remark);
            score = (TextView) view.findViewById(R.id.score);
            detail = (TextView) view.findViewById(R.id.detail);
            wrapper = (RelativeLayout) view.findViewById(R.id.result_wrapper);
        }
    }

    public ResultAdapter(List<Result> resultList) {
        this.resultList = resultList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_result, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Result result = resultList.get(position);
        holder.subject.setText(result.getSubject());
        holder.grade.setText(result.getGrade());
        holder.remark.setText(result.getRemark());
        // A score of 72 shows as "72%".
        holder.score.setText(result.getScore()+"%");
        holder.detail.setText(result.getDetail());
        // A recycled row starts collapsed.
        holder.detail.setVisibility(View.GONE);
        // Above 69 is dark green, above 49 orange, the rest red; so 70 is green, 69 orange and 49
        // red.
        if (result.getScore() > 69) {
            holder.score.setTextColor(Color.parseColor("#006400"));
        } else if (result.getScore() > 49) {
            holder.score.setTextColor(Color.parseColor("#ee7600"));
        } else {
            holder.score.setTextColor(Color.parseColor("red"));
        }
        // The listener sits on the whole row wrapper, so a tap anywhere in the row toggles the
        // detail of this same holder.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility decides the direction, so each tap flips whatever state
                // is showing.
                if (holder.detail.getVisibility() == View.GONE) {
                    Animations.expand(holder.detail);
                } else {
                    Animations.collapse(holder.detail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }
}
