/*
 * Runs the main inventory-counting screen. It loads a product table from a SQLite helper into a
 * scrollable TableLayout and takes barcodes either typed into a hidden 1x1 EditText in the toolbar
 * or delivered as a broadcast extra. Each scan goes through checkBarcode and then barcodeHandling,
 * which picks a branch by code length, mark mode, QR mode and weight prefix, updates the database
 * and highlights the row through makeFocusRow. Settings are copied from SharedPreferences into
 * static fields in onCreate, and statics such as idRecord, focusRowOld, GTIN and rowActionData
 * carry state across activity restarts. Two AsyncTasks move the whole table between the database
 * and an XML file under the app's files directory.
 */
package ru.sytatec.quickscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The drawer's item taps arrive in onNavigationItemSelected because this class is passed to
 * setNavigationItemSelectedListener in onCreate.
 */
public class MainActivityScan extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The PROGRAMM_SETTINGS_* names are preference keys, and each is paired with a plain-named
     * static that holds the current value. The value fields start empty, and onCreate fills each
     * one from its key or from a fixed default. The broadcast-action key and the extra-name key
     * hold the same strings as their own defaults. Because the values are static, they are shared
     * by every instance and survive a recreated activity unless onCreate reloads them.
     */
    public static String
            PROGRAMM_SETTINGS                       = "ProgrammSettings",
            PROGRAMM_SETTINGS_SCREEN_ORIENTATION    = "Screen_orientation_Portait_Landscape",
            PROGRAMM_SETTINGS_SHOW_ARTICLE          = "Hide_Show_Article",
            MARKMODE                                = "",
            PROGRAMM_SETTINGS_MARKMODE              = "MARKMODE_No",
            READQRNOW                               = "",
            PROGRAMM_SETTINGS_READQRNOW             = "READQRNOW_No",
            CHECKBOXNEWPRODUCT                      = "",
            PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT    = "CHECKBOXNEWPRODUCT_No",
            PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY = "CHECKBOXLIMITQUANTITY_No",
            CHECKBOXLIMITQUANTITY                   = "",
            WEIGTH_SIGN                             = "",
            PROGRAMM_SETTINGS_WEIGTH_SIGN           ="_WEIGTH_SIGN_",
            BROADCASTINTENTACTION = "",
            PROGRAMM_SETTINGS_BROADCASTINTENTACTION = "com.android.scanner.broadcast",
            NAMEBARCODEVAR     = "",
            PROGRAMM_SETTINGS_NAMEBARCODEVAR = "scandata",
            GTIN     = "",
            rowActionData    = "",
            wiFiIPData = "";

    /**
     * Process-wide flag, so only the first onCreate starts the foreground service. Later
     * recreations, such as an orientation switch or a return from another screen, see 1 and skip
     * the start.
     */
    public static int serviceStarted = 0;

    public String goodsName;

    public SharedPreferences  inventorySettings;

    protected EditText EditRow;
    protected CountDownTimer delayCountDownTimer;
    /**
     * The single exchange file: dbGetNewData_from_file reads it and setNewDatatofile overwrites
     * it.
     */
    public File fXmlFile;
    /**
     * Holds only the data rows. The header row lives in titleTable, so removeAllViews on this
     * table leaves the header in place.
     */
    public TableLayout mainTable;
    public TableRow tableRowTemp, rowTitleTable;
    /**
     * Database id of the row most recently found, added or opened; -1 means none. It is static so
     * that after openProductCard finishes this activity, the next onCreate can refocus that row.
     * Both scan entry points reset it to -1 before barcodeHandling, which depends on that to tell
     * a hit from a miss.
     */
    public static int idRecord = -1;
    public TableLayout titleTable;
    public MySQLiteHelper db;
    public Menu menuCustom;
    public ScrollView myScrollView;
    public ProgressBar progressbar;
    public ServiceModule stringLength;
    /**
     * Id of the highlighted row. It is static so makeFocusRow can clear the old highlight even
     * after the table was rebuilt or the activity recreated; -1 means nothing to clear.
     */
    public static int focusRowOld = -1;
    public TextView tvCurrent, currentTextView, currentTextView2;
    public int rowActionNumber = 0;
    public String rowActionType = "";
    /**
     * True while the post-insert scroll timer started by startDelay is pending.
     */
    Boolean isDelay = false;
    /**
     * Multiplier of the 800 ms step in startDelay; the value 1 gives a single 800 ms wait.
     */
    protected int delayTime = 1;
    /**
     * Scratch values for the scan being handled: the counted quantity after this scan, and the
     * accounting quantity from cursor column 8 that the limit check compares against.
     */
    public int currentQuantity = 0, currentQuantityDB = 0;
    /**
     * Every error beep in barcodeHandling creates a new generator into this field before playing
     * the tone.
     */
    public ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
    /**
     * Two-state flag for the toolbar search button. "Searching" means the next tap opens the
     * search input, and "CancelSearching" means the next tap restores the full table.
     */
    public String modeSearchingOrCancelSearching = "Searching";
    /**
     * Pixel widths of the six table columns, in this order: barcode, name, article, size,
     * accounting quantity and counted quantity. onCreate computes them once from the display size;
     * the double fields keep the unrounded values and these int fields the truncated ones passed
     * to addView.
     */
    public int screenWidth, screenHeight, screenBarcodeInt, screenGoogsnameInt,
            screenArticleInt, screenSizeInt, screenDataBaseInt, screenInFactInt, rowHeight, fontSize;
    public double screenBarcodeLength, screenGoogsname, screenArticle, screenSize, screenDataBase,
            screenInFact, screenSizeInch, screenWidthInch, screenHeightInch;
    public int screenButtonWidth;
    public String androidVersion = "";
    /**
     * Weight decoded from a weighed-item barcode, which barcodeHandling adds to the stored counted
     * quantity.
     */
    public int weigthCurrent = 0;
    /**
     * markString is the pipe-separated list of 31-character marks already counted for the current
     * product. It is read from cursor column 9 and written back with each new mark.
     */
    public String txtTemp, markString = "", nameProduct = "";

    @SuppressLint("AuthLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_scan);

        if (serviceStarted==0){
            startService();
            serviceStarted=1;
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Keeps the display on while this activity is in front, so the screen timeout does not
        // interrupt a counting session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar;
        DrawerLayout drawer;
        ActionBarDrawerToggle toggle;
        NavigationView navigationView;

        progressbar = findViewById(R.id.progress_view);
        progressbar.setVisibility(View.INVISIBLE);

        fontSize = getResources().getDimensionPixelSize(R.dimen.font_size);

        titleTable = findViewById(R.id.maintable);
        rowTitleTable = findViewById(R.id.rowTitleTable);
        mainTable = findViewById(R.id.maintable);
        myScrollView = findViewById(R.id.scrollView1);
        titleTable = findViewById(R.id.titleTable);

        // Working directory for the exchange file, created on first run; mkdirs also creates any
        // missing parent directories.
        File dirPath = new File(getFilesDir() + "/QuickScan");
        if (!dirPath.exists()){
            dirPath = new File(getFilesDir() + "/QuickScan");
            dirPath.mkdirs();
        }

        try {
            // An absent file is created empty, so fXmlFile stays null only if creating it threw.
            // An empty file fails to parse later in dbGetNewData_from_file, which then leaves the
            // database as it was.
            File xmlFile = new File(dirPath + "/InventDataBase.xml"); // создаем объект класса File для нашего .xml фала
            if (!xmlFile.exists()) {
                xmlFile.createNewFile(); //если файл не существует, создаем его на устройстве
            }
            fXmlFile = xmlFile;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Each setting below is read the same way. The stored string is taken when the key is
        // present; otherwise the static keeps its current value. An empty result is replaced by a
        // fixed default: "No" for the flags, "23" for the weight prefix, and the built-in
        // broadcast action and "scandata" for the last two.
        inventorySettings = getSharedPreferences(PROGRAMM_SETTINGS, Context.MODE_PRIVATE);

        if (inventorySettings.contains(PROGRAMM_SETTINGS_MARKMODE)) if (inventorySettings.getString(PROGRAMM_SETTINGS_MARKMODE, "") != "")
            MARKMODE = inventorySettings.getString(PROGRAMM_SETTINGS_MARKMODE, "");
        if (MARKMODE.length() == 0) MARKMODE = "No";

        if (inventorySettings.contains(PROGRAMM_SETTINGS_READQRNOW)) if (inventorySettings.getString(PROGRAMM_SETTINGS_READQRNOW, "") != "")
            READQRNOW = inventorySettings.getString(PROGRAMM_SETTINGS_READQRNOW, "");
        if (READQRNOW.length() == 0) READQRNOW = "No";

        if (inventorySettings.contains(PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT)) if (inventorySettings.getString(PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT, "") != "")
            CHECKBOXNEWPRODUCT = inventorySettings.getString(PROGRAMM_SETTINGS_CHECKBOXNEWPRODUCT, "");
        if (CHECKBOXNEWPRODUCT.length() == 0) CHECKBOXNEWPRODUCT = "No";

        if (inventorySettings.contains(PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY)) if (inventorySettings.getString(PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY, "") != "")
            CHECKBOXLIMITQUANTITY = inventorySettings.getString(PROGRAMM_SETTINGS_CHECKBOXLIMITQUANTITY, "");
        if (CHECKBOXLIMITQUANTITY.length() == 0) CHECKBOXLIMITQUANTITY = "No";

        if (inventorySettings.contains(PROGRAMM_SETTINGS_WEIGTH_SIGN)) if (inventorySettings.getString(PROGRAMM_SETTINGS_WEIGTH_SIGN, "") != "")
            WEIGTH_SIGN = inventorySettings.getString(PROGRAMM_SETTINGS_WEIGTH_SIGN, "");
        if (WEIGTH_SIGN.length() == 0) WEIGTH_SIGN = "23";

        if (inventorySettings.contains(PROGRAMM_SETTINGS_BROADCASTINTENTACTION)) if (inventorySettings.getString(PROGRAMM_SETTINGS_BROADCASTINTENTACTION, "") != "")
            BROADCASTINTENTACTION = inventorySettings.getString(PROGRAMM_SETTINGS_BROADCASTINTENTACTION, "");
        if (BROADCASTINTENTACTION.length() == 0) BROADCASTINTENTACTION = "com.android.scanner.broadcast";

        if (inventorySettings.contains(PROGRAMM_SETTINGS_NAMEBARCODEVAR)) if (inventorySettings.getString(PROGRAMM_SETTINGS_NAMEBARCODEVAR, "") != "")
            NAMEBARCODEVAR = inventorySettings.getString(PROGRAMM_SETTINGS_NAMEBARCODEVAR, "");
        if (NAMEBARCODEVAR.length() == 0) NAMEBARCODEVAR = "scandata";

        // Orientation defaults to portrait. Any stored value that does not contain PORTRAIT, such
        // as the LANDSCAPE written by the menu, selects landscape.
        String makeOrientation = "PORTRAIT";
        if (inventorySettings.contains(PROGRAMM_SETTINGS_SCREEN_ORIENTATION)) if (inventorySettings.getString(PROGRAMM_SETTINGS_SCREEN_ORIENTATION, "") != "")
            makeOrientation = inventorySettings.getString(PROGRAMM_SETTINGS_SCREEN_ORIENTATION, "");

        if (makeOrientation.contains("PORTRAIT")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Physical size in inches. Both axes are divided by xdpi, squared and summed for the
        // diagonal, then square-rooted back. Example: 720x1280 px at xdpi 320 gives 2.25 in by 4
        // in and a diagonal of about 4.59 in.
        screenWidthInch = Math.pow(screenWidth / metrics.xdpi, 2);
        screenHeightInch = Math.pow(screenHeight / metrics.xdpi, 2);
        screenSizeInch = Math.sqrt(screenWidthInch + screenHeightInch);
        screenWidthInch = Math.sqrt(screenWidthInch);
        screenHeightInch = Math.sqrt(screenHeightInch);

        androidVersion = Build.VERSION.RELEASE;

        screenButtonWidth = screenWidth;

        // Landscape shows all six columns. font3 comes from integer division, so it is 0 below 800
        // px, 1 from 800 to 1599 px, and 0 again from 1600 px because values above 1 are reset.
        // Example at 1280 px wide: font3 is 1, giving a 576 px barcode column, a 265.6 px name
        // column, a 153.6 px article column and 102.4 px for size and for each quantity column.
        if (screenWidth > screenHeight) { // width > height
            float font3 = (float) (screenWidth / 800);
            if (font3 > 1) font3 = 0f;
            screenBarcodeLength = 0.225*screenWidth*(1+font3);
            screenGoogsname = 0.415*screenWidth/(1+font3);
            screenArticle = 0.12*screenWidth*1;
            screenSize = screenWidth*0.08;
            screenDataBase = screenSize;
            screenInFact = screenSize;

            // Landscape rows are a twelfth of the screen height, for example 60 px on a display
            // 720 px tall.
            rowHeight = screenHeight / 12;
        } else { // height >= width
            screenBarcodeLength = 0;
            screenGoogsname = 0.64*screenWidth;
            screenArticle = 0;
            screenSize = 0.16*screenWidth;
            screenDataBase = 0.105*screenWidth;
            screenInFact = screenDataBase;
            //фиксированная высота
            rowHeight = screenHeight / 22 * 800 / screenHeight;
        }

        // Truncates toward zero. The header and every data row use these same int widths, which
        // keeps the cells lined up.
        screenBarcodeInt = (int) (screenBarcodeLength);
        screenGoogsnameInt = (int) (screenGoogsname);
        screenArticleInt = (int) (screenArticle);
        screenSizeInt = (int) (screenSize);
        screenDataBaseInt = (int) (screenDataBase);
        screenInFactInt = (int) (screenInFact);

        // font2 is the fraction of the screen height that 2 mm takes (25.4 mm per inch), so
        // font2*screenHeight is about 2 mm in pixels. Example: a screen 4 in and 1280 px tall
        // gives 2/101.6 ≈ 0.0197, times 1280 ≈ 25 px for the toolbar title.
        double font2 = 2/(screenHeightInch*25.4);
        toolbar = findViewById(R.id.toolbar);
        TextView tv = toolbar.findViewById(R.id.toolbar_title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(font2*screenHeight));

        setSupportActionBar(toolbar);
        // EditRow is the keyboard-wedge input for scanners. It is a focusable EditText added to
        // the toolbar at 1x1 px, so it receives keystrokes without taking visible space. Its
        // editor-action listener runs the same handling as the broadcast receiver.
        EditRow = new EditText(MainActivityScan.this);
        EditRow.setId(999999998);
        final android.view.inputmethod.InputMethodManager inputManager = (android.view.inputmethod.InputMethodManager)
                getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        // Raises rowHeight to at least the default EditText text size in pixels, so a row is never
        // shorter than one line of text.
        if (rowHeight < EditRow.getTextSize()) rowHeight = (int) EditRow.getTextSize();
        // Hides the soft keyboard so that giving focus to the wedge field does not pop it up.
        inputManager.hideSoftInputFromWindow(EditRow.getWindowToken(), 0);
        EditRow.requestFocus();
        toolbar.addView(EditRow, 1, 1);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        checkWifiOnAndConnected(MainActivityScan.this);
        // This address is passed to MainSettings as an extra when the settings item is chosen.
        wiFiIPData = wifiIpAddress(MainActivityScan.this);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        fab.setVisibility(View.INVISIBLE);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Builds the header row: one TextView per column, in the same order and widths as the data
        // rows built by dbGetDataToScreen and makeNewRow. Landscape uses the *l variants of the
        // header strings.
        rowTitleTable = new TableRow(this);
        for (int i = 0; i < 6; i++ ) {

            currentTextView = new TextView(this);
            int cellLength = 1;

            if (i == 0) {
                txtTemp = getResources().getString(R.string.nameCol1);
                cellLength = screenBarcodeInt;
            }
            if (i == 1) {
                txtTemp = getResources().getString(R.string.nameCol2);
                cellLength = screenGoogsnameInt;
            }
            if (i == 2) {
                txtTemp = getResources().getString(R.string.nameCol3);
                cellLength = screenArticleInt;
                if (screenWidth>screenHeight) txtTemp = getResources().getString(R.string.nameCol3l);
            }
            if (i == 3) {
                txtTemp = getResources().getString(R.string.nameCol4);
                cellLength = screenSizeInt;
                if (screenWidth>screenHeight) txtTemp = getResources().getString(R.string.nameCol4l);
            }
            if (i == 4) {
                txtTemp = getResources().getString(R.string.nameCol5);
                cellLength = screenDataBaseInt;
                if (screenWidth>screenHeight) txtTemp = getResources().getString(R.string.nameCol5l);
            }
            if (i == 5) {
                txtTemp = getResources().getString(R.string.nameCol6);
                cellLength = screenInFactInt;
                if (screenWidth>screenHeight) txtTemp = getResources().getString(R.string.nameCol6l);
            }

            currentTextView.setBackgroundResource(R.drawable.cell_shape_action_bar);
            currentTextView.setText(txtTemp);
            currentTextView.setTextColor(getResources().getColor(R.color.textColor));
            currentTextView.setGravity(Gravity.CENTER);
            rowTitleTable.addView(currentTextView, cellLength, rowHeight);
        }

        titleTable.addView(rowTitleTable, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        // The helper is created after the header, so dbGetDataToScreen can fill the table right
        // away.
        db = new MySQLiteHelper(this);

        // Both row builders use ServiceModule.stringLength to measure the name text when choosing
        // a row height.
        stringLength = new ServiceModule();

        if (db != null) {// Check if database is created
            dbGetDataToScreen(false, "", ""); // Show table on screen
        }

        // When returning after openProductCard, idRecord still holds the opened row, so that row
        // is highlighted and scrolled to. "-1" makes column 5 show this intent's
        // stringQuantityProductCard extra if there is one, and otherwise leaves the cell as it is.
        if (idRecord != -1) makeFocusRow(idRecord, true, "-1");
        // A tap on the hidden field only hides the soft keyboard, so touching it never opens the
        // keyboard.
        EditRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final android.view.inputmethod.InputMethodManager inputManager = (android.view.inputmethod.InputMethodManager)
                        getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // Fires when the scanner or IME sends an editor action after the code. Leading and
        // trailing whitespace is stripped and idRecord is reset to -1, so barcodeHandling starts
        // without a previous hit; the code is then validated and handled.
        EditRow.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String strTemp = EditRow.getText().toString().replaceAll("^\\s+|\\s+$", "");
                idRecord = -1;
                Boolean isInt = checkBarcode(strTemp);
                barcodeHandling(isInt, strTemp);
                // Returning false leaves the event unconsumed, so the default editor-action
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered here and removed in onStop, so broadcast scans are handled
        // only while the activity is visible. The action string is the one onCreate loaded.
        IntentFilter intentFilter = new IntentFilter(BROADCASTINTENTACTION);
        registerReceiver(customReceiver, intentFilter);

    }

    /**
     * Receives scanner broadcasts and reads the code from the extra named by NAMEBARCODEVAR; an
     * intent without that extra is ignored. The rest mirrors the EditText path: trim, reset
     * idRecord, validate and handle.
     */
    CustomReceiver customReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getAction();
            String scanData = intent.getStringExtra(NAMEBARCODEVAR);
            if (scanData == null) return;
            String strTemp = scanData.replaceAll("^\\s+|\\s+$", "");
            idRecord = -1;
            Boolean isInt = checkBarcode(strTemp);
            barcodeHandling(isInt, strTemp);

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(customReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        if(rowActionType.contains("QuantityChange") ) if (rowActionNumber != 0) if (rowActionData.length() != 0) {

        }
        // Consumes the one-shot action that searchOrChangeName recorded before opening Qwerty. For
        // SearchProduct with non-empty rowActionData the table is filtered to matches; otherwise
        // the search button goes back to its search state.
        if (rowActionType.contains("SearchProduct") && rowActionData.length() != 0) {
            MakeTableWithProducts(rowActionData);
        } else {
            modeSearchingOrCancelSearching = "Searching";
            // menuCustom stays null until onCreateOptionsMenu has run, which can happen after the
            // first onResume.
            if (menuCustom != null) {
                menuCustom.findItem(R.id.search_button).setIcon(R.drawable.ic_search_black_24dp);
            }
        }
        if(rowActionType.contains("ChangeNameProduct") ) if (rowActionData.length() != 0) {

        }

        // Clearing all three action fields makes the action run once. A later resume, for example
        // after returning from another screen, does not repeat the search.
        rowActionNumber = 0; rowActionData = ""; rowActionType = "";

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_scan, menu);

        // The menu is kept so other handlers can swap icons. The initial icons reflect the
        // MARKMODE and READQRNOW values loaded in onCreate.
        menuCustom = menu;

        if (MARKMODE.equals("Yes")) {
            menuCustom.findItem(R.id.modeSelect).setIcon(R.drawable.ts);
        } else {
            menuCustom.findItem(R.id.modeSelect).setIcon(R.drawable.calc);
        }
        menuCustom.findItem(R.id.gtinEanSelect).setIcon(READQRNOW.equals("Yes") ? R.drawable.qr : R.drawable.barcode);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Toggles between opening the search input and restoring the full table; the icon and
        // modeSearchingOrCancelSearching are switched together.
        if (id == R.id.search_button) {
            TableRow rowProduct;
            if (modeSearchingOrCancelSearching.equals("Searching")) {
                rowProduct = new TableRow(this);
                searchOrChangeName("Search", rowProduct);
                modeSearchingOrCancelSearching = "CancelSearching";
                menuCustom.findItem(R.id.search_button).setIcon(R.drawable.ic_cancel_black_24dp);
            } else {
                modeSearchingOrCancelSearching = "Searching";
                menuCustom.findItem(R.id.search_button).setIcon(R.drawable.ic_search_black_24dp);
                if (db != null) { // Check if database is created
                    dbGetDataToScreen(false, "", ""); // Show table on screen
                }
            }
            return true;
        }

        // The orientation items save the choice with commit, which writes synchronously so the
        // value is stored before the restart. The activity is then restarted with finish and
        // startActivity(getIntent()). If the screen already has the requested orientation, nothing
        // happens.
        if (id == R.id.action_land) { //LANDSCAPE_MODE
            if (screenWidth < screenHeight) {
                inventorySettings = getSharedPreferences(PROGRAMM_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor settingsEdit = inventorySettings.edit();
                settingsEdit.putString(PROGRAMM_SETTINGS_SCREEN_ORIENTATION, "LANDSCAPE");
                settingsEdit.commit();
                finish();
                startActivity(getIntent());
            }
            return true;
        }

        if (id == R.id.action_port) { //PORTRAIT_MODE
            if (screenWidth > screenHeight) {
                inventorySettings = getSharedPreferences(PROGRAMM_SETTINGS, Context.MODE_PRIVATE);
                SharedPreferences.Editor settingsEdit = inventorySettings.edit();
                settingsEdit.putString(PROGRAMM_SETTINGS_SCREEN_ORIENTATION, "PORTRAIT");
                settingsEdit.commit();
                finish();
                startActivity(getIntent());
            }
            return true;
        }
        // Settings receive the current Wi-Fi or hotspot address. This activity finishes, so its
        // next start runs onCreate and reloads every setting.
        if (id == R.id.mainSettings) {
            startActivity(new Intent(MainActivityScan.this, MainSettings.class)
                    .putExtra("wifiDataExtra", wiFiIPData));
            finish();
        }
        // Mark mode and QR reading change only the static field and the icon, with no
        // SharedPreferences write. A new activity keeps the toggled value unless a non-empty value
        // is stored under the key.
        if (id == R.id.modeSelect) {
            if (MARKMODE.equals("Yes")) {
                menuCustom.findItem(R.id.modeSelect).setIcon(R.drawable.calc);
                MARKMODE = "No";
            } else {
                menuCustom.findItem(R.id.modeSelect).setIcon(R.drawable.ts);
                MARKMODE = "Yes";
            }
        }
        if (id == R.id.gtinEanSelect) {
            if (READQRNOW.equals("Yes")) {
                menuCustom.findItem(R.id.gtinEanSelect).setIcon(R.drawable.barcode);
                READQRNOW = "No";
            } else {
                menuCustom.findItem(R.id.gtinEanSelect).setIcon(R.drawable.qr);
                READQRNOW = "Yes";
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The drawer closes first for every item. The items load the XML into the database, open
        // BarcodeActivity, write the database to XML, show only rows with discrepancies, show all
        // rows, or leave in portrait.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        if (id == R.id.download_inventory) {
            // The table is emptied before the background load, and AsyncTaskDownloadFile's
            // onPostExecute redraws it from the reloaded database. doInBackground does not read
            // the string passed to execute.
            mainTable.removeAllViews();
            progressbar.setVisibility(View.VISIBLE);
            AsyncTaskDownloadFile asyncTaskDownloadFile = new AsyncTaskDownloadFile();
            asyncTaskDownloadFile.execute("___");
        }

        if (id == R.id.upLoadIP) {
            Intent intent1 = new Intent(this, BarcodeActivity.class);
            startActivity(intent1);
        }

        if (id == R.id.finish_inventory) {
            // getReadableDatabase opens the database if needed. The write-out itself runs off the
            // UI thread while the progress bar is shown.
            if (db.getReadableDatabase() != null) {
                AsyncTaskSetInventData asyncTaskSetInventData = new AsyncTaskSetInventData();
                asyncTaskSetInventData.execute("___");
            }      }

        if (id == R.id.table_discrepancy) {
            if (db.getReadableDatabase() != null) {
                dbGetDataToScreen(true, "", "");
            }
        }

        if (id == R.id.table_discrepancy_quit) {
            if (db.getReadableDatabase() != null) {
                dbGetDataToScreen(false, "", "");
            }
        }

        if (id == R.id.exit_activity) {
            // Portrait is requested before finishing.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            finish();
        }

        return true;
    }

    /**
     * Returns the fixed hotspot address when the device is acting as a hotspot, and otherwise
     * Utils.getIPAddress(true). Reflection failures from the hotspot check are printed and fall
     * through to the second path.
     */
    private String wifiIpAddress(Context context) {
        try {
            if (wifiHotspotEnabled(context)) {
                return "192.168.43.1"; // Default ip of hotspot
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return Utils.getIPAddress(true);
    }

    /**
     * isWifiApEnabled is a hidden WifiManager method reached by reflection. If the class does not
     * declare it, this method reports false; invocation errors are thrown to wifiIpAddress.
     */
    private boolean wifiHotspotEnabled(Context context) throws InvocationTargetException, IllegalAccessException {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Method method = null;

        try {
            method = wm.getClass().getDeclaredMethod("isWifiApEnabled");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        }
        method.setAccessible(true);
        return (Boolean) method.invoke(wm);
    }

    /**
     * Returns true whenever the Wi-Fi adapter is switched on, whether or not it is connected. The
     * connection info is fetched but never examined.
     */
    private boolean checkWifiOnAndConnected(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON

            wifiMgr.getConnectionInfo();

            return true;
        }
        else {
            return false; // Wi-Fi adapter is OFF
        }
    }

    /**
     * Builds one cell and leaves it in currentTextView2 instead of returning it. Each caller must
     * add that view to its row before calling again, because the next call replaces the field.
     * gravity true centers the text horizontally and false aligns it left; both keep the text at
     * the top.
     */
    public void SetDataTableRow(String rowText, Boolean gravity) {
        currentTextView2 = new TextView(MainActivityScan.this);
        int colorText = getResources().getInteger(R.color.textColor);
        currentTextView2.setTextColor(colorText);
        currentTextView2.setText(rowText);
        currentTextView2.setBackgroundResource(R.drawable.cell_shape);
        if (gravity) currentTextView2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        else currentTextView2.setGravity(Gravity.LEFT | Gravity.TOP);
        currentTextView2.setPadding(5, 5, 5, 5);
        currentTextView2.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // ---------- Permission set request ------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 101 is handled. A grant recreates the activity so onCreate runs again
        // with the permission; a denial, or an empty result from a cancelled dialog, closes the
        // activity.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else {
                    finish();
                }
        }
    }

    //-----------START читаем XML и заносим данные в таблицу БД-------------
    public void dbGetNewData_from_file() {
        db.getWritableDatabase().beginTransaction(); // a file that fails to load leaves the old data
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
            // Parsing happens before deleteAllData, so an unreadable or empty file fails before
            // anything is removed.
            Document doc = documentBuilder.parse(fXmlFile);

            // получаем список элементов "goods" из .xml
            NodeList nodeList = doc.getElementsByTagName("goods");

            // The delete and the inserts share one transaction. If a goods element lacks any of
            // the ten child tags, item(0) is null and the exception skips
            // setTransactionSuccessful. endTransaction then rolls back the delete as well.
            db.deleteAllData(); // удаляем старые данные из БД

            for (int temp = 0; temp < nodeList.getLength(); temp++) {

                Node node = nodeList.item(temp);

                if (node.getNodeType() == Node.ELEMENT_NODE) {

                    Element element = (Element) node;

                    // Every goods element must contain all ten tags. Each value is trimmed except
                    // article, which is stored as read.
                    String
                        goodsName_file              = element.getElementsByTagName("goodsName")
                                                            .item(0).getTextContent().trim(),
                        barcode_file                = element.getElementsByTagName("barcode")
                                                            .item(0).getTextContent().trim(),
                        article_file                = element.getElementsByTagName("article")
                                                            .item(0).getTextContent(),
                        size_file                   = element.getElementsByTagName("size")
                                                            .item(0).getTextContent().trim(),
                        packaging_file              = element.getElementsByTagName("packaging")
                                                            .item(0).getTextContent().trim(),
                        weightSign_file             = element.getElementsByTagName("weightSign")
                                                            .item(0).getTextContent().trim(),
                        inFact_file                 = element.getElementsByTagName("inFact")
                                                            .item(0).getTextContent().trim(),
                        dataBase1C_file             = element.getElementsByTagName("dataBase1C")
                                                            .item(0).getTextContent().trim(),
                        markInFact_file             = element.getElementsByTagName("markInFact")
                                                            .item(0).getTextContent().trim(),
                        markdataBase1C_file         = element.getElementsByTagName("markDataBase1C")
                                                            .item(0).getTextContent().trim();

                    goodsName = goodsName_file;

                    // The element's position in the list becomes the record id, so ids start at 0
                    // and follow file order.
                    db.addRecord(temp, barcode_file, goodsName_file,
                            article_file, size_file, weightSign_file, packaging_file,
                            inFact_file, dataBase1C_file, markInFact_file,
                            markdataBase1C_file);

                }
            }
            db.getWritableDatabase().setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.getWritableDatabase().endTransaction();
        }
    } //-----------END читаем XML и заносим данные в таблицу БД-------------

    /**
     * Opens the Qwerty input screen in text mode and records in rowActionType what onResume should
     * do with the result. rowActionNumber is the row id plus 1. The fresh TableRow passed from the
     * search button has no id (View.NO_ID, -1), so it gives 0.
     */
    public void searchOrChangeName(String action, TableRow rowProduct) {
        Intent intent = new Intent(this, Qwerty.class);
        rowActionNumber = rowProduct.getId() + 1;
        rowActionType = "SearchProduct";
        if (action.contains("ChangeName")) rowActionType = "ChangeNameProduct";
        startActivity(intent.putExtra("numeric_string", "string"));
    }

    /**
     * The search text is upper-cased before it is passed to getDataByStringSearch.
     */
    public void MakeTableWithProducts(String nameProduct) {
        dbGetDataToScreen(false, "searchString", nameProduct.toUpperCase());
    }

    /**
     * Cancels a pending timer, if there is one, and clears the flag. onFinish also calls it, and
     * cancel then has nothing left to stop.
     */
    public void stopDelay () {
        if (delayCountDownTimer != null) {
            delayCountDownTimer.cancel();
        }
        isDelay = false;
    }

    /**
     * Starts a one-shot timer of delayTime*800 ms (800 ms with delayTime 1); when it finishes, the
     * view scrolls to the bottom of the table. barcodeHandling calls it right after makeNewRow
     * appends a row. The appended row has no laid-out position yet, so the scroll waits instead of
     * running at once.
     */
    public void startDelay () {
        delayCountDownTimer = new CountDownTimer(delayTime*800, 800) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                isDelay = false;
                myScrollView.scrollTo(0, mainTable.getHeight());
                stopDelay();
            }
        };
        delayCountDownTimer.start();
        isDelay = true;
    }

    /**
     * Moves the highlight: the previous row's six cells get the normal background, the new row's
     * cells the active one, and focusRowOld is updated. With scroll true, the view scrolls until
     * the row's bottom sits one action-bar height below the top. Column 5 shows mainQuantity
     * unless it contains "-1"; in that case it shows the intent extra stringQuantityProductCard if
     * present. Example: makeFocusRow(12, true, "5") highlights row 12 and shows 5.
     */
    public void makeFocusRow (int recordId, boolean scroll, String mainQuantity) {

        String quantity = getIntent().getStringExtra("stringQuantityProductCard");

        // A row missing from the current table, for example one filtered out by a search, fails
        // the instanceof check, which also rejects null, so it is skipped.
        if(focusRowOld != -1) {
            Object vNew = mainTable.findViewById(focusRowOld);
            if (vNew instanceof TableRow) {
                TableRow row = (TableRow) vNew;
                for (int j = 0; j < 6; j++) { //TableRow cols
                    tvCurrent = (TextView) row.getChildAt(j);
                    tvCurrent.setBackgroundResource(R.drawable.cell_shape);
                }
            }
        }
        focusRowOld = recordId;
        Object vNew = mainTable.findViewById(recordId);
        if (vNew instanceof TableRow) {
            TableRow row = (TableRow) vNew;
            if (scroll) myScrollView.scrollTo(0, row.getBottom() - getSupportActionBar().getHeight());
            for (int j = 0; j < 6; j++) { //TableRow cols
                tvCurrent = (TextView) row.getChildAt(j);
                tvCurrent.setBackgroundResource(R.drawable.cell_shape_activity);
                if (j == 5) {
                    if (!mainQuantity.contains("-1")) {
                        tvCurrent.setText("" + mainQuantity);
                    } else if (quantity != null) tvCurrent.setText(quantity);
                }
            }
        }
    }

    /**
     * Appends one row for a product that barcodeHandling has just inserted, without rereading the
     * database. Column order, widths and listeners match dbGetDataToScreen; article and size are
     * blank and the accounting column shows 0. The row id is the record id, which is how the click
     * handlers and makeFocusRow find the row.
     */
    public void makeNewRow(int recordId, String barcode, String productName,
                           String weightSign, String inFact) {
        tableRowTemp = new TableRow(this);
        tableRowTemp.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        SetDataTableRow(barcode, false);

        // Portrait puts the barcode inside the name cell, because the barcode column has zero
        // width there, and starts rows at double height. Landscape shows the name alone.
        String col2Name = " " + productName +", "+barcode;
        int rowHeightTemp = rowHeight;
        if (screenHeight>screenWidth) rowHeightTemp = rowHeight*2;
        else col2Name = " " + productName;
        float textSize = currentTextView2.getTextSize();
        // The measured width picks 2 to 5 row heights, depending on how many column widths the
        // text needs. Example: with a 300 px column, a measurement of 650 falls between 600 and
        // 900, giving 3 × rowHeight. At or below one width, or above five, the starting height is
        // kept.
        int length = (int) stringLength.stringLength(col2Name, rowHeight, textSize);

        if (length <= screenGoogsnameInt*2 && length > screenGoogsnameInt)  rowHeightTemp = rowHeight*2;
        if (length <= screenGoogsnameInt*3 && length > screenGoogsnameInt*2)  rowHeightTemp = rowHeight*3;
        if (length <= screenGoogsnameInt*4 && length > screenGoogsnameInt*3)  rowHeightTemp = rowHeight*4;
        if (length <= screenGoogsnameInt*5 && length > screenGoogsnameInt*4)  rowHeightTemp = rowHeight*5;
        tableRowTemp.addView(currentTextView2, screenBarcodeInt, rowHeightTemp);
        tableRowTemp.setClickable(true);
        tableRowTemp.setId(recordId);

        SetDataTableRow(col2Name, false);
        tableRowTemp.setGravity(Gravity.TOP);
        tableRowTemp.addView(currentTextView2, screenGoogsnameInt, rowHeightTemp);
        SetDataTableRow("", true); //article
        tableRowTemp.addView(currentTextView2, screenArticleInt, rowHeightTemp);
        SetDataTableRow("", true); //size
        tableRowTemp.addView(currentTextView2, screenSizeInt, rowHeightTemp);

        SetDataTableRow("0", true);
        tableRowTemp.addView(currentTextView2, screenDataBaseInt, rowHeightTemp);
        // Quantity strings longer than four characters are left-aligned; shorter ones are
        // centered.
        if (inFact.length() > 4) {
            SetDataTableRow(inFact, false);
        } else {
            SetDataTableRow(inFact, true);
        }
        tableRowTemp.addView(currentTextView2, screenInFactInt, rowHeightTemp);

        // A tap highlights the row and copies its barcode (cursor column 1) into GTIN. In mark
        // mode without QR extraction, marks of 31 or more characters are matched against that
        // GTIN.
        tableRowTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                makeFocusRow(v.getId(), false, "-1");
                Cursor cursor = db.getDataById(v.getId());

                if (cursor.getCount() > 0) {
                    if (cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToNext();
                            GTIN = cursor.getString(1);
                        }
                    }
                }
                cursor.close();

            }
        });

        // A long press opens the product card, which finishes this activity. Returning false
        // leaves the long press unconsumed, so the tap handler can also run when the finger lifts.
        tableRowTemp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openProductCard(v.getId());
                return false;
            }
        });

        mainTable.setGravity(Gravity.TOP);
        mainTable.addView(tableRowTemp);

    }

    /**
     * Rebuilds the whole table from the database: every row when searchTypeDB is empty, otherwise
     * the rows matching searchString. With discrepancy true, rows whose counted quantity (column
     * 7) equals the accounting quantity (column 8) as strings are skipped. So "5" and "5" are
     * hidden, but "5" and "5.0" stay. The on-screen column order is barcode, name, article, size,
     * accounting, counted.
     */
    public void dbGetDataToScreen (Boolean discrepancy, String searchTypeDB, String searchString) {

        mainTable.removeAllViews(); //Clear table
        String col2Name = "";
        int rowHeightTemp = rowHeight;

        Cursor cursor;
        if (searchTypeDB.equals("")) cursor = db.getAllData(); else cursor = db.getDataByStringSearch(searchString);

        if (cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                // Если "Только с расхождением", пропускаем строки, где факт равен учету 1С
                if (discrepancy && cursor.getString(7).equals(cursor.getString(8))) continue;
                tableRowTemp = new TableRow(this);
                tableRowTemp.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                SetDataTableRow(cursor.getString(1), false);

                col2Name = " " + cursor.getString(2) +", "+cursor.getString(1);
                // Same height rule as makeNewRow: portrait starts at double height with the
                // barcode appended to the name, and the measured text width can raise the row to
                // five heights.
                int rowLengthTemp = rowHeight;
                if (screenHeight>screenWidth) rowLengthTemp = rowHeight*2;
                else col2Name = " " + cursor.getString(2);

                float textSize = currentTextView2.getTextSize();
                int length = (int) stringLength.stringLength(col2Name, rowHeight, textSize);

                if (length <= screenGoogsnameInt*2 && length > screenGoogsnameInt)  rowLengthTemp = rowHeight*2;
                if (length <= screenGoogsnameInt*3 && length > screenGoogsnameInt*2)  rowLengthTemp = rowHeight*3;
                if (length <= screenGoogsnameInt*4 && length > screenGoogsnameInt*3)  rowLengthTemp = rowHeight*4;
                if (length <= screenGoogsnameInt*5 && length > screenGoogsnameInt*4)  rowLengthTemp = rowHeight*5;
                rowHeightTemp = rowLengthTemp;
                tableRowTemp.addView(currentTextView2, screenBarcodeInt, rowHeightTemp);
                tableRowTemp.setClickable(true);
                // The row id is the database id from column 0. makeFocusRow, getDataById and
                // openProductCard all use it as the key.
                tableRowTemp.setId(cursor.getInt(0));

                // On Android releases whose version string starts with 7, the name is broken by
                // hand after rowLength characters, which is twice the number of text-size widths
                // that fit in the column. Example: a 300 px column with 30 px text gives 2*10 =
                // 20, so a 25-character name becomes 20 characters, a line break, a space and the
                // last 5.
                int rowLength = 2*(int)(screenGoogsnameInt/currentTextView2.getTextSize());

                if (androidVersion.substring(0,1).equals("7")) {
                    if (col2Name.length() > rowLength+1)
                        col2Name = col2Name.substring(0, rowLength) + System.lineSeparator()
                                + " " + col2Name.substring(rowLength, col2Name.length());
                }
                SetDataTableRow(col2Name, false);
                tableRowTemp.setGravity(Gravity.TOP);
                tableRowTemp.addView(currentTextView2, screenGoogsnameInt, rowHeightTemp);

                SetDataTableRow(cursor.getString(3), true); //article
                tableRowTemp.addView(currentTextView2, screenArticleInt, rowHeightTemp);
                SetDataTableRow(cursor.getString(4), true); //size
                tableRowTemp.addView(currentTextView2, screenSizeInt, rowHeightTemp);

                // The alignment of the two quantity cells is keyed on other columns: accounting
                // uses packaging (column 5) and counted uses weightSign (column 6). With the
                // "true"/"false" strings written by barcodeHandling, "false" (5 characters)
                // left-aligns and "true" centers.
                if (cursor.getString(5).length() > 4) {
                    SetDataTableRow(cursor.getString(8), false);
                } else {
                    SetDataTableRow(cursor.getString(8), true);
                }
                tableRowTemp.addView(currentTextView2, screenDataBaseInt, rowHeightTemp);
                if (cursor.getString(6).length() > 4) {
                    SetDataTableRow(cursor.getString(7), false);
                } else {
                    SetDataTableRow(cursor.getString(7), true);
                }
                tableRowTemp.addView(currentTextView2, screenInFactInt, rowHeightTemp);

                tableRowTemp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        makeFocusRow(v.getId(), false, "-1");
                        Cursor cursor1 = db.getDataById(v.getId());

                        if (cursor1.getCount() > 0) {
                            if (cursor1.getCount() > 0) {
                                for (int i = 0; i < cursor1.getCount(); i++) {
                                    cursor1.moveToNext();
                                    GTIN = cursor1.getString(1);
                                }
                            }
                        }
                        cursor1.close();

                    }
                });

                tableRowTemp.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        openProductCard(v.getId());
                        return false;
                    }
                });

                mainTable.setGravity(Gravity.TOP);
                mainTable.addView(tableRowTemp);
            }
        }
        cursor.close();
    }

    /**
     * Writes the whole database to fXmlFile off the UI thread with the progress bar shown. A false
     * result, from any exception or a missing database, shows the fileNotWritten toast.
     */
    private class AsyncTaskSetInventData extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(String... strings) {
            return setNewDatatofile();
        }

        protected void onPostExecute(Boolean b) { // Вызывается в потоке приложения
            super.onPostExecute(b);
            progressbar.setVisibility(View.GONE);
            if (!b) Toast.makeText(MainActivityScan.this, R.string.fileNotWritten, Toast.LENGTH_LONG).show();
        }

        protected void onPreExecute() { // Вызывается в потоке приложения
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }

        //-----------START записываем БД в XML-------------
        private Boolean setNewDatatofile() {
            // The output matches the format dbGetNewData_from_file reads: a BarCodeData root
            // holding one goods element per row, with the ten tags filled from cursor columns 1 to
            // 10. Writing back a freshly loaded file therefore round-trips the tag set.
            if (db.getReadableDatabase() != null) {
                try {
                    DocumentBuilderFactory documentBuilderFactory= DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.newDocument();

                    Element rootElement = document.createElement("BarCodeData");
                    document.appendChild(rootElement);

                    Cursor cursor = db.getAllData(); // Запрос в БД

                    if (cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToNext();

                            Element depatrment = document.createElement("goods");
                            rootElement.appendChild(depatrment);

                            Element dName = document.createElement("goodsName");
                            dName.appendChild(document.createTextNode(cursor.getString(2)));
                            depatrment.appendChild(dName);

                            Element dNumberChild = document.createElement("barcode");
                            dNumberChild.appendChild(document.createTextNode(cursor.getString(1)));
                            depatrment.appendChild(dNumberChild);

                            Element dNumberChild2 = document.createElement("article");
                            dNumberChild2.appendChild(document.createTextNode(cursor.getString(3)));
                            depatrment.appendChild(dNumberChild2);

                            Element dNumberChild3 = document.createElement("size");
                            dNumberChild3.appendChild(document.createTextNode(cursor.getString(4)));
                            depatrment.appendChild(dNumberChild3);

                            Element dNumberChild4 = document.createElement("packaging");
                            dNumberChild4.appendChild(document.createTextNode(cursor.getString(5)));
                            depatrment.appendChild(dNumberChild4);

                            Element dNumberChild6 = document.createElement("weightSign");
                            dNumberChild6.appendChild(document.createTextNode(cursor.getString(6)));
                            depatrment.appendChild(dNumberChild6);

                            Element nChild5 = document.createElement("inFact");
                            nChild5.appendChild(document.createTextNode(cursor.getString(7)));
                            depatrment.appendChild(nChild5);

                            Element dNumberChild6_1 = document.createElement("dataBase1C");
                            dNumberChild6_1.appendChild(document.createTextNode(cursor.getString(8)));
                            depatrment.appendChild(dNumberChild6_1);

                            Element nChild5_1 = document.createElement("markInFact");
                            nChild5_1.appendChild(document.createTextNode(cursor.getString(9)));
                            depatrment.appendChild(nChild5_1);

                            Element nChild5_2 = document.createElement("markDataBase1C");
                            nChild5_2.appendChild(document.createTextNode(cursor.getString(10)));
                            depatrment.appendChild(nChild5_2);

                        }
                    }

                    // The default Transformer copies the DOM without indentation. A StreamResult
                    // on the File replaces the file's previous contents in full.
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    DOMSource domSource = new DOMSource(document);
                    StreamResult streamResult = new StreamResult(fXmlFile);

                    transformer.transform(domSource, streamResult);
                    return true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        } //-----------END записываем БД в XML-------------

    }

    /**
     * Loads the XML into the database in the background, then redraws the table on the UI thread.
     * doInBackground always returns false, and onPostExecute does not read the value.
     */
    private class AsyncTaskDownloadFile extends AsyncTask<String, Void, Boolean> {

        protected Boolean doInBackground(String... strings) {
            dbGetNewData_from_file(); // Чтение данных из XML файла в БД
            return false;
        }

        protected void onPostExecute(Boolean b) { // Вызывается в потоке приложения
            super.onPostExecute(b);
            progressbar.setVisibility(View.GONE);

            dbGetDataToScreen(false, "", ""); // Устанавливаем изначальную таблицу
        }

        protected void onPreExecute() { // Вызывается в потоке приложения
            super.onPreExecute();
            progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Accepts any string whose first 13 characters are all digits; characters after the 13th are
     * not checked, so a longer mark passes if it starts with 13 digits. Examples: "4006381333931"
     * gives true, "40063813339X1" gives false, and any code under 13 characters gives false.
     */
    public Boolean checkBarcode(String barcode) {
        int i;
        String substr;
        Boolean isInteger = true;
        // shorter input cannot hold the 13 digits read below
        if (barcode.length() < 13) return false;
        for (i = 0; i < 13; i++) {
            substr = barcode.substring(i, i + 1);
            if (!substr.contains("0")
                    && !substr.contains("1")
                    && !substr.contains("2")
                    && !substr.contains("3")
                    && !substr.contains("4")
                    && !substr.contains("5")
                    && !substr.contains("6")
                    && !substr.contains("7")
                    && !substr.contains("8")
                    && !substr.contains("9")) {

                isInteger = false;
            }
        }
        return isInteger;
    }

    /**
     * Computes the EAN-13 check digit from the first 12 digits: even indices are summed into i1,
     * odd indices into i2, and the result is (10 minus the last digit of i1 + 3*i2) mod 10.
     * Example 400638133393: i1 = 4+0+3+1+3+9 = 20, i2 = 0+6+8+3+3+3 = 23, total 89, 10-9 = 1. A
     * total ending in 0 gives 10, which the final mod turns into 0. The 13th character is never
     * read.
     */
    public String calculationSymbolEAN (String strEANcorrect) {
        int i, i1 = 0, i2 = 0, i3 = 0, i4 = 0;
        for (i=0; i<13; i++) {
            if(i==0){i1 = i1 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==1){i2 = i2 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==2){i1 = i1 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==3){i2 = i2 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==4){i1 = i1 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==5){i2 = i2 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==6){i1 = i1 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==7){i2 = i2 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==8){i1 = i1 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==9){i2 = i2 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==10){i1 = i1 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
            if(i==11){i2 = i2 + Integer.parseInt(strEANcorrect.substring(i, i + 1));}
        }
        i3 = i1 + 3 * i2;
        i4 = 10 - Integer.parseInt(("" + i3).substring(("" + i3).length()-1,("" + i3).length()));
        return ""+ i4 % 10;
    }

    /**
     * Stores the row id in the static idRecord before starting ProductCard and finishing, so the
     * next onCreate can refocus that row.
     */
    public void openProductCard (int recordId) {
        idRecord = recordId;
        startActivity(new Intent(MainActivityScan.this, ProductCard.class));
        finish();
    }

    /**
     * Dispatches a validated scan. In mark mode, a code of 31 or more characters is a mark counted
     * against GTIN; a shorter one only focuses its product when QR reading is off. In normal mode,
     * exactly 13 characters is an EAN-13, weighed if it starts with WEIGTH_SIGN. 14 to 30
     * characters is rejected, and 31 or more is looked up as a mark. Afterwards, a 13-character
     * code that is still unmatched may become a new product.
     */
    public void barcodeHandling(Boolean isInt, String strEANcorrect) {
        if (isInt) {

            if (MARKMODE.contains("Yes")) { // MARKMODE Yes
                // if MARKMODE Yes
                if (strEANcorrect.length() >= 31) {
                    // if MARKMODE Yes and 2D QR
                    if (READQRNOW.contains("Yes")) GTIN = strEANcorrect.substring(3, 16);
                    // With QR reading on, the GTIN is taken from characters 3 to 15 of the mark;
                    // otherwise GTIN keeps the value from the last tapped row or an earlier scan.
                    // isGTINcorrect is true exactly when GTIN is shorter than 13 characters, for
                    // example still empty, and that sends the scan to the NoSetupGTIN branch.
                    Boolean isGTINcorrect = (GTIN.length() < 13);
                    if (!isGTINcorrect) {
                        // If several rows share the barcode, every field comes from the last row
                        // read.
                        Cursor cursor = db.getDataByBarcode(GTIN);
                        // Если есть такой штрихкод в базе ПО

                        if (cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToNext();
                                idRecord = cursor.getInt(0);
                                // Column 7 is the counted quantity, incremented here for this
                                // scan. Column 8 is the accounting quantity, used as the limit.
                                currentQuantity = cursor.getInt(7) + 1;
                                currentQuantityDB = cursor.getInt(8);
                                nameProduct = cursor.getString(2);
                                markString = cursor.getString(9);
                            }
                        }
                        cursor.close();

                        // Если товар найден в базе
                        if (idRecord > -1) {
                            // Duplicate-mark check: the first 31 characters are searched for in
                            // the stored list. A repeat beeps, undoes the increment and writes
                            // nothing.
                            if (markString.contains(strEANcorrect.substring(0, 31))) {
                                toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                                toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                                currentQuantity = currentQuantity - 1;
                                Toast.makeText(MainActivityScan.this,
                                        getResources().getString(R.string.doubleQRCode)
                                                + "(" + nameProduct + ")", Toast.LENGTH_LONG).show();
                            } else {
                                // The list format is |mark|mark|, and the first mark also adds a
                                // leading separator. Example: "" becomes "|A|", then "|A|B|".
                                if (markString.length() < 1) {
                                    markString = markString + "|" + strEANcorrect.substring(0, 31) + "|";
                                } else {
                                    markString = markString + strEANcorrect.substring(0, 31) + "|";
                                }

                                // Limit check: with CHECKBOXLIMITQUANTITY on, a count above the
                                // accounting quantity is refused. Example: accounting 3 and
                                // counted 3 give a new count of 4, which is above 3, so the scan
                                // beeps, the count goes back to 3 and the row shows 3.
                                if (CHECKBOXLIMITQUANTITY.contains("No")) {
                                    db.UpdateRecordOneItemMark(idRecord, markString, currentQuantity);
                                    makeFocusRow(idRecord, true, "" + currentQuantity);
                                } else {
                                    if (currentQuantityDB >= currentQuantity) {
                                        db.UpdateRecordOneItemMark(idRecord, markString, currentQuantity);
                                        makeFocusRow(idRecord, true, "" + currentQuantity);
                                    } else {
                                        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                                        toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                                        currentQuantity = currentQuantity - 1;
                                        Toast.makeText(MainActivityScan.this,
                                                getResources().getString(R.string.overLimit)
                                                        + "(" + nameProduct + ")", Toast.LENGTH_LONG).show();
                                        makeFocusRow(idRecord, true, "" + currentQuantity);
                                    }
                                }
                            }
                        } else {
                            toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                            toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                            Toast.makeText(MainActivityScan.this,
                                    getResources().getString(R.string.noProductGTIN)
                                            + "(" + GTIN + ")", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Нет GTIN в штрихкоде
                        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                        toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                        Toast.makeText(MainActivityScan.this,
                                getResources().getString(R.string.NoSetupGTIN), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // strEANcorrect.length() < 31
                    if (READQRNOW.contains("Yes")) {
                        // READQRNOW.contains("Yes") and strEANcorrect.length() < 31
                        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                        toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                        Toast.makeText(MainActivityScan.this,
                                getResources().getString(R.string.NotReadEAN13), Toast.LENGTH_LONG).show();
                    } else {
                        // READQRNOW.contains("No")
                        // Просто считает, что весь код является GTIN
                        // MARKMODE Yes and 1D QR отсюда работаем с EAN13 как просто с GTIN
                        GTIN = strEANcorrect.substring(0, 13);
                        // Mark mode with a plain EAN only locates the product by its first 13
                        // characters and highlights it; the quantity does not change.
                        Cursor cursor = db.getDataByBarcode(GTIN);
                        // Если есть такой штрихкод в базе ПО

                        if (cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToNext();
                                idRecord = cursor.getInt(0);
                            }
                        }
                        cursor.close();
                        // Если товар найден в базе
                        if (idRecord > -1) {
                            makeFocusRow(idRecord, true, "-1");
                        } else {
                            toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                            toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                            Toast.makeText(MainActivityScan.this,
                                    getResources().getString(R.string.UnknownProductMark), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                // In normal mode checkBarcode guarantees at least 13 characters, so this branch
                // handles exactly 13. idRecord is reset again here.
                if (strEANcorrect.length() < 14) {
                idRecord = -1;
                    // Weighed item: the first two characters match WEIGTH_SIGN, the product is
                    // found by its first 7 characters with getDataByBarcodePart, and characters 7
                    // to 11 are the weight. Example with sign 23: 2312345012506 gives the prefix
                    // 2312345 and the weight 01250, so 1250 is added to the counted quantity.
                    if (strEANcorrect.substring(0, 2).contains(WEIGTH_SIGN)) {
                        //если штрихкод весовой, то код товара берем из штрихкода. Код: 2 = 7; Весовой товар (в г)
                        weigthCurrent = Integer.parseInt(strEANcorrect.substring(7, 12));
                        Cursor cursor = db.getDataByBarcodePart(strEANcorrect.substring(0, 7));
                        if (cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToNext();
                                idRecord = cursor.getInt(0);
                                currentQuantity = cursor.getInt(7);
                                currentQuantityDB = cursor.getInt(8);
                                nameProduct = cursor.getString(2);
                            }
                        }
                        cursor.close();
                        // Unlike the plain EAN branch, the stored quantity is not incremented
                        // first; the new total is weight plus counted. Without a limit the row is
                        // focused and the total written. With a limit the total is checked against
                        // the accounting quantity first.
                        if (idRecord > -1) {
                            makeFocusRow(idRecord, true, "" + (weigthCurrent + currentQuantity));
                            if (CHECKBOXLIMITQUANTITY.contains("No")) {
                                db.UpdateRecordOneItem(idRecord, "" + (weigthCurrent + currentQuantity));
                            } else {
                                if (currentQuantityDB >= (currentQuantity + weigthCurrent)) {
                                    db.UpdateRecordOneItem(idRecord, "" + (weigthCurrent + currentQuantity));
                                    makeFocusRow(idRecord, true, "" + (weigthCurrent + currentQuantity));
                                } else {
                                    toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                                    toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                                    Toast.makeText(MainActivityScan.this,
                                            getResources().getString(R.string.overLimit)
                                                    + "(" + nameProduct + ")", Toast.LENGTH_LONG).show();
                                    makeFocusRow(idRecord, true, "" + currentQuantity);
                                }
                            }

                        }
                    } else {
                        // обычный штрихкод EAN
                        Cursor cursor = db.getDataByBarcode(strEANcorrect.substring(0, 13));
                        // Если есть такой штрихкод в базе ПО

                        if (cursor.getCount() > 0) {
                            for (int i = 0; i < cursor.getCount(); i++) {
                                cursor.moveToNext();
                                idRecord = cursor.getInt(0);
                                // Plain EAN: each scan adds 1 to the counted quantity, subject to
                                // the same limit rule as marks.
                                currentQuantity = cursor.getInt(7) + 1;
                                currentQuantityDB = cursor.getInt(8);
                                nameProduct = cursor.getString(2);
                            }
                        }
                        cursor.close();

                        // Если товар найден в базе
                        if (idRecord > -1) {
                            if (CHECKBOXLIMITQUANTITY.contains("No")) {
                                db.UpdateRecordOneItem(idRecord, "" + currentQuantity);
                                makeFocusRow(idRecord, true, "" + currentQuantity);
                            } else {
                                if (currentQuantityDB >= currentQuantity) {
                                    db.UpdateRecordOneItem(idRecord, "" + currentQuantity);
                                    makeFocusRow(idRecord, true, "" + currentQuantity);
                                } else {
                                    toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                                    toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                                    currentQuantity = currentQuantity - 1;
                                    Toast.makeText(MainActivityScan.this,
                                            getResources().getString(R.string.overLimit)
                                                    + "(" + nameProduct + ")", Toast.LENGTH_LONG).show();
                                    makeFocusRow(idRecord, true, "" + currentQuantity);
                                }
                            }
                        }
                    }

                }
                else if (strEANcorrect.length() < 31) {
                    // Codes of 14 to 30 characters fit neither an EAN-13 nor a 31-character mark,
                    // so they are rejected.
                    idRecord = -1;
                    toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                    toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                    Toast.makeText(MainActivityScan.this,
                            getResources().getString(R.string.UnknownProductMarkSearch), Toast.LENGTH_LONG).show();
                }
                else {
                    idRecord = -1;
                    markString = "";
                    // Normal mode with a long code: the product is found by a row whose marks
                    // match the first 31 characters (getDataByBarcodeQR). The mark is then
                    // appended to that row's list and counted, with the same limit rule as in mark
                    // mode.
                    Cursor cursor = db.getDataByBarcodeQR(strEANcorrect.substring(0, 31));
                    // Если есть такой штрихкод в базе ПО

                    if (cursor.getCount() > 0) {
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToNext();
                            idRecord = cursor.getInt(0);
                            currentQuantity = cursor.getInt(7) + 1;
                            currentQuantityDB = cursor.getInt(8);
                            markString = cursor.getString(9);

                        }
                    }
                    cursor.close();

                    // Если товар найден в базе
                    if (idRecord >-1) {
                        if (markString.length()<1) {
                            markString = markString + "|" + strEANcorrect.substring(0,31) + "|";
                        } else {
                            markString = markString + strEANcorrect.substring(0,31) + "|";
                        }

                        if (CHECKBOXLIMITQUANTITY.contains("No"))  {
                            db.UpdateRecordOneItemMark(idRecord, markString, currentQuantity);
                            makeFocusRow(idRecord, true, "" + currentQuantity);
                        } else {
                            if (currentQuantityDB >= currentQuantity) {
                                db.UpdateRecordOneItemMark(idRecord, markString, currentQuantity);
                                makeFocusRow(idRecord, true, "" + currentQuantity);
                            }
                            else {
                                toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                                toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                                currentQuantity = currentQuantity - 1;
                                Toast.makeText(MainActivityScan.this,
                                        getResources().getString(R.string.overLimit)
                                                + "(" + nameProduct + ")", Toast.LENGTH_LONG).show();
                                makeFocusRow(idRecord, true, "" + currentQuantity);
                            }
                        }
                    } else {
                        toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                        toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                        Toast.makeText(MainActivityScan.this,
                                getResources().getString(R.string.UnknownProductMarkSearch), Toast.LENGTH_LONG).show();
                    }
                }
            } //MARKMODE

            // Auto-add for an unknown 13-character code, in either mode. The new id is the max id
            // from getMaxRow plus 1, or 0 when that max is null. The new row holds the code, a
            // placeholder name, weightSign "true" or "false", and a count of 1, or the encoded
            // weight for weighed codes. It is added only when CHECKBOXNEWPRODUCT is Yes; otherwise
            // the scan beeps.
            if(idRecord == -1) if (strEANcorrect.length() < 14) {
                Cursor cursor = db.getMaxRow();
                if (cursor.getCount() == 1) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToNext();
                        if (cursor.getString(0) != null) {
                            idRecord = cursor.getInt(0);
                        }
                        String col2EAN13 = strEANcorrect.substring(0, 13);
                        String weightSign = "false";
                        currentQuantity = 1;
                        if (strEANcorrect.substring(0, 2).contains(WEIGTH_SIGN)) {
                            weightSign = "true";
                            currentQuantity = Integer.parseInt(strEANcorrect.substring(7, 12));
                        }
                        if (CHECKBOXNEWPRODUCT.contains("Yes")) {
                            db.addRecord(idRecord + 1, col2EAN13,
                                    getResources().getString(R.string.UnknownItem),
                                    "",
                                    "",
                                    weightSign,
                                    "",
                                    "" + currentQuantity,
                                    "",
                                    "",
                                    "");
                            makeNewRow(idRecord + 1, col2EAN13,
                                    getResources().getString(R.string.UnknownItem),
                                    weightSign,
                                    "" + currentQuantity);
                            // makeFocusRow also scrolls, but the appended row has no laid-out
                            // position yet. The timer's later scroll to the table bottom is what
                            // brings the row into view.
                            startDelay();
                            makeFocusRow(idRecord + 1, true, "-1");
                        } else {
                            toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
                            toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
                            Toast.makeText(MainActivityScan.this,
                                    getResources().getString(R.string.addNewProductNoSettings), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                cursor.close();
            }
            // Clears the wedge field so the next scan starts empty.
            EditRow.setText("");
        } else {
            // Inputs that fail checkBarcode, being under 13 characters or having a non-digit among
            // the first 13, beep and show noBarcodeData.
            toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, 2000);
            toneGen1.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 500);
            Toast.makeText(MainActivityScan.this,
                    getResources().getString(R.string.noBarcodeData), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts CustomService as a foreground service through ContextCompat, which calls
     * startForegroundService on Android 8 and later and startService on earlier versions.
     */
    public void startService() {
        Intent serviceIntent = new Intent(MainActivityScan.this, CustomService.class);
        serviceIntent.putExtra("inputExtra", "БЫСТРОСКАН (СЕРВИС ОБМЕНА)");
        ContextCompat.startForegroundService(MainActivityScan.this, serviceIntent);
    }

    /**
     * Stops CustomService by its class; the serviceStarted flag keeps its value.
     */
    public void stopService() {
        Intent serviceIntent = new Intent(this, CustomService.class);
        stopService(serviceIntent);
    }

}
