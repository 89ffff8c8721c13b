/*
 * Builds a list of distinct schools from the same stored "userData" record that StudentDao reads,
 * taking one School for each distinct schooluniqueidx among the entries of its "Data" array.
 */
package com.obvovik.basic.Domain;

import com.obvovik.basic.model.School;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDao {

    Storage store = new Storage();

    /**
     * A JSONException or an empty Data array yields an empty list.
     */
    public ArrayList<School> fetchAllSchools(){
        ArrayList<School> schools = new ArrayList<>();
        try{
            String jsonData = store.fetch("userData");
            JSONArray students = new JSONObject(jsonData).getJSONArray("Data");
            int size = students.length();
            if(size>0){
                return getSchoolList(students);
            }
        } catch (JSONException e) {
        }
        return schools;
    }

    /**
     * The first entry for a school id wins, so later entries for the same school are skipped even
     * when their other fields differ. Any failure stops the loop and returns the schools collected
     * so far.
     */
    private ArrayList<School> getSchoolList(JSONArray schoolsJson){
        ArrayList<School> schools = new ArrayList<>();
        try{
            for(int i= 0; i<schoolsJson.length(); i++){
                JSONObject jsonSchool = schoolsJson.getJSONObject(i);
                School school = new School();
                school.setSchoolName(jsonSchool.getString("SchoolName"));
                school.setDeploymentId(jsonSchool.getString("deploymentidx"));
                school.setSchoolId(jsonSchool.getString("schooluniqueidx"));
                school.setSubDomain(jsonSchool.getString("subdomain"));
                school.setSchoolType(jsonSchool.getString("SchoolType"));
                if(!schoolExist(schools,school))
                    schools.add(school);
            }
        }catch (Exception e){

        }
        return schools;
    }



    /**
     * School ids compare exactly, so case matters here, unlike admission numbers in StudentDao.
     */
    boolean schoolExist(ArrayList<School> schools, School school){
        boolean found = false;
        for(School s: schools){
            if(s.getSchoolId().equals(school.getSchoolId())) {
                found = true;
                break;
            }
        }
        return found;
    }
}
