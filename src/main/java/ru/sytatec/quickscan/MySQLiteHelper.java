package ru.sytatec.quickscan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table, mainTable, in database quickscanNew. Every column except id is TEXT.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1; // версия базы данных
    private static final String DATABASE_NAME = "quickscanNew"; // имя базы данных
    private static final String TABLE_BOOKS = "mainTable"; // имя таблицы
    private static final String KEY_ID = "id"; // это поля таблицы
    private static final String _goodsName_ = "goodsName";
    private static final String _ucGoodsName_ = "ucGoodsName";
    private static final String _article_ = "article";
    private static final String _size_ = "size";
    private static final String _weightSign_ = "weightSign";
    private static final String _packaging_ = "packaging";
    private static final String _barcode_ = "barcode";
    private static final String _inFact_ = "inFact";
    private static final String _dataBase1C_ = "dataBase1C";
    private static final String _markInFact_ = "markInFact";
    /**
     * The table is created with the column markDataBase1C. SQLite column names are
     * case-insensitive, so this constant still refers to it.
     */
    private static final String _markdataBase1C_ = "markdataBase1C";


    // конструктор класса для работы с БД
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // создаем таблицу
    @Override
    public void onCreate(SQLiteDatabase db) {
        // needToCreate becomes true only when a database by this name opens and reports a version
        // above zero. An SQLiteException leaves it false, so the table is created.
        boolean needToCreate = false;
        try {
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
            needToCreate = (checkDB.getVersion() > 0)? true:false;
            checkDB.close();
        } catch (SQLiteException e) {
            // Database doesn't exist yet.
        }
        if (!needToCreate) {
            String CREATE_FreaksTable = "CREATE TABLE " + TABLE_BOOKS + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + _barcode_ + " TEXT, " + _goodsName_ + " TEXT, " + _article_ + " TEXT, " + _size_ + " TEXT, "
                    + _packaging_ + " TEXT, " +_weightSign_+" TEXT," +_inFact_ +" TEXT," +_dataBase1C_ +" TEXT, "
                    +_markInFact_+" TEXT,markDataBase1C TEXT,"+_ucGoodsName_+" TEXT)";
            db.execSQL(CREATE_FreaksTable);
        } // конец if
    } // конец метода onCreate

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // удаляем старую таблицу и создаём новую
        db.execSQL("DROP TABLE IF EXISTS " + "books");
        // создаём таблицу заново
        onCreate(db);
    }

    /**
     * The caller supplies the id. If it clashes with an existing row, insert returns -1, and that
     * result is not checked.
     */
    public void addRecord (Integer id, String barcode, String goodsName, String article, String size, String weightSign, String packaging, String inFact, String dataBase1C,
                           String markInFact, String markdataBase1C){
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID,""+id);
        values.put(_barcode_, barcode);
        values.put(_goodsName_,goodsName);
        values.put(_article_,article);
        values.put(_weightSign_,weightSign);
        values.put(_packaging_,packaging);
        values.put(_size_, size);
        values.put(_inFact_,inFact);
        values.put(_dataBase1C_, dataBase1C);
        values.put(_weightSign_,weightSign);
        values.put(_markInFact_,markInFact);
        values.put(_markdataBase1C_,markdataBase1C);
        // Builds the search key from the upper-cased name, barcode, upper-cased article and size.
        // For example, "Milk", "4601", "ab1", "M" gives "MILK4601AB1M". goodsName and article must
        // not be null.
        values.put(_ucGoodsName_,goodsName.toUpperCase()+barcode +article.toUpperCase()+size);
        database.insert(TABLE_BOOKS, null, values);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getAllData (){ // получение всех данных из таблицы mainTable
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOKS, null);
        return cursor;
    }
    public void deleteAllData (){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOOKS,null,null);
    }
    public void deleteOneRecord (int id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_BOOKS,KEY_ID+"="+id,null);
    }
    public int UpdateRecordOneItem (int id, String newInFact){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues newRec = new ContentValues();
        newRec.put(_inFact_,newInFact);
        return db.update(TABLE_BOOKS,newRec,KEY_ID+"="+id,null);
    }
    public Cursor getDataByBarcode (String barcode){
        SQLiteDatabase db = this.getReadableDatabase();
        // Exact match, with the barcode passed as a bound parameter.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOKS + " where " +_barcode_ +"=?",new String[]{String.valueOf(barcode)});
        return cursor;
    }
    public Cursor getDataByBarcodeQR (String markQRLong){
        SQLiteDatabase db = this.getReadableDatabase();
        // Substring match. A % or _ in the input acts as a wildcard.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOKS + " where markDataBase1C LIKE ?",new String[]{"%"+markQRLong+"%"});
        return cursor;
    }
    public Cursor getDataById (int id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOKS + " where " + KEY_ID + "=" +id,null);
        return cursor;
    }
    public Cursor getDataByStringSearch (String string){
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches against the upper-cased key. SQLite LIKE ignores case only for ASCII letters, so
        // Cyrillic search text has to be upper-cased by the caller.
        Cursor cursor = db.rawQuery("SELECT  * FROM  mainTable where "+_ucGoodsName_+" LIKE ?",new String[]{"%"+string+"%"});
        return cursor;
    }
    public Cursor getDataByBarcodePart (String barcode){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BOOKS + " where " + _barcode_ + " LIKE ?",new String[]{"%"+barcode+"%"});
        return cursor;
    }
    public Cursor getMaxRow(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Always one row. MAX is NULL when the table is empty.
        Cursor cursor = db.rawQuery("SELECT  MAX("+KEY_ID+")  FROM "+TABLE_BOOKS,null);
        return cursor;
    }
    /**
     * inCase is written into the inFact column. TEXT affinity stores it as text.
     */
    public int UpdateRecordOneItemMark (int id, String newInFact, int inCase){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues newRec = new ContentValues();
        newRec.put(_markInFact_,newInFact);
        newRec.put(_inFact_,inCase);
        return db.update(TABLE_BOOKS,newRec,KEY_ID+"="+id,null);
    }
    public int UpdateAllDataOfRecord (int id, String inFact, String goodsName, String markInFact, String size){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues newRec = new ContentValues();
        newRec.put(_goodsName_,goodsName);
        newRec.put(_markInFact_,markInFact);
        newRec.put(_size_,size);
        newRec.put(_inFact_,inFact);
        return db.update(TABLE_BOOKS,newRec,KEY_ID+"="+id,null);
    }

}
