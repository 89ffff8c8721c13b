/*
 * Collects a phone number, checks it on the device, then starts a network activation task and
 * opens registration when that task reports success. This activity is passed to ProcessActivations
 * as its Interactor.call listener, so onShow and onEnd drive the progress dialog and onSuccess or
 * onError decide what follows. The number is saved under PHONE as soon as the task starts, before
 * its result is known.
 */
package com.obvovik.basic;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvovik.basic.callback.Form;
import com.obvovik.basic.callback.Interactor;
import com.obvovik.basic.network.ProcessActivations;
import com.obvovik.basic.storage.Storage;

public class Activation extends AppCompatActivity implements Form, Interactor.call{
    EditText phoneField;
    ProgressDialog mDialog;
    String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        setViewWidgets();

    }

    @Override
    public void setViewWidgets() {
        phoneField = (EditText)findViewById(R.id.phn);
        mDialog = new ProgressDialog(this);
    }

    @Override
    public void validateForm() {
        phone = phoneField.getText().toString();
        // Any text of seven or more characters passes, digits or not; for example "12345" shows
        // the toast and nothing is sent.
        if (!phone.isEmpty() && phone.length() >= 7)
            processForm();
        else
            Toast.makeText(this, "Enter valid phone number", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void processForm() {
        // The task is started before the number is stored, and both happen on every valid tap, so
        // repeated taps start repeated activations.
        new ProcessActivations(Activation.this, phone, this).execute();
        Storage store = new Storage();
        store.save("PHONE",phone);
    }

    /**
     * Takes a View so it can serve as a click handler; it only runs validateForm.
     */
    public void next(View view){
        validateForm();
    }

    @Override
    public void onShow() {
        mDialog.setTitle("Campusly");
        mDialog.setMessage("Activating your number...");
        mDialog.show();
    }

    @Override
    public void onEnd() {
        mDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        // Registration opens on top without finishing this screen, so back returns to the phone
        // entry.
        startActivity(new Intent(this, Register.class));

    }

    @Override
    public void onError() {
        Toast.makeText(this, "Error activating your number,please try again",Toast.LENGTH_LONG).show();
    }


}
