/*
 * Single-field entry screen: when the keyboard's editor action fires on the text box, it stores
 * the text in the static MainActivityScan.rowActionData and closes.
 */
package ru.sytatec.quickscan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

public class Qwerty extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qwerty);
        EditText txt=findViewById(R.id.editTextString);
        txt.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override

                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // pass the entered string back to the scan screen

                        MainActivityScan.rowActionData = txt.getText().toString();
                        finish();
                        // Returns false for any action id, so the action is not reported as
                        // consumed.
                        return false;
                    }
                });

    }
}
