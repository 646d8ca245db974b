/*
 * Lets the user edit the scanner's settings, which are held as static fields of MainActivityScan
 * and kept in the SharedPreferences file named by PROGRAMM_SETTINGS. onCreate copies the static
 * values into the text fields, check boxes and radio buttons. The back image and the system back
 * key both write every widget's value to the preferences and to the same static fields, then start
 * MainActivityScan. Flags are kept as the strings Yes and No in both places.
 */
package ru.sytatec.quickscan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import static ru.sytatec.quickscan.MainActivityScan.*;

public class MainSettings extends AppCompatActivity {
    private EditText weigthSymbols;
    private EditText nameBarcodeVar;
    private EditText broadCastIntentAction;
    private Bitmap mBitmap;
    private ImageView backButton;
    public SharedPreferences inventorySettings;
    private CheckBox checkBoxNewProduct;
    private CheckBox checkBoxLimitQuantity;
    private RadioButton readQRNow;
    private RadioButton readQRLater;
    private RadioButton modeMark;
    private RadioButton modeInventory;
    private TextView ip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_settings_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        weigthSymbols = findViewById(R.id.prefweigthProduct);
        nameBarcodeVar = findViewById(R.id.nameBarcodeVar);
        broadCastIntentAction = findViewById(R.id.broadCastIntentAction);
        // The text fields start from the in-memory static values, not from defaults in the layout.
        weigthSymbols.setText(WEIGTH_SIGN);
        nameBarcodeVar.setText(NAMEBARCODEVAR);
        broadCastIntentAction.setText(BROADCASTINTENTACTION);
        checkBoxLimitQuantity = findViewById(R.id.checkLimitQuantity);
        checkBoxNewProduct = findViewById(R.id.checkBoxNewProduct);
        readQRNow = findViewById(R.id.readQRNow);
        readQRLater = findViewById(R.id.readQRLater);
        modeMark = findViewById(R.id.mode_mark);
        modeInventory = findViewById(R.id.mode_inventory);
        ip = findViewById(R.id.IPAdress);
        // Appends to the label text from the layout: if the label reads IP, it becomes
        // IP:192.168.1.5.
        ip.setText(ip.getText()+":"+wiFiIPData);
        // A flag counts as on whenever its string lacks No, so Yes or any other value checks the
        // box. A string containing No leaves the box as the layout set it.
        if (!CHECKBOXNEWPRODUCT.contains("No")){
            checkBoxNewProduct.setChecked(true);
        }
        if (!CHECKBOXLIMITQUANTITY.contains("No")){
            checkBoxLimitQuantity.setChecked(true);
        }
        // Both buttons of each pair are set explicitly, so the result does not depend on whether
        // the layout groups them.
        if (!READQRNOW.contains("No")){
            readQRNow.setChecked(true);
            readQRLater.setChecked(false);
        }else {
            readQRNow.setChecked(false);
            readQRLater.setChecked(true);
        }
        if (!MARKMODE.contains("No")){
            modeMark.setChecked(true);
            modeInventory.setChecked(false);
        }else {
            modeMark.setChecked(false);
            modeInventory.setChecked(true);
        }
        backButton = findViewById(R.id.imageButtonSettings);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save runs only when checksaveAllData returns true; on false the tap does
                // nothing and the screen stays open.
                if (checksaveAllData()){
                    Intent intent = new Intent(MainSettings.this, MainActivityScan.class);
                    // Each value is written to the preferences and to its matching static field
                    // together, so the running app and the next launch see the same settings.
                    inventorySettings = getSharedPreferences(PROGRAMM_SETTINGS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = inventorySettings.edit();
                    editor.putString(PROGRAMM_SETTINGS_WEIGTH_SIGN,weigthSymbols.getText().toString());
                    WEIGTH_SIGN = weigthSymbols.getText().toString();
                    editor.putString(PROGRAMM_SETTINGS_BROADCASTINTENTACTION,broadCastIntentAction.getText().toString());
                    BROADCASTINTENTACTION = broadCastIntentAction.getText().toString();
                    editor.putString(PROGRAMM_SETTINGS_NAMEBARCODEVAR,nameBarcodeVar.getText().toString());
                    NAMEBARCODEVAR = nameBarcodeVar.getText().toString();
                    // Each check box and radio button is stored as Yes or No, the same strings
                    // onCreate tests with contains.
                    if (checkBoxNewProduct.isChecked()){
                        editor.putString(PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT, "Yes");
                        CHECKBOXNEWPRODUCT = "Yes";
                    }else {
                        editor.putString(PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT, "No");
                        CHECKBOXNEWPRODUCT = "No";
                    }
                    if (checkBoxLimitQuantity.isChecked()){
                        editor.putString(PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY, "Yes");
                        CHECKBOXLIMITQUANTITY = "Yes";
                    }else {
                        editor.putString(PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY, "No");
                        CHECKBOXLIMITQUANTITY = "No";
                    }
                    if (readQRNow.isChecked()){
                        editor.putString(PROGRAMM_SETTINGS_READQRNOW,"Yes");
                        READQRNOW = "Yes";
                    }else {
                        editor.putString(PROGRAMM_SETTINGS_READQRNOW, "No");
                        READQRNOW = "No";
                    }
                    if (modeMark.isChecked()){
                        editor.putString(PROGRAMM_SETTINGS_MARKMODE,"Yes");
                        MARKMODE = "Yes";
                    }else {
                        MARKMODE = "No";
                        editor.putString(PROGRAMM_SETTINGS_MARKMODE, "No");
                    }
                    // commit writes synchronously, so the preferences are stored before
                    // MainActivityScan is started; finish then closes this screen.
                    editor.commit();
                    startActivity(intent);
                    finish();
                };
            }
        });

        weigthSymbols.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Warns only when exactly one character is entered; an empty field or two or more
                // characters pass without a message. The check runs when the field is clicked, not
                // when its text changes, and it does not block saving.
                if (weigthSymbols.getText().length()<2 && weigthSymbols.getText().length()>0)
                    Toast.makeText(MainSettings.this, getResources().getString(R.string.wrongWeigthSymbols), Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed(){
        // Repeats the back-image save step by step but without the checksaveAllData test, so
        // pressing back always saves.
        Intent intent = new Intent(this, MainActivityScan.class);
        inventorySettings = getSharedPreferences(PROGRAMM_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = inventorySettings.edit();
        editor.putString(PROGRAMM_SETTINGS_WEIGTH_SIGN,weigthSymbols.getText().toString());
        WEIGTH_SIGN = weigthSymbols.getText().toString();
        editor.putString(PROGRAMM_SETTINGS_BROADCASTINTENTACTION,broadCastIntentAction.getText().toString());
        BROADCASTINTENTACTION = broadCastIntentAction.getText().toString();
        editor.putString(PROGRAMM_SETTINGS_NAMEBARCODEVAR,nameBarcodeVar.getText().toString());
        NAMEBARCODEVAR = nameBarcodeVar.getText().toString();
        if (checkBoxNewProduct.isChecked()){
            editor.putString(PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT, "Yes");
            CHECKBOXNEWPRODUCT = "Yes";
        }else {
            editor.putString(PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT, "No");
            CHECKBOXNEWPRODUCT = "No";
        }
        if (checkBoxLimitQuantity.isChecked()){
            editor.putString(PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY, "Yes");
            CHECKBOXLIMITQUANTITY = "Yes";
        }else {
            editor.putString(PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY, "No");
            CHECKBOXLIMITQUANTITY = "No";
        }
        if (readQRNow.isChecked()){
            editor.putString(PROGRAMM_SETTINGS_READQRNOW,"Yes");
            READQRNOW = "Yes";
        }else {
            editor.putString(PROGRAMM_SETTINGS_READQRNOW, "No");
            READQRNOW = "No";
        }
        if (modeMark.isChecked()){
            editor.putString(PROGRAMM_SETTINGS_MARKMODE,"Yes");
            MARKMODE = "Yes";
        }else {
            MARKMODE = "No";
            editor.putString(PROGRAMM_SETTINGS_MARKMODE, "No");
        }
        // The settings are committed and MainActivityScan is started before super.onBackPressed
        // closes this screen.
        editor.commit();
        startActivity(intent);

        super.onBackPressed();
    }
    private boolean checksaveAllData(){
        return true;

    }
}
