/*
 * Activates the account by comparing an entered code with the PassCode field of the saved
 * "userData" JSON. The stored code is reloaded on every resume and again just before comparing. On
 * a match Storage.activate() runs and the dashboard opens; otherwise a toast asks the user to
 * retry.
 */
package com.obvovik.basic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvovik.basic.callback.Form;
import com.obvovik.basic.storage.Storage;

import org.json.JSONObject;

public class Register extends AppCompatActivity implements Form {
    EditText codeText;
    Button activateBtn;
    String code,authcode;
    ProgressDialog mDialog;
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setViewWidgets();
    }

    @Override
    public void setViewWidgets(){
        codeText = (EditText) findViewById(R.id.code);
        pb=(ProgressBar)findViewById(R.id.pb);
        activateBtn = (Button) findViewById(R.id.activate);
        mDialog = new ProgressDialog(this);

        activateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateCode(v);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        fetchActivationCode();
    }

    /**
     * If userData is missing or not valid JSON, the exception is logged and authcode keeps its
     * last value, which is null if it was never loaded.
     */
    private void fetchActivationCode() {
        try {
            Storage storage = new Storage();
            String userdata = storage.fetch("userData");

            JSONObject jsonObject = new JSONObject(userdata);

            authcode = jsonObject.getString("PassCode");

        } catch (Exception e) {
            Log.e("error",e.getLocalizedMessage());
        }
    }

    public void activateCode(View v){
        validateForm();
    }

    @Override
    public void validateForm(){
        code = codeText.getText().toString().trim();
        // Any trimmed input shorter than three characters, including empty input, is rejected
        // before comparison.
        if(code.isEmpty() || code.length()<3){
            Toast.makeText(this, "Enter valid code", Toast.LENGTH_SHORT).show();
        }else{
            processForm();
        }
    }

    @Override
    public void processForm(){
        mDialog.setTitle("Activating your account...");
        mDialog.show();
        // Reloading here makes the comparison use the stored code as it is now, not as it was on
        // resume.
        fetchActivationCode();

        // equals returns false when authcode is null, so activation fails if the code was never
        // loaded.
        if(code.equals(authcode)){
            Storage.activate();
            Intent intent = new Intent(this,Dashboard.class);
            startActivity(intent);
        }else{
            Toast.makeText(this, "Invalid activation code,please try again", Toast.LENGTH_SHORT).show();
        }

        // The dialog is shown and dismissed within this one synchronous call on the main thread.
        mDialog.dismiss();
    }
}
