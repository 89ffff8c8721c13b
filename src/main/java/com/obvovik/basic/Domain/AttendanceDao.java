/*
 * Stores and reads attendance JSON in local storage by a caller-supplied key, and turns a stored
 * JSON array of student records into Student objects. Parsing attaches the school identifiers of
 * the user held by UserDao, so a user record must already be saved for the list to fill.
 */
package com.obvovik.basic.Domain;

import com.obvovik.basic.model.Student;
import com.obvovik.basic.model.User;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceDao {

    Storage store = new Storage();
    UserDao userDao = new UserDao();

    /**
     * Writes the string unchanged under key and returns Storage's result; no JSON check is made
     * here.
     */
    public boolean saveAttendance(String key, String att){
        return store.save(key,att);
    }

    /**
     * Same as fetchStudentAtt followed by processStudentAtt on the fetched text.
     */
    public List<Student> fetchStudentAttendance(String key){
        return processStudentAtt(this.store.fetch(key));
    }

    public String fetchStudentAtt(String key){
        return this.store.fetch(key);
    }

    /**
     * Each element becomes one Student named "surname firstname", whose deployment id, school id
     * and subdomain come from the stored user, not from the element. Any exception, such as a
     * missing field or no stored user, ends parsing and returns the students built so far, so an
     * empty list can also mean bad input.
     */
    public List<Student> processStudentAtt(String json){
        List<Student> students = new ArrayList<>();
        try{
            JSONArray jsonArray =  new JSONArray(json);
            User user = userDao.getUser();
            int size  = jsonArray.length();
            if(size>0){
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Student student = new Student();
                    student.setAdminNo(jsonObject.getString("admissionnumber"));
                    student.setName(jsonObject.getString("surname")+" "+jsonObject.getString("firstname"));
                    student.setSchool(jsonObject.getString("schoolattended"));
                    student.setCurClass(jsonObject.getString("class"));
                    student.setSex(jsonObject.getString("sex"));
                    student.setDeploymentid(user.getSchoolDeploymentid());
                    student.setSchoolId(user.getSchooluniqueId());
                    student.setSubdomain(user.getSchoolSubdomain());
                    students.add(student);
                }
            }

        }catch (Exception e){

        }
        return students;
    }
}
