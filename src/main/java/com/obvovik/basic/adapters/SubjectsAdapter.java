/*
 * Shows one thumbnail image per video, with no text and no click handling. The image address is
 * built from the YouTube id that ObvovikUtil extracts from each video's thumbnail field.
 */
package com.obvovik.basic.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvovik.basic.R;
import com.obvovik.basic.model.Video;
import com.obvovik.basic.util.ObvovikUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.MyViewHolder> {

    private List<Video> videoList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        public MyViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.img);
        }
    }

    Activity context;

    public SubjectsAdapter(List<Video> videoList, Activity context) {
        this.videoList = videoList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_subject, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the id taken from the thumbnail field is used, not the field itself.
        String id = ObvovikUtil.extractYoutubeId(videoList.get(position).getThumbnail());
        // The id is placed between "/vi/" and "/0.jpg" on YouTube's image host.
        String img_url = "http://img.youtube.com/vi/" + id + "/0.jpg";
        // fit() scales the image to the ImageView's measured size, and the system slideshow icon
        // shows until the image loads.
        Picasso.with(context)
                .load(img_url)
                .fit()
                .placeholder(android.R.drawable.ic_menu_slideshow)
                .into(holder.pic);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

}
