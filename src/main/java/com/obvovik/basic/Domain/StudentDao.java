/*
 * Saves the raw user data JSON and builds one Student per admission number from it. The stored
 * value is an object whose "Data" array holds school-level entries, each with a StudentDetail
 * array of per-term rows. The first row for a number creates the Student, with school and contact
 * fields taken from its entry, and later rows with the same number only add a Term. Rows from
 * different entries are merged too, because the search covers every student built so far.
 */
package com.obvovik.basic.Domain;

import android.util.Log;

import com.obvovik.basic.model.Student;
import com.obvovik.basic.model.Term;
import com.obvovik.basic.storage.Storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentDao{

    Storage store = new Storage();
    /**
     * Throws JSONException when the stored text is not an object with a Data array; an empty Data
     * array gives an empty list.
     */
    public ArrayList<Student> fetchAllStudents() throws JSONException {
        ArrayList<Student> studentList = new ArrayList<>();
        String jsonData = store.fetch("userData");
            JSONArray students = new JSONObject(jsonData).getJSONArray("Data");
            int size = students.length();
            if(size>0){
                return getStudentList(students);
            }
        return studentList;
    }

    /**
     * Overwrites the data read by fetchAllStudents and by SchoolDao's fetchAllSchools, which both
     * use this key.
     */
    public boolean saveStudentRecords(String json){
        return store.save("userData",json);
    }

    private ArrayList<Student> getStudentList(JSONArray studentsJson){

        try{
            ArrayList<Student> students = new ArrayList<>();
            for(int i= 0; i<studentsJson.length(); i++){
                JSONObject jsonStudent = studentsJson.getJSONObject(i);
                // Entries without StudentDetail contribute no students.
                if(jsonStudent.has("StudentDetail")){
                    JSONArray studentDetails = jsonStudent.getJSONArray("StudentDetail");
                    for(int j = 0; j<studentDetails.length(); j++){
                        JSONObject details = studentDetails.getJSONObject(j);
                        String addno = details.getString("admissionnumber");
                        //An already listed student only gets the extra term
                        boolean match = false;
                        // Admission numbers compare ignoring case, so "a1" and "A1" are one
                        // student. Each row scans the whole list, so the pass grows quadratically
                        // with the number of rows.
                        if(students.size()>0){
                            for(Student astudent : students){
                                if(astudent.getAdminNo().equalsIgnoreCase(addno)){
                                    String year = details.getString("year");
                                    String term = details.getString("term");
                                    String curclass = details.getString("class");
                                    astudent.getTerms().add(new Term(year,term,curclass));
                                    match = true;
                                    break;
                                }
                            }
                        }
                        if(match==false){
                            Student student = new Student();
                            String schoolName = jsonStudent.getString("SchoolName");
                            String mobile = jsonStudent.getString("mobilex");
                            student.setSubdomain(jsonStudent.getString("subdomain"));
                            student.setMobile(mobile);
                            student.setEmail(jsonStudent.getString("emailx"));
                            student.setDeploymentid(jsonStudent.getString("deploymentidx"));
                            student.setSchoolId(jsonStudent.getString("schooluniqueidx"));
                            // Joins surname, firstname and middlename with single spaces; all
                            // three fields must be present, or the row throws.
                            String detailsName = details.getString("surname")+" "+details.getString("firstname")+" "+details.getString("middlename");
                            String detailsClass = details.getString("cclass");
                            student.setName(detailsName);
                            student.setCurClass(detailsClass);
                            student.setSchool(schoolName);
                            // The current term, year and class come from cterm, cyear and cclass,
                            // while the Term list gets the row's term, year and class, so the two
                            // can differ.
                            student.setTerm(details.getString("cterm"));
                            student.setYear(details.getString("cyear"));
                            student.setAdminNo(details.getString("admissionnumber"));
                            student.getTerms().add(new Term(
                                    details.getString("year"),
                                    details.getString("term"),
                                    details.getString("class")
                            ));
                            student.setDob(details.getString("dateofbirth"));
                            students.add(student);
                        }



                    }
                }



            }
            return students;
        }
        catch(Exception e){
            Log.e("error",e.getLocalizedMessage());
            return new ArrayList<>();
        }

    }
}
