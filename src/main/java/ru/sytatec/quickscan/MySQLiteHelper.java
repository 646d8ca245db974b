/*
 * Holds the app's SQLite database of goods, one row per item in mainTable, and the queries run on
 * it. Rows are inserted with addRecord. They are read back through cursors by barcode, id, QR mark
 * or free-text search, and changed in place by id through the update methods. Each call gets the
 * database from SQLiteOpenHelper, and returned cursors stay open for the caller to read and close.
 */
package ru.sytatec.quickscan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with the
     * older value.
     */
    private static final int DATABASE_VERSION = 1; // версия базы данных
    private static final String DATABASE_NAME = "quickscanNew"; // имя базы данных
    private static final String TABLE_MAIN = "mainTable"; // имя таблицы
    private static final String KEY_ID = "id"; // это поля таблицы
    private static final String KEY_GOODS_NAME = "goodsName";
    /**
     * Holds the upper-cased name, the barcode, the upper-cased article and the size joined
     * together; free-text search matches against it.
     */
    private static final String KEY_UC_GOODS_NAME = "ucGoodsName";
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_SIZE = "size";
    private static final String KEY_WEIGHT_SIGN = "weightSign";
    private static final String KEY_PACKAGING = "packaging";
    private static final String KEY_BARCODE = "barcode";
    private static final String KEY_IN_FACT = "inFact";
    private static final String KEY_DATABASE_1C = "dataBase1C";
    private static final String KEY_MARK_IN_FACT = "markInFact";
    /**
     * Differs from the created column markDataBase1C only in case; SQLite column names ignore
     * case, so both spellings reach the same column.
     */
    private static final String KEY_MARK_DATABASE_1C = "markdataBase1C";


    // конструктор класса для работы с БД
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // создаем таблицу
    @Override
    public void onCreate(SQLiteDatabase db) {
        // databaseExists becomes true only when a database by this name opens and reports a version
        // above zero. An SQLiteException leaves it false, so the table is created.
        boolean databaseExists = false;
        try {
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
            databaseExists = checkDB.getVersion() > 0;
            checkDB.close();
        } catch (SQLiteException e) {
            // Database doesn't exist yet.
        }
        if (!databaseExists) {
            // Every data column is TEXT, including counts such as inFact; only id is an
            // auto-increment integer key.
            String CREATE_MAIN_TABLE = "CREATE TABLE " + TABLE_MAIN + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_BARCODE + " TEXT, " + KEY_GOODS_NAME + " TEXT, " + KEY_ARTICLE + " TEXT, " + KEY_SIZE + " TEXT, "
                    + KEY_PACKAGING + " TEXT, " +KEY_WEIGHT_SIGN+" TEXT," +KEY_IN_FACT +" TEXT," +KEY_DATABASE_1C +" TEXT, "
                    +KEY_MARK_IN_FACT+" TEXT,markDataBase1C TEXT,"+KEY_UC_GOODS_NAME+" TEXT)";
            db.execSQL(CREATE_MAIN_TABLE);
        } // конец if
    } // конец метода onCreate

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // удаляем старую таблицу и создаём новую
        db.execSQL("DROP TABLE IF EXISTS " + "books");
        // создаём таблицу заново
        onCreate(db);
    }

    public void addRecord (Integer id, String barcode, String goodsName, String article, String size, String weightSign, String packaging, String inFact, String dataBase1C,
                           String markInFact, String markdataBase1C){
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id is passed as text, and the INTEGER PRIMARY KEY column turns integer-looking text
        // into an integer, so the caller's id becomes the row key instead of one that SQLite
        // assigns.
        values.put(KEY_ID,""+id);
        values.put(KEY_BARCODE, barcode);
        values.put(KEY_GOODS_NAME,goodsName);
        values.put(KEY_ARTICLE,article);
        values.put(KEY_WEIGHT_SIGN,weightSign);
        values.put(KEY_PACKAGING,packaging);
        values.put(KEY_SIZE, size);
        values.put(KEY_IN_FACT,inFact);
        values.put(KEY_DATABASE_1C, dataBase1C);
        values.put(KEY_WEIGHT_SIGN,weightSign);
        values.put(KEY_MARK_IN_FACT,markInFact);
        values.put(KEY_MARK_DATABASE_1C,markdataBase1C);
        // Example: goods Tea, barcode 4601, article ab1 and size M give TEA4601AB1M.
        values.put(KEY_UC_GOODS_NAME,goodsName.toUpperCase()+barcode +article.toUpperCase()+size);
        database.insert(TABLE_MAIN, null, values);
    }

    public Cursor getAllData (){ // получение всех данных из таблицы mainTable
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN, null);
        return cursor;
    }
    public void deleteAllData (){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row but keeps the table and its AUTOINCREMENT counter.
        db.delete(TABLE_MAIN,null,null);
    }
    public void deleteOneRecord (int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is joined into the SQL text directly; being an int, it can add only digits and a
        // sign.
        db.delete(TABLE_MAIN,KEY_ID+"="+id,null);
    }
    public int UpdateRecordOneItem (int id, String newInFact){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues newRec = new ContentValues();
        newRec.put(KEY_IN_FACT,newInFact);
        // Returns the number of rows changed: 1 when a row has this id, 0 otherwise, since id is
        // the primary key.
        return db.update(TABLE_MAIN,newRec,KEY_ID+"="+id,null);
    }
    public Cursor getDataByBarcode (String barcode){
        SQLiteDatabase db = this.getReadableDatabase();
        // An exact match through a bound argument, so the barcode is never read as SQL.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN + " where " +KEY_BARCODE +"=?",new String[]{barcode});
        return cursor;
    }
    public Cursor getDataByBarcodeQR (String markQRLong){
        SQLiteDatabase db = this.getReadableDatabase();
        // Wraps the text in % so that any stored mark containing it matches; a % or _ inside the
        // argument also acts as a wildcard.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN + " where markDataBase1C LIKE ?",new String[]{"%"+markQRLong+"%"});
        return cursor;
    }
    public Cursor getDataById (int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN + " where " + KEY_ID + "=" +id,null);
        return cursor;
    }
    public Cursor getDataByStringSearch (String string){
        SQLiteDatabase db = this.getReadableDatabase();
        // The pattern matches anywhere in ucGoodsName, so part of a name, barcode, article or size
        // finds the row; SQLite LIKE ignores ASCII letter case by default.
        Cursor cursor = db.rawQuery("SELECT  * FROM  mainTable where "+KEY_UC_GOODS_NAME+" LIKE ?",new String[]{"%"+string+"%"});
        return cursor;
    }
    public Cursor getDataByBarcodePart (String barcode){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_MAIN + " where " + KEY_BARCODE + " LIKE ?",new String[]{"%"+barcode+"%"});
        return cursor;
    }
    public Cursor getMaxRow(){
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor has one row with one column; on an empty table that value is NULL.
        Cursor cursor = db.rawQuery("SELECT  MAX("+KEY_ID+")  FROM "+TABLE_MAIN,null);
        return cursor;
    }
    /**
     * The int inFact goes into the TEXT column inFact, whose affinity stores it as text.
     */
    public int UpdateRecordOneItemMark (int id, String markInFact, int inFact){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues newRec = new ContentValues();
        newRec.put(KEY_MARK_IN_FACT,markInFact);
        newRec.put(KEY_IN_FACT,inFact);
        return db.update(TABLE_MAIN,newRec,KEY_ID+"="+id,null);
    }
    /**
     * Rewrites the name, mark, size and count in one update; barcode, article and the search
     * column ucGoodsName are left as they were.
     */
    public int UpdateAllDataOfRecord (int id, String inFact, String goodsName, String markInFact, String size){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues newRec = new ContentValues();
        newRec.put(KEY_GOODS_NAME,goodsName);
        newRec.put(KEY_MARK_IN_FACT,markInFact);
        newRec.put(KEY_SIZE,size);
        newRec.put(KEY_IN_FACT,inFact);
        return db.update(TABLE_MAIN,newRec,KEY_ID+"="+id,null);
    }

}
