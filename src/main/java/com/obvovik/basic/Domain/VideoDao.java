/*
 * Reads cached video listings from local storage: a subject list under "videosData" and, for each
 * subject, its videos under "subjectsData" plus the subject id. Both are JSON arrays turned into
 * Video objects. Subjects are read first, because getSubjectVideos takes a subject Video for its
 * key and name.
 */
package com.obvovik.basic.Domain;

import android.util.Log;

import com.obvovik.basic.model.Video;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDao {

    /**
     * Results are appended to these fields, so a second call on the same instance returns the
     * earlier items plus the new ones.
     */
    ArrayList<Video> allSubjects = new ArrayList<>();
    ArrayList<Video> allVideos = new ArrayList<>();
    Storage storage = new Storage();

    public VideoDao() {

    }

    public ArrayList<Video> fetchAllSubjects() throws JSONException {
        String data = storage.fetch("videosData");
        JSONArray subjects = new JSONArray(data);
        return convertToSubjects(subjects);
    }

    public ArrayList<Video> convertToSubjects(JSONArray array) throws JSONException {
        for(int i=0; i<array.length(); i++){
            JSONObject subjectJson = array.getJSONObject(i);
            String subjectname = subjectJson.getString("subjectname");
            String timestamp = subjectJson.getString("timestamp");
            int idx = subjectJson.getInt("idx");
            // Each subject needs a randomsample object, and its url becomes the thumbnail.
            JSONObject screenshot = subjectJson.getJSONObject("randomsample");
            String url = screenshot.getString("url");
            int svideoidx = screenshot.getInt("subjectidx");
            Video video = new Video();
            video.setDateTime(timestamp);
            video.setSubjectId(svideoidx);
            video.setThumbnail(url);
            video.setSubjectName(subjectname);
            video.setSubjectId(idx);
            allSubjects.add(video);
        }
        return allSubjects;
    }

    public ArrayList<Video> getSubjectVideos(Video video) throws JSONException {
        // The key uses the subject id the Video carries, so subject 7 reads "subjectsData7".
        String data = storage.fetch("subjectsData"+video.getSubjectId());
        JSONArray videosJson = new JSONArray(data);
        return convertToVideos(videosJson,video);
    }

    public ArrayList<Video> convertToVideos(JSONArray array,Video video) throws JSONException {

        for(int i=0; i<array.length(); i++){
            JSONObject subjectJson = array.getJSONObject(i);
            int idx = subjectJson.getInt("idx");
            String urlx = subjectJson.getString("url");
            int subjectidx = subjectJson.getInt("subjectidx");
            Video mvideo = new Video();
            mvideo.setSubjectId(subjectidx);
            mvideo.setThumbnail(urlx);
            mvideo.setVideoId(idx);
            Log.e("vid",subjectidx+"="+idx);
            // Each video takes its subject name from the Video passed in.
            mvideo.setSubjectName(video.getSubjectName());
            allVideos.add(mvideo);
        }

        return allVideos;
    }
}
