/*
 * Shows and edits one scanned record, chosen by MainActivityScan.idRecord, whose cursor columns
 * fill the fields in onCreate. OK_productCardF saves edits through UpdateAllDataOfRecord.
 * confirmAction puts three destructive actions behind a Yes/No dialog: dropping the last mark,
 * clearing all marks (both written with UpdateRecordOneItemMark) or deleting the record. The
 * quantity text and the mark text are fields shared by the load, the dialog and the save. The
 * photo button hands over to ViewPhoto, which finds the photo through the static fileName, and the
 * other exits start MainActivityScan.
 */
package ru.sytatec.quickscan;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public class ProductCard extends AppCompatActivity {

    public MySQLiteHelper db;
    /**
     * Static, so it refers to the view of the most recently created card.
     */
    public static EditText nameProduct;
    public TextView barcode;

    public TextView vendor_code;
    /**
     * Static vendor code of the loaded record (column 3). ViewPhoto builds the photo path from it,
     * so onCreate must set it before the photo button starts ViewPhoto.
     */
    public static String fileName;

    public EditText size;
    public EditText sizeTitle;

    public EditText Quantity;
    public EditText QuantityTitle;
    public TextView dbQuantity;

    /**
     * Concatenated mark text of the record (column 9). confirmAction trims it from the end or
     * empties it.
     */
    public String markData = "";
    /**
     * Quantity as text: loaded from column 7, replaced by the field's text on OK, and recomputed
     * in confirmAction.
     */
    public String stringQuantity = "";

    public File photoFile;
    /**
     * Collects this card's action tokens as plain text. OK_productCardF looks for
     * "remove_productCard" here.
     */
    public String useractions = "";
    public Boolean confirmation = false;
    /**
     * These snapshots are taken by the OK listener just before OK_productCardF reads them.
     */
    public String stringSize;
    public String stringnameProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_card);
        ProductCard.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // создаем или подключаем базу данных если существует
        if (db == null) {
            db = new MySQLiteHelper(this);
        }


        nameProduct = findViewById(R.id.nameProduct);
        barcode = findViewById(R.id.barcode);


        vendor_code = findViewById(R.id.vendor_code);

        size = findViewById(R.id.size);
        sizeTitle = findViewById(R.id.sizeTitle);
        sizeTitle.setEnabled(false);
        dbQuantity = findViewById(R.id.dbQuantity);
        Quantity = findViewById(R.id.Quantity);
        QuantityTitle = findViewById(R.id.QuantityTitle);
        QuantityTitle.setEnabled(false);

        Button removePastMarkData = findViewById(R.id.removePastMarkData);
        Button removeAllMarkData = findViewById(R.id.removeAllMarkData);


        // кнопки
        Button OK_productCard = findViewById(R.id.OK_productCard);
        Button CancelProductCard = findViewById(R.id.CancelProductCard);
        Button remove_productCard = findViewById(R.id.remove_productCard);
        Button photoProductCard = findViewById(R.id.photoProductCard);


        // Each row the cursor returns overwrites the fields, so with several rows the last one
        // wins. With none, the layout defaults stay and fileName keeps its earlier value.
        Cursor res = db.getDataById(MainActivityScan.idRecord);
        if (res.getCount() > 0) {
            for (int i = 0; i < res.getCount(); i++) {
                res.moveToNext();
                barcode.setText(res.getString(1));
                nameProduct.setText(res.getString(2));
                vendor_code.setText(res.getString(3));
                fileName = res.getString(3);
                size.setText(res.getString(4));
                dbQuantity.setText(res.getString(8));
                Quantity.setText(res.getString(7));
                stringQuantity = res.getString(7);
                markData = res.getString(9);
           }
        }
        res.close();

        removePastMarkData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing changes here; the change waits for Yes in the dialog.
                confirmAction("removePastMarkData");

            }
        });

        removeAllMarkData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAction("removeAllMarkData");
            }
        });



        OK_productCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read here, not in OK_productCardF, so that method saves exactly
                // what was on screen when OK was pressed.
                stringSize = size.getText().toString();
                stringQuantity = Quantity.getText().toString();
                stringnameProduct = nameProduct.getText().toString();
                OK_productCardF();
            }
        });

        photoProductCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPhoto restarts ProductCard when it is destroyed, and the new card reloads
                // the record, so edits not yet saved with OK are dropped.
                Intent intent = new Intent(ProductCard.this, ViewPhoto.class);
                startActivity(intent);
                finish();
            }
        });

        remove_productCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmAction("remove_productCard");
            }
        });

        CancelProductCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelProductCard();
            }
        });

        nameProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is appended on every click, so tokens can repeat. Only OK_productCardF
                // inspects this string, and only for the removal token.
                useractions += "changeNameProduct";

            }
        });

        size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useractions += "changeSizeProduct";

            }
        });

        Quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useractions += "changeQuantityProduct";

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Requires stringSize, stringQuantity and stringnameProduct to be set, as the OK listener
     * does. It is skipped entirely once this card has deleted its record, so a deleted row is not
     * written back.
     */
    public void OK_productCardF() {
        if (!useractions.contains("remove_productCard")){
                // Only one leading zero is dropped: "05" becomes "5" and "007" becomes "07", while
                // "0" and "" stay as they are.
                String firstSymbol = stringQuantity.isEmpty() ? "" : stringQuantity.substring(0, 1);
                if (firstSymbol.equals("0") && stringQuantity.length() > 1) {
                    stringQuantity = stringQuantity.substring(1, stringQuantity.length());
                }


            db.UpdateAllDataOfRecord(MainActivityScan.idRecord, stringQuantity, stringnameProduct, markData, stringSize);

            Intent scanIntent = new Intent(this, MainActivityScan.class);
                    // The saved quantity goes back to the scan screen as an extra.
                    scanIntent.putExtra("stringQuantityProductCard", stringQuantity);
            startActivity(scanIntent);
            finish();

        }

    }


    /**
     * Leaves without writing anything, so the record keeps its stored values.
     */
    public void CancelProductCard() {
        Intent scanIntent = new Intent(this, MainActivityScan.class);
        startActivity(scanIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this card after the scan screen is started.
        Intent scanIntent = new Intent(this, MainActivityScan.class);
        startActivity(scanIntent);
        super.onBackPressed();
    }

    /**
     * Shows the dialog and returns false at once. The chosen action runs only in the Yes handler;
     * No just closes the dialog.
     */
    public boolean confirmAction(final String userAction) {
        Boolean result = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(getResources().getText(R.string.Confirm))
                .setMessage(getResources().getText(R.string.Areyousure))

                        // обработчик нажатия Yes
                .setPositiveButton(getResources().getText(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // количество без ведущего нуля; an empty or non-numeric stored quantity counts as 0
                        if (stringQuantity == null || !stringQuantity.matches("-?\\d+")) stringQuantity = "0";
                        // Works on a copy, so stringQuantity keeps its form unless a branch below
                        // replaces it; for example "03" gives currentQuantity "3".
                        String currentQuantity = stringQuantity;
                        String firstSymbol = currentQuantity.substring(0, 1);
                        if (firstSymbol.equals("0") && currentQuantity.length() > 1) {
                            currentQuantity = currentQuantity.substring(1, currentQuantity.length());
                        }

                        if (userAction.equals("removePastMarkData")) {
                            useractions += "removePastMarkData";
                            // Over 33 chars, the last 32 are cut and the count drops by one if
                            // positive: 66 chars with quantity "2" gives 34 chars and "1". At 31
                            // to 33 chars a positive count becomes "0". The marks are then
                            // emptied, and at 30 chars or fewer the count is untouched.
                            if (markData.length() > 33) {
                                markData = markData.substring(0, markData.length() - 32);
                                if (Integer.parseInt(currentQuantity) > 0) {
                                    stringQuantity = "" + (Integer.parseInt(currentQuantity) - 1);
                                }
                            } else {
                                if (markData.length() > 30) {
                                    if (Integer.parseInt(currentQuantity) > 0) {
                                        stringQuantity = "0";
                                    }
                                }
                                markData = "";
                            }

                        }
                        if (userAction.equals("removeAllMarkData")) {
                            useractions += "removeAllMarkData";
                            // The count is reset only when there were more than 30 characters of
                            // marks. Shorter mark text is cleared and the count is left as is.
                            if (markData.length() > 30) {
                                stringQuantity = "0";
                            }
                            markData = "";
                        }


                        confirmation = true;
                            dialog.dismiss();
                        // only the product removal deletes the record; the mark actions store the new marks and quantity
                        if (userAction.equals("remove_productCard")) {
                            useractions += "remove_productCard";
                            db.deleteOneRecord(MainActivityScan.idRecord);
                            // Moves the shared index down by one after the row is gone.
                            MainActivityScan.idRecord--;
                        } else {
                            // stringQuantity was forced to match -?\d+ above, so this parse
                            // succeeds for any value within int range.
                            db.UpdateRecordOneItemMark(MainActivityScan.idRecord, markData, Integer.parseInt(stringQuantity));
                        }
                            Intent scanIntent = new Intent(ProductCard.this, MainActivityScan.class);
                            startActivity(scanIntent);
                        // Runs for every Yes, so any confirmed action ends the card and leaves
                        // only the new scan screen.
                        finish();

                    }
                })
                // обработчик нажатия No
                .setNegativeButton(getResources().getText(R.string.No), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        confirmation = false;
                        dialog.dismiss();
                    }
                });
        // создаем
        AlertDialog alert = builder.create();
        // отображаем
        alert.show();
        return result;
    }

}
