/*
 * Maps the stored user JSON to a User, and keeps the raw user record and a separate numeric status
 * id in local storage under "user" and "status". fetchUserID combines the two, preferring the
 * status id.
 */
package com.obvovik.basic.Domain;

import com.obvovik.basic.model.User;
import com.obvovik.basic.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDao{

    Storage storage = new Storage();

    public User getUserFromJSON(JSONObject user) throws JSONException {
        User mUser;
            // Every field below is required; a missing one throws JSONException before any User is
            // returned.
            int id = user.getInt("generalmanageridx");
            mUser = new User(id);
            mUser.setEmail(user.getString("emailx"));
            mUser.setFirstname(user.getString("firstnamex"));
            mUser.setLastname(user.getString("lastnamex"));
            mUser.setMobile(user.getString("mobilex"));
            mUser.setPaymentStatus(user.getInt("paymentstatus"));
            mUser.setSchooluniqueId(user.getString("schooluniqueidx"));
            mUser.setSchoolSubdomain(user.getString("subdomain"));
            mUser.setSchoolDeploymentid(user.getString("deploymentidx"));

            // Flags are checked in this order and the first one equal to 1 wins, so a record
            // marked both educator and parent becomes EDUCATOR; with none set, the type stays as
            // the User constructor left it.
            if(user.getInt("educator")==1){
                mUser.setUserType(User.EDUCATOR);
            }else if(user.getInt("administrator")==1){
                mUser.setUserType(User.ADMINISTRATOR);
            }else if(user.getInt("parent")==1){
                mUser.setUserType(User.PARENT);
            }else if(user.getInt("student")==1){
                mUser.setUserType(User.STUDENT);
            }


        return mUser;
    }

    /**
     * Stores user.toString(), which getUser can read back only if that text is JSON using these
     * same field names.
     */
    public boolean saveUser(User user){
        return storage.save("user",user.toString());
    }

    public boolean saveUser(String json){
        return storage.save("user",json);
    }

    public User getUser() throws JSONException {
        String json = storage.fetch("user");
        return getUserFromJSON(new JSONObject(json));
    }

    public void saveID(String id){
        storage.save("status",id);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored status is not a decimal
     * integer.
     */
    public int fetchID(){
        return Integer.parseInt(storage.fetch("status"));
    }

    public int fetchUserID(){
        int id = fetchID();
        // A status id of 0 falls back to the id in the stored user record; if that record fails to
        // parse, 0 is returned.
        if(id==0){
            try {
                User user = getUser();
                id = user.getUserId();
            } catch (JSONException e) {

            }
        }
        return id;
    }


}
