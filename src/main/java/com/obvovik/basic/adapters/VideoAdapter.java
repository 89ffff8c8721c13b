/*
 * Lists videos with a subject name, a "More on" link and a YouTube thumbnail. Tapping the link
 * shows a short toast and opens SubjectVideos, passing the tapped video and the adapter's whole
 * list as intent extras.
 */
package com.obvovik.basic.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.basic.R;
import com.obvovik.basic.SubjectVideos;
import com.obvovik.basic.model.Video;
import com.obvovik.basic.util.ObvovikUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {

    /**
     * Typed as ArrayList, which lets putExtra send the whole list as one Serializable extra.
     */
    private ArrayList<Video> videoList;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectName, moreOn;
        ImageView pic;
        public MyViewHolder(View view) {
            super(view);
            // The subject's name shows in the courseName view and the "More on" link in subjName.
            moreOn = (TextView) view.findViewById(R.id.subjName);
            subjectName = (TextView) view.findViewById(R.id.courseName);
            pic = (ImageView) view.findViewById(R.id.imgName);
        }
    }
    Activity context;
    public VideoAdapter(ArrayList<Video> videos, Activity context) {
        this.videoList = videos;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_video, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Video video = videoList.get(position);
        holder.subjectName.setText(video.getSubjectName());
        // A subject of "Physics" shows "More on Physics".
        holder.moreOn.setText("More on "+video.getSubjectName());
        String id = ObvovikUtil.extractYoutubeId(video.getThumbnail());
        // Same address pattern as SubjectsAdapter, built from the id extracted out of the
        // thumbnail field.
        String img_url = "http://img.youtube.com/vi/" + id + "/0.jpg";

        Picasso.with(context).load(img_url).into(holder.pic);
        // Only the "More on" text reacts to taps; the rest of the row has no listener.
        holder.moreOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "create list of videos",Toast.LENGTH_SHORT).show();
                Intent i = new Intent(context, SubjectVideos.class);
                // The tapped video is sent under three keys, "subject", "videoPlayed" and "video",
                // with the full list under "videolist".
                i.putExtra("subject", video);
                i.putExtra("videoPlayed", video);
                i.putExtra("video", videoList.get(position));
                i.putExtra("videolist", videoList);
                // Started from the activity passed in, so the new screen joins that activity's
                // task.
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

}
