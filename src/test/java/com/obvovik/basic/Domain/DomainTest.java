/*
 * Robolectric tests for the data-access classes in this package, each fed JSON in org.json's
 * lenient form with unquoted keys and single-quoted strings. StudentDao stores a portal reply that
 * SchoolDao then reads its schools from, and UserDao, MessageDao, AttendanceDao and VideoDao work
 * from values saved through the same storage. Several tests depend on that shared storage, such as
 * the saved user id deciding how messages are filed, or the saved user's school filling in
 * attendance students.
 */
package com.obvovik.basic.Domain;

import com.obvovik.basic.chatui.models.ChatMessage;
import com.obvovik.basic.model.Message;
import com.obvovik.basic.model.School;
import com.obvovik.basic.model.Student;
import com.obvovik.basic.model.User;
import com.obvovik.basic.model.Video;
import com.obvovik.basic.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DomainTest {
    /**
     * Left open with a trailing comma: every use appends the four role flags and the closing
     * brace.
     */
    static final String USER = "{generalmanageridx:41,emailx:'a@b.example',firstnamex:Ada,lastnamex:Obi,mobilex:'08031234567',"
            + "paymentstatus:1,schooluniqueidx:'101',subdomain:'greenfield.portal.example',deploymentidx:'7',";
    static final String PARENT = USER + "educator:0,administrator:0,parent:1,student:0}";

    /**
     * The details argument must be empty or begin with a comma, since it is joined right after
     * schooluniqueidx.
     */
    static String entry(String id, String name, String details) {
        return "{SchoolName:'" + name + "',SchoolType:Secondary,mobilex:'080',emailx:'s@b.example',subdomain:'s" + id
                + ".example',deploymentidx:'d" + id + "',schooluniqueidx:'" + id + "'" + details + "}";
    }

    /**
     * The admission number is unquoted, and term is the row's own term while cterm is always
     * Second Term.
     */
    static String row(String adm, String term) {
        return "{admissionnumber:" + adm + ",surname:Okafor,firstname:Chidi,middlename:Emeka,cclass:'JSS1 A',cterm:'Second Term',"
                + "cyear:'2023/2024',year:'2023/2024',term:'" + term + "',class:'JSS1 A',dateofbirth:'2012-03-04'}";
    }

    /**
     * Three school entries: the second holds a row whose admission number differs from the first
     * school's only in letter case, and the third repeats id 101 with no students.
     */
    static final String DATA = "{Data:[" + entry("101", "Greenfield College", ",StudentDetail:[" + row("GFC001", "First Term") + "]")
            + "," + entry("102", "Riverside Academy", ",StudentDetail:[" + row("RSA014", "First Term") + "," + row("gfc001", "Second Term") + "]")
            + "," + entry("101", "Again", "") + "]}";

    @Test
    public void studentsMergeRowsByAdmissionNumber() throws Exception {
        StudentDao dao = new StudentDao();
        dao.saveStudentRecords(DATA);
        List<Student> students = dao.fetchAllStudents();
        assertEquals(2, students.size());
        Student s = students.get(0);
        assertEquals("Okafor Chidi Emeka", s.getName());
        assertEquals("101", s.getSchoolId());
        assertEquals("Second Term", s.getTerm());
        assertEquals("[2023/2024 | First Term | JSS1 A, 2023/2024 | Second Term | JSS1 A]", s.getTerms().toString());
        assertEquals("102", students.get(1).getSchoolId());
        assertEquals(1, students.get(1).getTerms().size());

        // With dateofbirth renamed in every row no student is read, and truncated JSON is accepted
        // by save but makes the later fetch throw, so parsing happens at fetch time.
        dao.saveStudentRecords(DATA.replace("dateofbirth", "born"));
        assertTrue(dao.fetchAllStudents().isEmpty());
        dao.saveStudentRecords("{Data:");
        try {
            dao.fetchAllStudents();
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void schoolsDeduplicatedFirstKept() {
        SchoolDao dao = new SchoolDao();
        assertTrue(dao.fetchAllSchools().isEmpty());
        new StudentDao().saveStudentRecords(DATA);
        List<School> schools = dao.fetchAllSchools();
        assertEquals(2, schools.size());
        assertEquals("Greenfield College", schools.get(0).getSchoolName());
        assertEquals("102", schools.get(1).getSchoolId());
        new StudentDao().saveStudentRecords("[]");
        assertTrue(dao.fetchAllSchools().isEmpty());
    }

    @Test
    public void userRoleFlagsInOrder() throws Exception {
        UserDao dao = new UserDao();
        String[] flags = {"educator:1,administrator:1,parent:1,student:1}", "educator:0,administrator:1,parent:1,student:1}",
                "educator:0,administrator:0,parent:1,student:1}", "educator:0,administrator:0,parent:0,student:1}",
                "educator:0,administrator:0,parent:0,student:0}"};
        int[] types = {User.EDUCATOR, User.ADMINISTRATOR, User.PARENT, User.STUDENT, User.PARENT};
        for (int i = 0; i < flags.length; i++)
            assertEquals(types[i], dao.getUserFromJSON(new JSONObject(USER + flags[i])).getUserType());
    }

    @Test
    public void userIdFallsBackToSavedUser() {
        UserDao dao = new UserDao();
        dao.saveUser(PARENT);
        dao.saveID("0");
        assertEquals(41, dao.fetchUserID());
        dao.saveID("42");
        assertEquals(42, dao.fetchUserID());
    }

    static JSONObject msg(String from, String to, String type, String text, String time) throws JSONException {
        return new JSONObject("{sender:'" + from + "',reciever:'" + to + "',sendername:Someone,sendertype:" + type
                + ",schooluniqueidx:'101',avatar:'',message:'" + text + "',timestamp:'2024-01-15 " + time + "'}");
    }

    @Test
    public void messagesFiledUnderOtherParty() throws Exception {
        new UserDao().saveID("41");
        MessageDao dao = new MessageDao();
        dao.updateChatFromBackground(msg("41", "42", "parent", "mine", "09:00:00"));
        dao.updateChatFromBackground(msg("42", "41", "educator", "theirs", "10:00:00"));
        dao.updateChatFromBackground(msg("", "41", "school", "notice", "08:00:00"));
        dao.updateChatFromUI(new Message("sent", 42, 41));

        List<Message> history = dao.getUserMessages(42);
        assertEquals(3, history.size());
        assertEquals(Message.SENT, history.get(0).getType());
        assertEquals(42, history.get(0).getSenderId());
        assertEquals(41, history.get(0).getReceiverId());
        assertEquals(Message.RECEIVED, history.get(1).getType());
        assertEquals("notice", dao.getUserMessages(101).get(0).getMessage());

        List<Message> summary = dao.getAllSenders();
        assertEquals(2, summary.size());
        for (Message m : summary)
            assertEquals(m.getSenderId() == 42 ? "sent" : "notice", m.getMessage());

        List<ChatMessage> unread = dao.getUnreadChatMessages(42);
        assertEquals(2, unread.size());
        assertEquals(ChatMessage.Type.SENT, unread.get(0).getType());
        assertEquals("theirs", unread.get(1).getMessage());
        assertEquals(ChatMessage.Type.RECEIVED, unread.get(1).getType());
    }

    @Test
    public void attendanceStudentsTakeSavedUsersSchool() {
        new UserDao().saveUser(PARENT);
        AttendanceDao dao = new AttendanceDao();
        dao.saveAttendance("AT", "[{admissionnumber:GFC001,surname:Okafor,firstname:Chidi,schoolattended:G,class:'JSS1 A',sex:M},"
                + "{admissionnumber:GFC002,surname:Bello,firstname:Amina,schoolattended:G,class:'JSS1 A',sex:F}]");
        List<Student> students = dao.fetchStudentAttendance("AT");
        assertEquals(2, students.size());
        Student s = students.get(1);
        assertEquals("GFC002", s.getAdminNo());
        assertEquals("F", s.getSex());
        assertEquals("7", s.getDeploymentid());
        assertEquals("101", s.getSchoolId());
        assertEquals("greenfield.portal.example", s.getSubdomain());
    }

    @Test
    public void videosTakeSubjectName() throws Exception {
        Storage storage = new Storage();
        storage.save("videosData", "[{subjectname:Mathematics,timestamp:t,idx:11,randomsample:{url:'u11',subjectidx:11}},"
                + "{subjectname:'Basic Science',timestamp:t,idx:12,randomsample:{url:'u12',subjectidx:12}}]");
        storage.save("subjectsData12", "[{idx:1201,url:'v1',subjectidx:12},{idx:1202,url:'v2',subjectidx:12}]");
        List<Video> subjects = new VideoDao().fetchAllSubjects();
        assertEquals(2, subjects.size());
        Video science = subjects.get(1);
        assertEquals(12, science.getSubjectId());
        assertEquals("u12", science.getThumbnail());
        ArrayList<Video> videos = new VideoDao().getSubjectVideos(science);
        assertEquals(2, videos.size());
        assertEquals(1202, videos.get(1).getVideoId());
        assertEquals(12, videos.get(1).getSubjectId());
        assertEquals("v2", videos.get(1).getThumbnail());
        assertEquals("Basic Science", videos.get(1).getSubjectName());
    }
}
