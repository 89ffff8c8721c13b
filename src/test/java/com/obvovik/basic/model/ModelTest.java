/*
 * Plain JUnit checks of the model classes. A Message keeps its fields through toJSON and
 * getMessage, reads its date from either a "yyyy-MM-dd HH:mm:ss" string or Date.toString text, and
 * orders by that time. User.toJSON sets only the flag of its own role. School and Student build
 * image URLs from the first dot-separated label of the subdomain, and an AttendanceModel status
 * set to 2 reads back as 1.
 */
package com.obvovik.basic.model;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;

public class ModelTest {

    @Test
    public void messageJsonRoundTripAndDates() {
        Message sent = new Message("hello", 42, 41);
        sent.setType(Message.RECEIVED);
        sent.setReadStatus(Message.UNREAD);
        sent.setImage("a.jpg");
        sent.setSenderType("school");
        sent.setDateTime("2024-01-15 09:30:00");
        Message read = new Message();
        // getMessage fills the empty Message from the JSON; matching toString output is how this
        // test compares the fields.
        read.getMessage(sent.toJSON());
        assertEquals(sent.toString(), read.toString());
        assertEquals(new GregorianCalendar(2024, 0, 15, 9, 30).getTime(), read.getDate());

        Date ten = new GregorianCalendar(2024, 0, 15, 10, 0).getTime();
        Message mine = new Message("reply", 41, 42);
        // Date.toString text is a second accepted format; compareTo then puts the earlier message
        // read above before this one.
        mine.setDateTime(ten.toString());
        assertEquals(ten, mine.getDate());
        assertTrue(read.compareTo(mine) < 0);
        assertTrue(mine.compareTo(read) > 0);
        read.setDateTime("2024-01-15 12:30:00");
        assertEquals(new GregorianCalendar(2024, 0, 15, 12, 30).getTime(), read.getDate());
    }

    @Test
    public void userJsonFlagsFollowType() throws Exception {
        int[] types = {User.STUDENT, User.PARENT, User.EDUCATOR, User.ADMINISTRATOR};
        String[] flags = {"student", "parent", "educator", "administrator"};
        for (int i = 0; i < types.length; i++) {
            JSONObject json = new User(7, types[i]).toJSON();
            for (int k = 0; k < flags.length; k++)
                assertEquals(flags[k], i == k ? 1 : 0, json.getInt(flags[k]));
        }
    }

    @Test
    public void imageUrlsAndStatus() {
        assertEquals("2023/2024 | First Term | JSS1 A", new Term("2023/2024", "First Term", "JSS1 A").toString());

        School school = new School();
        school.setSubDomain("alpha.beta");
        school.setDeploymentId("7");
        assertEquals("http://portal.example/CloudManager/general/CloudPassport/alpha/logo/7.jpg", school.getImageUrl());

        Student student = new Student();
        student.setAdminNo("A12");
        student.setDeploymentid("7");
        // With no subdomain set, the passport URL is only the base path; once set, the file name
        // joins the deployment id and the admission number.
        assertEquals("http://cloudmanager.example/general/CloudPassport/", student.getPassportUrl());
        student.setSubdomain("alpha.beta");
        assertEquals("http://cloudmanager.example/general/CloudPassport/alpha/passport/IMG_7_A12.jpg", student.getPassportUrl());

        AttendanceModel record = new AttendanceModel("d", "r");
        assertEquals(0, record.getStatus());
        record.setStatus(2);
        assertEquals(1, record.getStatus());
    }
}
